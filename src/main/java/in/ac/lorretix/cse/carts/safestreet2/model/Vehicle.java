package in.ac.lorretix.cse.carts.safestreet2.model;

/**
 * Vehicle kinds that RideManager maps ride tags to; UNKNOWN covers unmatched tags.
 */
public enum Vehicle {
    BUS,AUTO,BIKE,UNKNOWN,CAR
}
