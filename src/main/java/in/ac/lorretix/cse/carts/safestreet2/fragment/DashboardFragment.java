/*
 * Drives the ride dashboard screen: tapping a vehicle button starts a ride, and the stop button
 * ends it after a confirmation dialog. Whether a ride is on is never stored here; it is read each
 * time from whether AccelerometerAndGPSLoggingService is running. Starting a ride passes through
 * three gates in order: permissions, then the GPS provider (with a Play services settings check
 * that can re-enter startRide), then the not-already-riding check. While the fragment is resumed
 * it is registered on the default EventBus, and each subscriber redraws one part of the display
 * from the RideManager and DataManager singletons. The GoogleApiClient is built once in onCreate,
 * connected in onStart and disconnected in onStop.
 */
package in.ac.lorretix.cse.carts.safestreet2.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.messages.AccelerationMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.CorrectFactorMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.DistanceUpdateMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.FileUploadMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.GPSStatusChangeMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.InternetConnectionMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.LocationChangeMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.NewFileMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.PotholeMessage;
import in.ac.lorretix.cse.carts.safestreet2.messages.TimeChangeMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.Acceleration;
import in.ac.lorretix.cse.carts.safestreet2.model.DataManager;
import in.ac.lorretix.cse.carts.safestreet2.model.FileWriteMessage;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;
import in.ac.lorretix.cse.carts.safestreet2.networking.NetworkUtil;
import in.ac.lorretix.cse.carts.safestreet2.service.AccelerometerAndGPSLoggingService;
import in.ac.lorretix.cse.carts.safestreet2.service.FileUploadService;
import in.ac.lorretix.cse.carts.safestreet2.ui.UISetting;
import in.ac.lorretix.cse.carts.safestreet2.util.DistanceUtil;
import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;
import in.ac.lorretix.cse.carts.safestreet2.util.Permission;
import in.ac.lorretix.cse.carts.safestreet2.util.ServiceUtil;
import in.ac.lorretix.cse.carts.safestreet2.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DashboardFragment extends Fragment {

    final String TAG = DashboardFragment.class.getSimpleName();
    /**
     * Static, so one value is shared by every instance of this fragment rather than kept per
     * instance.
     */
    static int fragmentId = 0;
    protected GoogleApiClient mGoogleApiClient = null;
    Button mSelectedVehicle;
    protected LocationRequest mLocationRequest;
    protected LocationSettingsRequest mLocationSettingsRequest;
    boolean hasPermissions = false;
    /**
     * Desired location update period of 900 ms; the fastest period below is half of it, 450 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 900;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 450;
    /**
     * Reassigned whenever the logging service is started or stopped, so it only holds the most
     * recent intent built.
     */
    Intent accelerometerLoggingServiceIntent = null;
    /**
     * Reverses what createRideOnUI does to the vehicle buttons: it re-enables each one, makes it
     * visible again and restores the background from 50% to full opacity. The Boolean only drives
     * setEnabled; visibility and alpha are reset whatever value is passed.
     */
    static final ButterKnife.Setter<View, Boolean> ENABLED = new ButterKnife.Setter<View, Boolean>() {
        @Override
        public void set(@NonNull View view, Boolean value, int index) {
            view.setEnabled(value);
            view.setVisibility(View.VISIBLE);
            view.getBackground().setAlpha(UISetting.OPACITY_100_PERCENT);
        }
    };
    @Nullable
    @BindViews({R.id.bCar, R.id.bAuto, R.id.bBike, R.id.bBus})
    List<Button> vehicles;
    @Nullable
    @BindView(R.id.bStopRide)
    Button stopRideBtn;
    @Nullable
    @BindView(R.id.startRideTV)
    TextView startRideTV;
    @Nullable
    @BindView(R.id.stopRideTV)
    TextView stopRideTV;
    @Nullable
    @BindView(R.id.currentRideTV)
    TextView currentRideTV;
    @Nullable
    @BindView(R.id.current_ride_distance_tv)
    TextView currentRideDistanceTV;
    @Nullable
    @BindView(R.id.total_ride_distance)
    TextView totalRideDistanceTV;
    @Nullable
    @BindView(R.id.tvGPSStatus)
    TextView gpsSpeedTV;
    @Nullable
    @BindView(R.id.tvCurrentRidePotholes)
    TextView currentRidePotholesCountTV;
    @Nullable
    @BindView(R.id.tvAllRidePotholes)
    TextView allRidePotholeCountTV;
    @Nullable
    @BindView(R.id.tvCurrentTime)
    TextView currentRideTimeTV;
    @Nullable
    @BindView(R.id.tvAllRideTime)
    TextView totalRideTimeTV;
    @Nullable
    @BindView(R.id.upload_status_tv)
    TextView uploadStatusTV;
    @Nullable
    @BindView(R.id.data_uploaded_remaining_tv)
    TextView remainingAndUploadedDataTV;
    @Nullable
    @BindView(R.id.raw_acc)
    TextView rawAccTV;
    @Nullable
    @BindView(R.id.reor_acc)
    TextView reorientedAccTv;
    @Nullable
    @BindView(R.id.correctionFactorTV)
    TextView correctionFactorTV;
    @Nullable
    @BindView(R.id.lastPotholeTimeStamp)
    TextView lastPotholeTimeStampTV;
    @Nullable
    @BindView(R.id.lastFileWriteTV)
    TextView lastFileWriteTV;
    @Nullable
    @BindView(R.id.tvConnStatus)
    TextView internetConnectionStatusTV;
    /**
     * The separate bike, bus and car bindings exist for drawIcons, which needs each button on its
     * own; the auto button has no field of its own and keeps its layout background.
     */
    @Nullable
    @BindView(R.id.bBike)
    Button bikeBtn;
    @Nullable
    @BindView(R.id.bBus)
    Button busBtn;
    @Nullable
    @BindView(R.id.bCar)
    Button carBtn;
    /**
     * Both managers are singletons, so ride counters and upload figures read here are the same
     * objects updated elsewhere in the app.
     */
    RideManager rideManager = RideManager.getInstance();
    DataManager dataManager = DataManager.getInstance();

    public DashboardFragment() {
    }

    public static int getFragmentId() {
        return fragmentId;
    }

    public static void setFragmentId(int fragmentId) {
        Logg.i(DashboardFragment.class.getSimpleName(), "setFragmentId: fid = " + fragmentId);
        DashboardFragment.fragmentId = fragmentId;
    }

    /**
     * Asks Play services asynchronously whether the high-accuracy request built in onCreate can be
     * met. On SUCCESS it calls startRide again with the vehicle remembered from the first tap; on
     * RESOLUTION_REQUIRED it shows the system dialog, and a later RESULT_OK in onActivityResult
     * also calls startRide again. On SETTINGS_CHANGE_UNAVAILABLE it only logs, so no ride starts.
     */
    protected void checkLocationSettings() {
        Logg.i(TAG, "checkLocationSettings: checking location settings");
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                  mGoogleApiClient,
                  mLocationSettingsRequest
                );

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Logg.i(TAG, "onResult: LocationSettingsResult");
                final Status status = locationSettingsResult.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Logg.i(TAG, "All location settings are satisfied.");
                        // All location settings are satisfied, so the ride can be started.
                        startRide(mSelectedVehicle);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Logg.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                                "upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            Logg.i(TAG, "onResult: starting resolution for result");
                            status.startResolutionForResult(getActivity(), K.LOCATION_SETTING_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            Logg.i(TAG, "PendingIntent unable to execute request.");
                            Logg.e(TAG, e);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Logg.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                                "not created.");
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetStatusChange(InternetConnectionMessage message){
        Logg.i(TAG, "onInternetStatusChange: called");
        updateInternetStatus();
    }

    /**
     * Green text for a connection and red text for none; runs on resume and on every
     * InternetConnectionMessage.
     */
    private void updateInternetStatus() {
        boolean hasInternet = NetworkUtil.hasInternet(getActivity());
        if(hasInternet){
            internetConnectionStatusTV.setText(K.INTERNET_ON_TEXT);
            internetConnectionStatusTV.setTextColor(0xff00ff00);
        }else{
            internetConnectionStatusTV.setText(K.INTERNET_OFF_TEXT);
            internetConnectionStatusTV.setTextColor(0xffff0000);
        }
    }

    /**
     * Chooses the ride-on or ride-off layout from the service state, then refreshes every figure
     * so the screen matches changes that happened while it was paused.
     */
    private void setupUI() {
        if (isRideOn()) {
            createRideOnUI();
        } else {
            createRideOffUI();
        }
        updateDashboard();
    }

    void updateDashboard() {
        updateUploadDataStatus();
        updateRideDistances();
        updateUITime();
        updateGPSStatus();
        updateInternetStatus();
        updatePotholeCount();
    }

    /**
     * Entry point both for vehicle taps and for the retries from checkLocationSettings and
     * onActivityResult. The vehicle is recorded first so a retry knows which one was chosen. The
     * three checks run in order and each stops the ride from starting on this call: missing
     * permissions trigger an asynchronous request, a disabled GPS provider starts the settings
     * check, and a running logging service means a ride is already on. Only when all pass are the
     * counters zeroed, the UI switched, the services started and the ride state saved.
     */
    @Optional
    @OnClick({R.id.bCar, R.id.bAuto, R.id.bBike, R.id.bBus})
    public void startRide(Button currentRideBtn) {
        setCurrentVehicle(currentRideBtn);
        hasPermissions = Permission.hasLocationPermission(getActivity()) &&
                Permission.hasReadWritePermission(getActivity());
        if(!hasPermissions){ askReadWriteLocationPermissions();}
        if(hasPermissions && !isLocationEnabled()){checkLocationSettings();}
        if(hasPermissions && isLocationEnabled() && !isRideOn()){
            resetUIForCurrentRide();
            createRideOnUI();
            startServices();
            rideManager.save();
        }

    }

    /**
     * Requires each vehicle button to carry a tag in the layout; a missing tag makes
     * getTag().toString() throw. The tag string is what createRideOnUI later compares to pick
     * which button stays shown.
     */
    private void setCurrentVehicle(Button selectedVehicleBtn) {
        mSelectedVehicle = selectedVehicleBtn;
        Logg.i(TAG, "rideManager setCurrentVehicle: selectedVehicleBtn.getTag().toString() "
            + selectedVehicleBtn.getTag());
        rideManager.setCurrentVehicleTag(selectedVehicleBtn.getTag().toString());
    }

    /**
     * Requests storage and both location permissions with one request code; this call returns at
     * once and the user's answer is not awaited here.
     */
    private void askReadWriteLocationPermissions() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, K.READ_WRITE_LOCATION_PERMISSIONS_REQUEST_CODE);

    }

    /**
     * Only the GPS provider counts, so location served by the network provider alone still reads
     * as disabled.
     */
    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getActivity().
                getSystemService(Context.LOCATION_SERVICE);
        if(lm != null){
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    /**
     * Zeroes the current-ride time, distance and pothole count in RideManager; totals are left as
     * they are.
     */
    private void resetUIForCurrentRide(){
        resetCurrentRideTime();
        resetLastRideDistance();
        rideManager.setCurrentRidePotholeCount(0);

    }


    /**
     * Runs both when a ride starts and when the screen resumes during a ride. If RideManager has
     * no current vehicle, as after the process is recreated while the service keeps running, it
     * restores the saved state first; DataManager is likewise restored whenever its uploaded byte
     * count reads zero. All vehicle buttons are disabled, the chosen one stays visible at full
     * opacity and the others are hidden and dimmed to 50%.
     */
    private void createRideOnUI() {
        Logg.i(TAG, "createRideOnUI: creating ride on ui");
        stopRideBtn.setEnabled(true);
        if(rideManager.getCurrentVehicle() == null){
            rideManager.restore();
        }
        if(dataManager.getUploadedDataInBytes() == 0){
            dataManager.restore();
        }
        startRideTV.setText("Riding " + rideManager.getCurrentVehicle() + "...");
        stopRideBtn.setVisibility(View.VISIBLE);
        stopRideTV.setVisibility(View.VISIBLE);
        // A button is matched by comparing its tag string with the tag saved in setCurrentVehicle.
        Iterator<Button> iter = vehicles.listIterator();
        while (iter.hasNext()){
            Button b = iter.next();
            b.setEnabled(false);
            if(!b.getTag().toString().equals(rideManager.getCurrentVehicleTag())){
                b.setVisibility(View.INVISIBLE);
                b.getBackground().setAlpha(UISetting.OPACITY_50_PERCENT);
            }else {
                b.getBackground().setAlpha(UISetting.OPACITY_100_PERCENT);
            }
        }
    }

    /**
     * The logging service is always started; the upload service is started only with internet
     * access and only if it is not already running, so a second copy is never launched from here.
     */
    public void startServices(){
        startAccelerometerAndGPSLoggingService();
        if(NetworkUtil.hasInternet(getActivity()) && !ServiceUtil.isMyServiceRunning(getActivity(),
                FileUploadService.class)){
            Logg.i(TAG, "startServices: starting File Upload Service at ride start");
            startFileUploadService();
        }
    }

    private void resetCurrentRideTime(){
        // The label reads "Current Ride" during a ride and "Last Ride" once createRideOffUI runs,
        // since the same figures then show the finished ride.
        currentRideTV.setText("Current\nRide");
        Logg.i(TAG, "resetCurrentRideTime: setting current ride time to zero ");
        rideManager.setCurrentRideTime(0);
    }

    private void resetLastRideDistance() {
        rideManager.setCurrentRideDistance(0);
    }

    /**
     * A started service keeps running after this fragment goes away, which is why isRideOn can
     * read the ride state from it later.
     */
    void startAccelerometerAndGPSLoggingService(){
        accelerometerLoggingServiceIntent = new Intent(getActivity(),
                AccelerometerAndGPSLoggingService.class);
        getActivity().startService(accelerometerLoggingServiceIntent);
    }

    private void startFileUploadService() {
        Intent fileUploadSyncIntent = new Intent(getActivity(), FileUploadService.class);
        getActivity().startService(fileUploadSyncIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logg.i(TAG, "onActivityResult: in DashboardFragment");
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case K.LOCATION_SETTING_REQUEST_CODE:
                switch (resultCode) {
                    case AppCompatActivity.RESULT_OK:
                        Logg.i(TAG, "User agreed to make required location settings changes.");
                        startRide(mSelectedVehicle);
                        break;
                    case AppCompatActivity.RESULT_CANCELED:
                        Logg.i(TAG, "User chose not to make required location settings changes.");
                        Toast.makeText(getActivity(), "App requires GPS to work", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logg.i(TAG, "onCreate: Fragement");
        initializeGoogleAPIClient();
    }

    /**
     * The null guard keeps an existing client and its requests from being rebuilt. The location
     * request must be created before the settings request, because the builder adds
     * mLocationRequest to it.
     */
    void initializeGoogleAPIClient(){
        if(mGoogleApiClient == null){
            buildGoogleApiClient();
            createLocationRequest();
            buildLocationSettingsRequest();
        }
    }

    /**
     * The connection and failure callbacks are left empty, so connection state is not tracked
     * anywhere in this class.
     */
    protected synchronized void buildGoogleApiClient() {
        Logg.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient
                .Builder(getActivity())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int x) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Asks for updates every 900 ms at high accuracy, while accepting them as often as every 450
     * ms.
     */
    protected void createLocationRequest() {
        Logg.i(TAG, "createLocationRequest: creating location request");
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void buildLocationSettingsRequest() {
        Logg.i(TAG, "buildLocationSettingsRequest: building location settings request");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }



    /**
     * Views are bound before drawIcons runs, since drawIcons sets backgrounds on the bound
     * buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dashboard_fragment, container, false);
        ButterKnife.bind(this, rootView);
        drawIcons();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before setupUI means any message posted after this point also reaches the
        // handlers; setupUI covers what changed while unregistered.
        EventBus.getDefault().register(this);
        setupUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the register in onResume, so no handler touches the views while the fragment is
        // not in the foreground.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Replaces the stop, car, bike and bus button backgrounds with font icons; the stop icon is 24
     * dp and tinted with the stopButton colour.
     */
    private  void drawIcons(){
        IconicsDrawable stopRideIcon = new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_stop_circle_o)
                .sizeDp(24)
                .colorRes(R.color.stopButton);

        IconicsDrawable carIcon = new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_taxi);

        IconicsDrawable bikeIcon = new IconicsDrawable(getActivity())
                .icon(GoogleMaterial.Icon.gmd_directions_bike);

        IconicsDrawable busIcon = new IconicsDrawable(getActivity())
                .icon(GoogleMaterial.Icon.gmd_directions_bus);

        // Below API 16 the buttons keep the backgrounds set in the layout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            // setBackground(Drawable) is available from API level 16
            stopRideBtn.setBackground(stopRideIcon);
            carBtn.setBackground(carIcon);
            bikeBtn.setBackground(bikeIcon);
            busBtn.setBackground(busIcon);

        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceChange(DistanceUpdateMessage message){
        updateRideDistances();
    }

    /**
     * Both the current-ride and total distances come from RideManager and are formatted by
     * DistanceUtil.
     */
    private void updateRideDistances() {
        double currentRideDistance = rideManager.getCurrentRideDistance();
        String formattedDistanceText = DistanceUtil.getFormattedDistance(currentRideDistance);
        currentRideDistanceTV.setText(formattedDistanceText);

        double totalRideDistance = rideManager.getTotalRideDistance();
        formattedDistanceText = DistanceUtil.getFormattedDistance(totalRideDistance);
        totalRideDistanceTV.setText(formattedDistanceText);
    }

    /**
     * Refreshes both pothole counts, then shows the time of the latest detection as day, short
     * month name, year and time to the millisecond, using the device's default locale for the
     * month name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPotholeDetection(PotholeMessage message){
        updatePotholeCount();
        Date date = new Date(rideManager.getLastPotholeDetectionTimeStamp());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
        String dateText = dateFormat.format(date);
        lastPotholeTimeStampTV.setText(dateText);
    }

    private void updatePotholeCount() {
        currentRidePotholesCountTV.setText(rideManager.getCurrentRidePotholeCount() + "");
        allRidePotholeCountTV.setText(rideManager.getTotalRidePotholeCount() + "");
    }

    /**
     * Shows the time stamp carried by the message itself, in the same format as the pothole time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileWrite(FileWriteMessage message){
        Date date = new Date(message.getTimeStamp());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
        String dateText = dateFormat.format(date);
        lastFileWriteTV.setText(dateText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileUpload(FileUploadMessage message){
        updateUploadDataStatus();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeChange(TimeChangeMessage message){
        updateUITime();
    }

    /**
     * Current-ride and total times are kept in milliseconds and converted by TimeUtil for display.
     */
    void updateUITime(){
        long currRideTime = rideManager.getCurrentRideTime();
        currentRideTimeTV.setText(TimeUtil.convertMilliSecondsToHoursMinutesSeconds(currRideTime));

        long totalRideTime = rideManager.getTotalRideTime();
        totalRideTimeTV.setText(TimeUtil.convertMilliSecondsToHoursMinutesSeconds(totalRideTime));
    }

    /**
     * The 3.6 factor turns metres per second into kilometres per hour, so a speed of 10 shows as
     * "10 * 3.6 = 36.00 Kmph". This view is shared with the GPS status text, so updateGPSStatus
     * overwrites the speed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChange(LocationChangeMessage message){
        gpsSpeedTV.setText(String.format(Locale.ENGLISH, "%.2f Kmph",
                (rideManager.getCurrentSpeed() * 3.6)));
        gpsSpeedTV.setTextColor(Color.BLACK);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorrectionFactorChange(CorrectFactorMessage message){
        Date date = new Date(message.getGpsTime());
        String gpsTimeText = "GPS time = " + date;
        date = new Date(message.getSystemTime());
        String systemTimeText = "System time =" + date;
        correctionFactorTV.setText(gpsTimeText + "\n" + systemTimeText +
            "\ncorrection = " + (message.getGpsTime() - message.getSystemTime()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewFileCreation(NewFileMessage message){
        updateUploadDataStatus();
    }

    /**
     * Shows uploaded files over pending files, so 3 uploaded with 2 pending reads "3/2" in red;
     * the text turns green only when the pending count is exactly zero.
     */
    public void updateUploadDataStatus() {
        final int countPendingFiles = dataManager.getRemainingFileCount();
        uploadStatusTV.setText(String.format(Locale.ENGLISH, "%d/%d", dataManager.getUploadedFileCount(),
                countPendingFiles));
        if(countPendingFiles == 0)
        uploadStatusTV.setTextColor(Color.GREEN);
        else {
            uploadStatusTV.setTextColor(Color.RED);
        }
        updateUploadedAndRemainingDataSize();
    }

    /**
     * Shown as uploaded size over remaining size, the same order as the file counts above.
     */
    private void updateUploadedAndRemainingDataSize(){
        final long sizeOfDataRemaining = dataManager.getRemainingDataInBytes();
        final long sizeOfDataUploaded = dataManager.getUploadedDataInBytes();
        String sizeOfDataRemainingText = FileUtil.humanReadableByteCount(sizeOfDataRemaining);
        String sizeOfDataUploadedText = FileUtil.humanReadableByteCount(sizeOfDataUploaded);
        remainingAndUploadedDataTV.setText(sizeOfDataUploadedText + "/" + sizeOfDataRemainingText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSensorChanged(AccelerationMessage message){
        Acceleration rawAcc = message.getRaw();
        String rawAccText = String.format(Locale.ENGLISH, "ax = %.2f ay=%.2f az =%.2f",
                rawAcc.ax, rawAcc.ay, rawAcc.az);
        rawAccTV.setText(rawAccText);

        Acceleration reorAcc = message.getReor();
        String reorientedAccText = String.format(Locale.ENGLISH, "ax = %.2f ay=%.2f az =%.2f",
                reorAcc.ax, reorAcc.ay, reorAcc.az);
        reorientedAccTv.setText(reorientedAccText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGPSStatusChange(GPSStatusChangeMessage message){
        Logg.i(TAG, "onGPSStatusChange: gps status changed");
        updateGPSStatus();
    }

    /**
     * Writes the on or off text into the same view used for speed, so after a status change the
     * speed is hidden until the next location update.
     */
    private void updateGPSStatus() {
        boolean gpsIsOn = isGPSOn();
        if(gpsIsOn){
            gpsSpeedTV.setText(K.GPS_ON_TEXT);
            gpsSpeedTV.setTextColor(0xff00ff00);
        }else {
            gpsSpeedTV.setText(K.GPS_OFF_TEXT);
            gpsSpeedTV.setTextColor(0xffff0000);
        }
    }

    boolean isGPSOn(){
        LocationManager locationManager = (LocationManager) getActivity().
                getSystemService(Context.LOCATION_SERVICE);
        if(locationManager != null) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    /**
     * The dialog is not cancelable, so only Yes or No closes it. Yes stops the logging service and
     * switches to the ride-off layout; the upload service is left running. Taps while no ride is
     * on are only logged.
     */
    @Optional
    @OnClick(R.id.bStopRide)
    public void stopRide(){
        if(isRideOn()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Are you sure you want to stop the ride?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            stopServices();
                            createRideOffUI();
                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }else {
            Logg.d(TAG, "in stopRide isRideOn is false");
        }

    }

    /**
     * The ride state is whether the logging service is running, so it stays correct across
     * fragment and activity recreation.
     */
    private boolean isRideOn(){
       return ServiceUtil.isMyServiceRunning(getActivity(),
                AccelerometerAndGPSLoggingService.class);
   }

    public void stopServices(){
        stopAccelerometerLoggingService();
    }

    /**
     * Applies ENABLED to every vehicle button, undoing the hiding and dimming from createRideOnUI,
     * and refreshes the GPS text.
     */
    private void createRideOffUI() {
        Logg.i(TAG, "createRideOffUI: creating ride off ui");
        ButterKnife.apply(vehicles, ENABLED, true);
        startRideTV.setText("Start Ride");
        currentRideTV.setText("Last\nRide");
        stopRideBtn.setEnabled(false);
        stopRideBtn.setVisibility(View.INVISIBLE);
        stopRideTV.setVisibility(View.INVISIBLE);
        updateGPSStatus();

    }

    /**
     * A fresh intent naming the same service class is enough to stop it; stopService returns false
     * if it was not running.
     */
    void stopAccelerometerLoggingService(){
        accelerometerLoggingServiceIntent = new Intent(getActivity(),
                AccelerometerAndGPSLoggingService.class);
        boolean isStopped = getActivity().stopService(accelerometerLoggingServiceIntent);
        Logg.d(TAG, "stopping acc logging service " + isStopped);
    }


}
