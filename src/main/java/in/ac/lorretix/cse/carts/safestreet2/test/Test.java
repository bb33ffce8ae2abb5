/*
 * Holds one public, mutable String field initialised to a fixed greeting.
 */
package in.ac.lorretix.cse.carts.safestreet2.test;

public class Test {
	
	public String test = "hello world";

}
