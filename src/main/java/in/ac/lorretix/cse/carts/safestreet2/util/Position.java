package in.ac.lorretix.cse.carts.safestreet2.util;

import android.util.Pair;

/**
 * A grid box position: x is the row and y the column of the grid index.
 */
public class Position {

    public final int x;
    public final int y;

    public Position(Pair<Integer, Integer> gridIndex) {
        // Unboxing throws NullPointerException if either index is null.
        this.x = gridIndex.first;
        this.y = gridIndex.second;
    }
}
