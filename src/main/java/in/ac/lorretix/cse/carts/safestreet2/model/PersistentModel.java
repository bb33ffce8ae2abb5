/*
 * Contract for objects that save their state and later restore it.
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

public interface PersistentModel {

    public void save();
    public void restore();
}
