package in.ac.lorretix.cse.carts.safestreet2.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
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
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import in.ac.lorretix.cse.carts.safestreet2.R;
import in.ac.lorretix.cse.carts.safestreet2.broadcastreceiver.GPSChangeReceiver;
import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.fragment.DashboardFragment;
import in.ac.lorretix.cse.carts.safestreet2.fragment.RideMapFragment;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.model.DataManager;
import in.ac.lorretix.cse.carts.safestreet2.model.RideManager;
import in.ac.lorretix.cse.carts.safestreet2.model.User;
import in.ac.lorretix.cse.carts.safestreet2.networking.FileUploader;
import in.ac.lorretix.cse.carts.safestreet2.service.AccelerometerAndGPSLoggingService;
import in.ac.lorretix.cse.carts.safestreet2.service.PotholeAlertService;
import in.ac.lorretix.cse.carts.safestreet2.util.ServiceUtil;
import in.ac.lorretix.cse.carts.safestreet2.utils.MyUtil;

import java.util.List;

public class HomeActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks{
    /**
     * TAG for this class
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Keeps track of ride.
     */
    static RideManager rideManager = RideManager.getInstance();
    static DataManager dataManager = DataManager.getInstance();

    /**
     * Permissions
     */
    boolean hasPermissions = false;
    User user = User.getInstance();
    /**
     * The Butterknife library is used for injecting views rather than using findViewById(). This reduces boilerplate code
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    @BindView(R.id.container) ViewPager mViewPager;
    @BindView(R.id.tabs) TabLayout tabLayout;
    private AccountHeader headerResult = null;
    private Drawer drawer = null;

    /**
     * The entry point of Google Play services
     */
    private GoogleApiClient mGoogleApiClient = null;

    /**
     * Stores the types of locations service, That the client would like to receive.
     */
    protected LocationRequest mLocationRequest;

