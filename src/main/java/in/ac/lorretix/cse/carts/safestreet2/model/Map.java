/*
 * Singleton index of map markers, grouped into square grid cells of 0.001 degrees measured from a
 * minimum latitude and longitude. loadMarkersFromFile reads the origin and the markers from a raw
 * resource into the cell table. Callers then add cells to the displayed set, which posts a
 * MarkerOnMapMessage for each stored marker, and removeDistantBox drops cells far from a center
 * cell, posting MarkerOffMapMessage. The origin must be set before any grid index is computed.
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

import android.util.Log;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.app.App;
import in.ac.lorretix.cse.carts.safestreet2.messages.MarkerOffMapMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.MarkerOnMapMessage;
import in.ac.lorretix.cse.carts.safestreet2.util.Position;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * This class represents a map containing all the markers, grouped into
 * grid boxes
 */
public class Map {

    /**
     * Cell size in degrees; both row and column divide by GRID_HEIGHT, which equals GRID_WIDTH.
     */
    static final Double GRID_WIDTH = 0.001;
    static final Double GRID_HEIGHT = GRID_WIDTH;
    static String TAG = Map.class.getSimpleName();

    private Map() {
        // Private constructor
    }

    private static class LazyHolder {
        private static Map INSTANCE = new Map();
    }

    public static Map getInstance() {
        return LazyHolder.INSTANCE;
    }

    // All markers, keyed by grid index
    public final HashMap<Pair<Integer, Integer>, ArrayList<MyMarker>> markerHashMap = new HashMap<>();

    // grids (boxes) that are currently being displayed
    public final HashSet<Pair<Integer, Integer>> currentGrids = new HashSet<>();

    Double minLon;

    public Double getMinLon() {
        return minLon;
    }

    public void setMinLon(Double minLon) {
        this.minLon = minLon;
        Log.i(TAG, "setMinLon: setting minimum longitude");
    }

    public Double getMinLat() {
        return minLat;
    }

    public void setMinLat(Double minLat) {
        this.minLat = minLat;
        Log.i(TAG, "setMinLat: setting minimum latitude");
    }

    Double minLat;

    /*
    Method to convert latitude longitude to x y
     */
    public Position getXY(LatLng latLng) {
        return new Position(getGridIndex(latLng));
    }

    /*
    Method to get grid index from latitude longitude
     */
    public Pair<Integer, Integer> getGridIndex(LatLng latLng) {
        double lat = latLng.latitude;
        double lon = latLng.longitude;
        // Floors the offset from the origin, e.g. minLat 17.0 and lat 17.0025 give row 2; a point
        // below the origin gives a negative index, e.g. an offset of -0.0005 gives -1.
        int row = (int) Math.floor((lat - minLat) / GRID_HEIGHT);
        int col = (int) Math.floor((lon - minLon) / GRID_HEIGHT);
        return Pair.create(row, col);
    }

    /**
     * returns the hash map containing all markers
     *
     * @return markers keyed by grid index
     */
    public HashMap<Pair<Integer, Integer>, ArrayList<MyMarker>> getMarkerHashMap() {
        return markerHashMap;
    }

    /**
     * Markers are posted each time, even if the cell was already in the displayed set.
     */
    public void addToCurrentGrid(Pair<Integer, Integer> p) {
        currentGrids.add(p);
        ArrayList<MyMarker> myMarkers = markerHashMap.get(p);
        if (myMarkers != null) {
            for (MyMarker marker : myMarkers) {
                EventBus.getDefault().post(new MarkerOnMapMessage(marker));
                Log.i(TAG, "addToCurrentGrid: send marker on map");
            }
        }
    }

    public void removeDistantBox(Pair<Integer, Integer> center) {
        Iterator<Pair<Integer, Integer>> it = currentGrids.iterator();
        while (it.hasNext()) {
            Pair<Integer, Integer> p = it.next();
            // Keeps the 3 by 3 block around center, e.g. center (5,5) keeps (6,4) but drops (7,5).
            if (Math.abs(p.first - center.first) < 2 && Math.abs(p.second - center.second) < 2) {
                continue;
            }
            ArrayList<MyMarker> myMarkers = markerHashMap.get(p);
            if (myMarkers != null) {
                // Each dropped marker is marked unused before its removal message is posted.
                for (MyMarker marker : myMarkers) { marker.setUsed(false); EventBus.getDefault().post(new MarkerOffMapMessage(marker)); }
            }
            // Removing through the iterator lets the set shrink during the loop without a
            // ConcurrentModificationException.
            it.remove();
        }
    }

    public void loadMarkersFromFile() {
        // Loads only when no markers are held, so repeated calls do not add the file's markers
        // twice.
        if (markerHashMap.size() == 0) {
            Log.i(TAG, "loadMarkersFromFile: reading markers from file");
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(App.ctx.getResources()
                            .openRawResource(R.raw.markers)))) {
                String line = reader.readLine();
                // skipRows counts down from 2: the first line is skipped, the second gives minLat
                // and minLon, and every later line gives latitude, longitude and bearing for one
                // marker.
                for (int skipRows = 2; line != null; ) {
                    if (skipRows == 1) {
                        skipRows--;
                        Log.i(TAG, "loadMarkersFromFile: " + line);
                        String[] parts = line.split(",");
                        // The origin is set here, before any marker line, because addMarker needs
                        // it to compute the cell.
                        setMinLat(Double.parseDouble(parts[0])); setMinLon(Double.parseDouble(parts[1]));
                        line = reader.readLine();
                        continue;
                    }
                    if (skipRows > 0) { skipRows--; line = reader.readLine(); continue; }
                    String parts[] = line.split(",");
                    double lat = Double.parseDouble(parts[0]);
                    double lon = Double.parseDouble(parts[1]);
                    LatLng latLng = new LatLng(lat, lon);
                    double bearing = Double.parseDouble(parts[2]);
                    addMarker(new MyMarker(latLng, bearing));
                    line = reader.readLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates the cell's list on first use; duplicates are not checked, so adding the same marker
     * twice stores it twice.
     */
    public void addMarker(MyMarker marker) {
        Pair<Integer, Integer> gridIndex = getGridIndex(marker.getLatLng());
        ArrayList<MyMarker> myMarkers = markerHashMap.get(gridIndex);
        if (myMarkers == null) {
            myMarkers = new ArrayList<>();
            myMarkers.add(marker);
            markerHashMap.put(gridIndex, myMarkers);
        } else
            myMarkers.add(marker);

    }
}
