/*
 * An empty class with no fields, constructors or methods of its own.
 */
package in.ac.lorretix.cse.carts.safestreet2.messages;

public class PotholeMessage {
}