    /**
     * To get the user current location settings using Google Play Api Client
     * and listen for the user response
     */
    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * To stop the PotholeAlertService
     */
    private void stopPotholeAlertService() {
        Log.i(TAG, "stopPotholeAlertService: stoping pothole alert service");
        Intent potholeAlertService = new Intent(HomeActivity.this, PotholeAlertService.class);
        stopService(potholeAlertService);
    }
    /**
     * Check the type of location settings of the user using Google Location
     *  Api client. To start the PotholeAlertService
     * according to the users location settings
     */
    protected void checkLocationSettings() {
        Logg.i(TAG, "checkLocationSettings: checking location settings");
        // This uses mGoogleApiClient and mLocationSettingsRequest, so
        // initializeGoogleLocationSettings must have run first, which onCreate does.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Logg.i(TAG, "onResult: LocationSettingsResult");
                final Status status = locationSettingsResult.getStatus();
                // Only SUCCESS starts the service straight away. RESOLUTION_REQUIRED defers the
                // start to onActivityResult, and any other status code is ignored.
                switch(status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Logg.i(TAG, "All location settings are satisfied.");
                        startPotholeAlertService();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Logg.i(TAG, "Location settings are not satisfied. Show the user a dialog toupgrade location settings ");
                        try {
                            Logg.i(TAG,"onResult: starting resolution for drawer");
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(HomeActivity.this, K.WARNING_LOCATION_SETTING_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            Logg.i(TAG, "PendingIntent unable to execute request.");
                            Logg.e(TAG,e);
                        }
                        break;
                    // In this case nothing is started, and the early warning switch keeps whatever
                    // state the user gave it until onResume syncs it with the running service.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Logg.i(TAG,"Location settings are inadequate, and cannot be " + "fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }
    /**
     * To start PotholeAlertService
     */
    void startPotholeAlertService() {
        Logg.i(TAG,"startPotholeAlertService: starting pothole service");
        Intent potholeAlertService = new Intent(HomeActivity.this, PotholeAlertService.class);
        startService(potholeAlertService);
    }
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        /**
         * @param drawerItem
         * @param buttonView
         * @param isChecked  true start else stop
         */
        @Override
        public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
            if (drawerItem instanceof Nameable) {
                Logg.i("material-drawer", "DrawerItem: " + ((Nameable) drawerItem).getName() + " - toggleChecked: " + isChecked);
            } else {
                Logg.i("material-drawer", "toggleChecked: " + isChecked);
            }
            // Turning the switch on does not start the service directly. It first checks location
            // settings, which may show a dialog and start the service later.
            if (isChecked){
                checkLocationSettings();
            } else {
                stopPotholeAlertService();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Iconics factory must be installed on the inflater before super.onCreate, because a
        // LayoutInflater accepts a factory only once.
        LayoutInflaterCompat.setFactory(this.getLayoutInflater(),
                new IconicsLayoutInflater(this.getDelegate()));
        super.onCreate(savedInstanceState);

        // The user is restored before drawerInit, which reads the name and email for the account
        // header.
        user.restore();

        setContentView(R.layout.activity_tabbed);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // drawerInit needs the toolbar, so it runs after ButterKnife.bind and setSupportActionBar.
        drawerInit(savedInstanceState);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        // The receiver and filter are created here because onStart registers them, and onStart
        // always follows onCreate.
        fileUploader = new FileUploader(this);
        gpsFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        gpsChangeReceiver = new GPSChangeReceiver();

        // Saved ride and data state is reloaded from preferences only when the logging service is
        // not running. While a ride is on, the in-memory singletons are kept as they are.
        if (!isRideOn()) {
            Logg.i(TAG, "onCreate: ride is off");
            restoreObjectsFromSharedPreference();
        } else {
            Logg.i(TAG, "onCreate: is running");
        }

        // To get location settings of the user
        initializeGoogleLocationSettings();
    }

    private void drawerInit(Bundle savedInstanceState) {
        Logg.i(TAG,"onCreate: email " + user.getEmail() + " name " + user.getName());

        // Create the AccountHeader
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(true)
                .withHeaderBackground(R.drawable.header)
                .addProfiles(
                        new ProfileDrawerItem()
                                .withName(user.getName())
                                .withEmail(user.getEmail())
                                .withIcon(new IconicsDrawable(this)
                                        .icon(CommunityMaterial.Icon.cmd_account_circle)
                                        .colorRes(R.color.material_drawer_dark_primary_text)
                                )
                        ,
                        new ProfileSettingDrawerItem()
                                .withName("Sign out")
                                .withIcon(FontAwesome.Icon.faw_sign_out)
                                .withIdentifier(K.SIGN_OUT_DRAWER_ITEM_IDENTIFIER)
                ).withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean b) {
                        // Identifier 13 is the "Sign out" profile setting item defined just above.
                        if (profile.getIdentifier() == K.SIGN_OUT_DRAWER_ITEM_IDENTIFIER) {
                            logout();
                        }
                        // Returning false lets the header go on with its default handling after
                        // logout is started.
                        return false;
                    }
                }).build();

        //Create the drawer
         drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_item_dashboard).withIcon(CommunityMaterial.Icon.cmd_view_dashboard).withIdentifier(1),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_pothole_map).withIcon(CommunityMaterial.Icon.cmd_google_maps),
                        new PrimaryDrawerItem().withName(R.string.website_text).withIcon(FontAwesome.Icon.faw_external_link).withIdentifier(K.WEBSITE_DRAWER_ITEM_IDENTIFIER).withSelectable(false),
                        new SwitchDrawerItem().withName(R.string.eary_warning).withIcon(GoogleMaterial.Icon.gmd_local_car_wash).withChecked(false).withIdentifier(K.WARNING_DRAWER_ITEM_IDENTIFIER).withOnCheckedChangeListener(onCheckedChangeListener).withSelectable(false),
                        new DividerDrawerItem(),
                        new SecondaryDrawerItem().withName(R.string.drawer_item_settings).withIcon(FontAwesome.Icon.faw_cog).withIdentifier(K.SETTING_DRAWER_ITEM_IDENTIFIER).withSelectable(false),
                        new SecondaryDrawerItem().withName(R.string.drawer_item_help).withIcon(FontAwesome.Icon.faw_question).withIdentifier(K.HELP_DRAWER_ITEM_IDENTIFIER).withSelectable(false),
                        new SecondaryDrawerItem().withName(R.string.drawer_item_contact).withIcon(CommunityMaterial.Icon.cmd_email).withIdentifier(K.CONTACT_DRAWER_ITEM_IDENTIFIER).withSelectable(false)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                        boolean return_val = false;
                        long id = iDrawerItem.getIdentifier();
                        // These identifiers match the drawer and sticky footer items: 11 feedback,
                        // 17 contact, 12 about us, 16 website, 18 app update. Returning true for
                        // them keeps the drawer from handling the click further. Other identifiers
                        // return false.
                        if (id == K.SEND_FEED_BACK_IDENTIFIER || id == K.CONTACT_DRAWER_ITEM_IDENTIFIER) { // feedback and contact
                            Logg.i(TAG, "onItemClick: send feed back clicked");
                            startEmailIntent(id);
                            return_val = true;
                        } else if (id == K.ABOUT_US_DRAWER_ITEM_IDENTIFIER) { // About us
                            Logg.i(TAG,"onItemClick: starting about us activity");
                            startAboutUsActivity();
                            return_val = true;
                        } else if (id == K.WEBSITE_DRAWER_ITEM_IDENTIFIER || id == K.APP_UPDATE_DRAWER_ITEM_IDENTIFIER) { // Website visit and app update
                            startBrowserIntent(id);
                            return_val = true;
                        }
                        return return_val;
                    }
                })
                .withSliderBackgroundColor(ContextCompat.getColor(this, R.color.material_drawer_background))
                .withSelectedItem(-1)//we do not use this when recreating the activity
                .withSavedInstance(savedInstanceState)
                .build();
        drawer.addStickyFooterItem(new PrimaryDrawerItem().withName(R.string.app_update_text).withSelectable(false).withIcon(GoogleMaterial.Icon.gmd_system_update).withIdentifier(K.APP_UPDATE_DRAWER_ITEM_IDENTIFIER));
        drawer.addStickyFooterItem(new PrimaryDrawerItem().withName(R.string.feedback).withSelectable(false).withIcon(CommunityMaterial.Icon.cmd_pencil).withIdentifier(K.SEND_FEED_BACK_IDENTIFIER));
        drawer.addStickyFooterItem(new PrimaryDrawerItem().withName(R.string.about_us).withSelectable(false).withIcon(GoogleMaterial.Icon.gmd_group).withIdentifier(K.ABOUT_US_DRAWER_ITEM_IDENTIFIER));
        // This footer item has no identifier, so clicks on it fall through the click listener with
        // false.
        drawer.addStickyFooterItem(new SecondaryDrawerItem().withName("v"+K.getAppVersion()).withSelectable(false));
    }

    private boolean isRideOn() {
        return ServiceUtil.isMyServiceRunning(this, AccelerometerAndGPSLoggingService.class);
    }

    private void restoreObjectsFromSharedPreference() {
        rideManager.restore();
        dataManager.restore();
    }

    void initializeGoogleLocationSettings() {
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
            createLocationRequest();
            buildLocationSettingsRequest();
        }
    }

    public void logout() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        // Sign-out builds a separate client with the sign-in API; the field keeps the location
        // client. The callbacks are registered right after connect, and onConnected checks
        // isConnected again before signing out.
        final GoogleApiClient signOutClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        signOutClient.connect();
        signOutClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                if (signOutClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(signOutClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    signOutClient.disconnect();
                                    // The stored user is cleared and saved, and the activity is
                                    // left only when sign-out succeeds. On failure the user stays
                                    // on this screen.
                                    if (status.isSuccess()) {
                                        Logg.d(TAG, "User Logged out");
                                        user.reset();
                                        user.save();
                                        Intent intent = new Intent(HomeActivity.this, SignInActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                Logg.d(TAG, "Google API Client Connection Suspended");
            }
        });
    }

    /**
     * To send the feedback of the user/ contact us to the given email
     *
     * @param identifier used to distinguish send feed back and contact us
     */
    private void startEmailIntent(long identifier) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String[] TO = K.SEND_FEEDBACK_EMAIL_TO_LIST;
        // Only feedback (11) gets the CC list and subject. Contact (17) uses only the TO list.
        if (identifier == K.SEND_FEED_BACK_IDENTIFIER) {
            String[] CC = K.SEND_FEEDBACK_EMAIL_CC_LIST;
            emailIntent.putExtra(Intent.EXTRA_CC, CC);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SafeStreet Feedback:");
        }
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        // The last matching activity wins: a package name ending in ".gm" or an activity name
        // containing "gmail". If none match, the chooser lists all handlers.
        for (ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null) {
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        }

        try {
            if (identifier == K.SEND_FEED_BACK_IDENTIFIER) {
                startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
            } else {
                startActivity(Intent.createChooser(emailIntent, "Contact us"));
            }
            Logg.i(TAG, "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.email_client_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * To move from Homeactivity layout to About us activitty layouts
     */
    private void startAboutUsActivity() {
        Intent aboutUsIntent = new Intent(HomeActivity.this, AboutUsActivity.class);
        startActivity(aboutUsIntent);
    }

    /**
     * To move from the app and open the browser for website link or playstore link
     * @param identifier
     */
    private void startBrowserIntent(long identifier) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // An identifier other than 16 or 18 leaves the intent without data.
        if (identifier == K.WEBSITE_DRAWER_ITEM_IDENTIFIER)
            browserIntent.setData(Uri.parse(K.WEBSITE_LINK));
        else if (identifier == K.APP_UPDATE_DRAWER_ITEM_IDENTIFIER)
            browserIntent.setData(Uri.parse(K.APP_LINK));
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // No browser or app store to open the link.
            Logg.e(TAG, e);
        }
    }

    DashboardFragment dashboardFragment;

    /**
     * Subclass of FragmentPagerAdapter that manages the fragments that are to be included in the ViewPager
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment retFragment = null;
            // Positions 0 and 1 must agree with getCount returning 2. Any other position returns
            // null. The dashboard instance is kept so that onActivityResult can forward results to
            // it.
            switch (position) {
                case K.DASHBOARD_FRAGMENT_NUMBER:
                    Logg.i(TAG, "getItem: dashboard fragement");
                    dashboardFragment = new DashboardFragment();
                    retFragment = dashboardFragment;
                    break;
                case K.RIDE_MAP_FRAGMENT_NUMBER:
                    Logg.i(TAG, "getItem: ride map fragement");
                    retFragment = new RideMapFragment();
                    break;
                default:
                    Logg.i(TAG, "getItem: no fragement");
            }
            return retFragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence retString = null;
            // Titles follow the same position order as getItem. Positions outside 0 and 1 get a
            // null title.
            switch (position) {
                case K.DASHBOARD_FRAGMENT_NUMBER:
                    retString = HomeActivity.this.getString(R.string.dashboard_tab_name);
                    break;
                case K.RIDE_MAP_FRAGMENT_NUMBER:
                    retString = HomeActivity.this.getString(R.string.ride_map_tab_name);
                    break;
            }
            return retString;
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        Logg.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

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

    protected void createLocationRequest() {
        Logg.i(TAG, "createLocationRequest: creating location request");
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(DashboardFragment.UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(DashboardFragment.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        Logg.i(TAG, "buildLocationSettingsRequest: building location settings request");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // The settings check covers exactly this request, so createLocationRequest must run before
        // this method.
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    private GPSChangeReceiver gpsChangeReceiver;
    private IntentFilter gpsFilter;

    @Override
    protected void onStart() {
        super.onStart();
        Logg.i(TAG,"onStart: ");
        // This depends on the client built in onCreate. The connect here and the disconnect in
        // onStop keep the connection tied to the visible lifetime.
        mGoogleApiClient.connect();
        // The receiver is registered in onStart and unregistered in onStop, so each register has
        // exactly one matching unregister.
        registerReceiver(gpsChangeReceiver, gpsFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logg.i(TAG,"onStop: ");
        mGoogleApiClient.disconnect();
        unregisterReceiver(gpsChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logg.i(TAG,"onDestroy: in Activity");
        // Ride and data state are saved on destroy and reloaded in onCreate only when no ride
        // service is running.
        rideManager.save();
        dataManager.save();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle drawerBundle = drawer.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        drawerBundle = headerResult.saveInstanceState(drawerBundle);
        super.onSaveInstanceState(drawerBundle);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Permissions
    ///////////////////////////////////////////////////////////////////////////

    private void askReadWriteLocationPermissions() {
        // Request code 1 asks for storage and both location permissions together. Request code 4
        // in askReadWritePermissions asks for storage only.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        }, K.READ_WRITE_LOCATION_PERMISSIONS_REQUEST_CODE);
    }

    private void askReadWritePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        }, K.READ_WRITE_PERMISSIONS_REQUEST_CODE);
    }

    FileUploader fileUploader;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is forwarded to the dashboard fragment. If the pager has not built that
        // page yet, a new DashboardFragment is created here so the call still has a receiver. That
        // instance is not attached to the pager.
        if (requestCode == K.LOCATION_SETTING_REQUEST_CODE) {
            if(dashboardFragment==null) {
                dashboardFragment = new DashboardFragment();
            }
            dashboardFragment.onActivityResult(requestCode,resultCode,data);
        }
        // Request code 50 is the one passed to startResolutionForResult in checkLocationSettings.
        // The service is started only when the settings dialog was accepted. Every other request
        // code, including 3, falls through to the superclass.
        if(requestCode == K.WARNING_LOCATION_SETTING_REQUEST_CODE) {
            // Checked check google location settings result code
            if (resultCode == RESULT_OK) {
                startPotholeAlertService();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logg.i(TAG,"onPause: HomeActivity");
        // Ride info is saved each time the activity is paused.
        MyUtil.saveRideInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logg.i(TAG,"onResume: HomeActivity");
        Logg.i(TAG,"onResume: email " + user.getEmail() + " name " + user.getName());
        // Identifier 19 is the early warning SwitchDrawerItem added in drawerInit. The cast relies
        // on that item keeping this identifier and type. The switch is reset from whether the
        // service is really running, so it stays correct after the service is stopped elsewhere or
        // the activity is recreated.
        IDrawerItem iDrawerItem = drawer.getDrawerItem(K.WARNING_DRAWER_ITEM_IDENTIFIER);
        ((SwitchDrawerItem)iDrawerItem).withChecked(isPotholeAlertServiceRunning());
        drawer.updateItem(iDrawerItem);
    }

    /**
     *
     * @return isPotholeAlertServiceRunning
     */
    boolean isPotholeAlertServiceRunning() {
        return ServiceUtil.isMyServiceRunning(this, PotholeAlertService.class);
    }
    private void test() {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
