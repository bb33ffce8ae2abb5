package in.ac.lorretix.cse.carts.safestreet2.messages;

/**
 * Represents a message to update distance
 */
public class DistanceUpdateMessage {
}
