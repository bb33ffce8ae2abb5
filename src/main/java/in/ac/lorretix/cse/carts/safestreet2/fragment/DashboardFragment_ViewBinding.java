/*
 * Connects a DashboardFragment to the views of its layout. The constructor looks up each text view
 * and button by id in source and stores them in the fragment's fields. It also gives the stop-ride
 * button and the four vehicle buttons click listeners that call the fragment's stopRide or
 * startRide. Views that received listeners are also kept in this object's own fields, so unbind
 * can later detach those listeners and null every fragment field the constructor set.
 */
package in.ac.lorretix.cse.carts.safestreet2.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.ac.lorretix.cse.carts.safestreet2.R;

/**
 * T lets the same binding serve DashboardFragment subclasses; target stays set until unbind clears
 * it.
 */
public class DashboardFragment_ViewBinding<T extends DashboardFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the stop-ride button only if it was found and given a listener, so unbind knows whether
   * there is a listener to remove; the vehicle fields below work the same way.
   */
  private View viewStopRide;

  private View viewBike;

  private View viewBus;

  private View viewAuto;

  private View viewCar;

  /**
   * Must run on the main thread; source is the root view that every id is searched under.
   */
  @UiThread
  public DashboardFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Optional lookup: a text view missing from the layout leaves its field null instead of
    // throwing, so the fragment must check these fields before use.
    target.currentRidePotholesCountTV = Utils.findOptionalViewAsType(source, R.id.tvCurrentRidePotholes, "field 'currentRidePotholesCountTV'", TextView.class);
    target.allRidePotholeCountTV = Utils.findOptionalViewAsType(source, R.id.tvAllRidePotholes, "field 'allRidePotholeCountTV'", TextView.class);
    target.currentRideDistanceTV = Utils.findOptionalViewAsType(source, R.id.current_ride_distance_tv, "field 'currentRideDistanceTV'", TextView.class);
    // The button is looked up once and used both for the field and for the listener, so both refer
    // to the same view.
    view = source.findViewById(R.id.bStopRide);
    target.stopRideBtn = Utils.castView(view, R.id.bStopRide, "field 'stopRideBtn'", Button.class);
    if (view != null) {
      viewStopRide = view;
      // The debouncing listener ignores further clicks until it re-enables itself on a later
      // main-thread pass, so a quick double tap calls stopRide once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.stopRide();
        }
      });
    }
    target.remainingAndUploadedDataTV = Utils.findOptionalViewAsType(source, R.id.data_uploaded_remaining_tv, "field 'remainingAndUploadedDataTV'", TextView.class);
    target.stopRideTV = Utils.findOptionalViewAsType(source, R.id.stopRideTV, "field 'stopRideTV'", TextView.class);
    target.startRideTV = Utils.findOptionalViewAsType(source, R.id.startRideTV, "field 'startRideTV'", TextView.class);
    target.lastPotholeTimeStampTV = Utils.findOptionalViewAsType(source, R.id.lastPotholeTimeStamp, "field 'lastPotholeTimeStampTV'", TextView.class);
    target.lastFileWriteTV = Utils.findOptionalViewAsType(source, R.id.lastFileWriteTV, "field 'lastFileWriteTV'", TextView.class);
    target.correctionFactorTV = Utils.findOptionalViewAsType(source, R.id.correctionFactorTV, "field 'correctionFactorTV'", TextView.class);
    target.rawAccTV = Utils.findOptionalViewAsType(source, R.id.raw_acc, "field 'rawAccTV'", TextView.class);
    target.reorientedAccTv = Utils.findOptionalViewAsType(source, R.id.reor_acc, "field 'reorientedAccTv'", TextView.class);
    target.totalRideDistanceTV = Utils.findOptionalViewAsType(source, R.id.total_ride_distance, "field 'totalRideDistanceTV'", TextView.class);
    target.uploadStatusTV = Utils.findOptionalViewAsType(source, R.id.upload_status_tv, "field 'uploadStatusTV'", TextView.class);
    target.gpsSpeedTV = Utils.findOptionalViewAsType(source, R.id.tvGPSStatus, "field 'gpsSpeedTV'", TextView.class);
    target.currentRideTV = Utils.findOptionalViewAsType(source, R.id.currentRideTV, "field 'currentRideTV'", TextView.class);
    target.internetConnectionStatusTV = Utils.findOptionalViewAsType(source, R.id.tvConnStatus, "field 'internetConnectionStatusTV'", TextView.class);
    target.currentRideTimeTV = Utils.findOptionalViewAsType(source, R.id.tvCurrentTime, "field 'currentRideTimeTV'", TextView.class);
    target.totalRideTimeTV = Utils.findOptionalViewAsType(source, R.id.tvAllRideTime, "field 'totalRideTimeTV'", TextView.class);
    view = source.findViewById(R.id.bCar);
    target.carBtn = Utils.castView(view, R.id.bCar, "field 'carBtn'", Button.class);
    if (view != null) {
      viewCar = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          // All four vehicle buttons call the same startRide, and the clicked view, cast to
          // Button, tells it which one was pressed; the strings only name the method and parameter
          // in the error raised if the cast fails.
          target.startRide(Utils.<Button>castParam(clickedView, "doClick", 0, "startRide", 0));
        }
      });
    }
    view = source.findViewById(R.id.bBike);
    target.bikeBtn = Utils.castView(view, R.id.bBike, "field 'bikeBtn'", Button.class);
    if (view != null) {
      viewBike = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.startRide(Utils.<Button>castParam(clickedView, "doClick", 0, "startRide", 0));
        }
      });
    }
    view = source.findViewById(R.id.bBus);
    target.busBtn = Utils.castView(view, R.id.bBus, "field 'busBtn'", Button.class);
    if (view != null) {
      viewBus = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.startRide(Utils.<Button>castParam(clickedView, "doClick", 0, "startRide", 0));
        }
      });
    }
    // The auto button gets a listener but no single field of its own; the fragment reaches it
    // through vehicles.
    view = source.findViewById(R.id.bAuto);
    if (view != null) {
      viewAuto = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.startRide(Utils.<Button>castParam(clickedView, "doClick", 0, "startRide", 0));
        }
      });
    }
    // Collects the vehicle buttons in the order car, auto, bike, bus, looked up again by id, so
    // the fragment can act on all of them together.
    target.vehicles = Utils.listOf(
        Utils.findOptionalViewAsType(source, R.id.bCar, "field 'vehicles'", Button.class), 
        Utils.findOptionalViewAsType(source, R.id.bAuto, "field 'vehicles'", Button.class), 
        Utils.findOptionalViewAsType(source, R.id.bBike, "field 'vehicles'", Button.class), 
        Utils.findOptionalViewAsType(source, R.id.bBus, "field 'vehicles'", Button.class));
  }

  /**
   * Call once the fragment's view is gone; a second call throws because target is already null,
   * and overrides must call this one.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.currentRidePotholesCountTV = null;
    target.allRidePotholeCountTV = null;
    target.currentRideDistanceTV = null;
    target.stopRideBtn = null;
    target.remainingAndUploadedDataTV = null;
    target.stopRideTV = null;
    target.startRideTV = null;
    target.lastPotholeTimeStampTV = null;
    target.lastFileWriteTV = null;
    target.correctionFactorTV = null;
    target.rawAccTV = null;
    target.reorientedAccTv = null;
    target.totalRideDistanceTV = null;
    target.uploadStatusTV = null;
    target.gpsSpeedTV = null;
    target.currentRideTV = null;
    target.internetConnectionStatusTV = null;
    target.currentRideTimeTV = null;
    target.totalRideTimeTV = null;
    target.carBtn = null;
    target.bikeBtn = null;
    target.busBtn = null;
    target.vehicles = null;

    // The anonymous listeners capture the fragment through target, so removing them stops the
    // views from holding the fragment.
    if (viewStopRide != null) {
      viewStopRide.setOnClickListener(null);
      viewStopRide = null;
    }
    if (viewCar != null) {
      viewCar.setOnClickListener(null);
      viewCar = null;
    }
    if (viewBike != null) {
      viewBike.setOnClickListener(null);
      viewBike = null;
    }
    if (viewBus != null) {
      viewBus.setOnClickListener(null);
      viewBus = null;
    }
    if (viewAuto != null) {
      viewAuto.setOnClickListener(null);
      viewAuto = null;
    }

    // Clearing target last marks the binding as used, which is what the null check at the start of
    // unbind tests.
    this.target = null;
  }
}
