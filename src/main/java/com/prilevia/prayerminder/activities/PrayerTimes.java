/*
 * Shows the prayer times for one place on one date and lets the user change the date, the place
 * and the settings. A place comes either from a one-time device fix handled in onLocationUpdated
 * or from latitude and longitude strings stored in SharedPreferenceSingleTon. Both paths end in
 * getPrayerTimings, which works out the place's UTC offset, sets up PrayTime from stored settings
 * and passes its seven strings to updateUI. The fields calendar, userLat and userLong hold the
 * shown date and place, so swipes, the arrows and the date picker only move the date and
 * recompute. Whenever the stored location or settings change, alarms are reset, AlarmService is
 * stopped and prayer notifications are recreated, in that order.
 */
package com.prilevia.prayerminder.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.dialogues.AboutDialogue;
import com.prilevia.prayerminder.dialogues.BatteryOptimiseAlertDialogue;
import com.prilevia.prayerminder.dialogues.LocationSettingsDialogue2;
import com.prilevia.prayerminder.utils.AlarmService;
import com.prilevia.prayerminder.utils.AppConstants;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.PrayTime;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.prilevia.prayerminder.utils.SwipeDetector;
import com.prilevia.prayerminder.utils.TimezoneMapper;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.tooltip.OnClickListener;
import com.tooltip.OnDismissListener;
import com.tooltip.Tooltip;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PrayerTimes extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, OnLocationUpdatedListener {

    /**
     * Seven formatted times read by updateUI by position: fajr, sunrise, duhr, asr, sunset,
     * maghrib, isha. Each calculation replaces it with the list PrayTime returns.
     */
    public ArrayList<String> prayerTimes = new ArrayList<String>();
    TextView fajr, duhr, magrib, asar, isha, sunrise, sunset, date, locationArea, calMethodText;
    ImageView calendaricon, leftArrow, rightArrow, locationAreaImg, menuHome, notify, settings;
    Context mContext;
    LinearLayout otherApps, aboutMenu, faqMenu, qiblaFinder, shareMenu, appTutorial, locArea;
    /**
     * dialog holds the place-options sheet and dialog2 the confirmation sheet. Each is reassigned
     * on every open, and the item listeners dismiss whatever sheet the field holds when they are
     * clicked.
     */
    BottomSheetDialog dialog, dialog2;
    /**
     * Indefinite "Fetching Location..." bar, kept in a field so onLocationUpdated can dismiss it
     * when a fix arrives.
     */
    Snackbar snackbar;
    /**
     * Last place picked in autocomplete. The confirmation sheet's buttons read its coordinates,
     * name and address.
     */
    Place place;
    int calculationMethod;
    LinearLayout donateMenu;
    /**
     * Kept as a field so onActivityResult can pass the location-settings resolution result to it
     * and onDestroy can stop it.
     */
    private LocationGooglePlayServicesProvider playServicesProvider;
    SmartLocation smartLocation;
    /**
     * Request codes for startActivityForResult and for the permission request. SETTINGS_RESULT and
     * RESET_SETTINGS_RESULT are also compared against the result code in onActivityResult.
     */
    static final int AUTOCOMPLETE_REQUEST_CODE = 23487, REQUEST_CHECK_SETTINGS = 125,
            SETTINGS_RESULT = 777, RESET_SETTINGS_RESULT = 778,
            LOCATION_PERMISSION_ID = 1001;

    CoordinatorLayout snackbarRoot;
    /**
     * Coordinates of the shown place, 0 until a fix, a saved location or a picked place sets them.
     * Swipes and date picks recompute with these values.
     */
    double userLat = 0;
    double userLong = 0;
    /**
     * Date currently shown. It stays null until a fix, a saved location or a confirmed place
     * assigns it, so date moves made before then throw inside their try blocks and change nothing.
     */
    Calendar calendar;
    /**
     * Set while the exit dialogue is open so that further back presses do nothing. The dialogue's
     * No button clears it.
     */
    boolean doubleBackToExitPressedOnce = false;
    SharedPreferenceSingleTon preferenceSingleTon;
    /**
     * When false, the next device fix recomputes with the stored calculation method instead of one
     * chosen from the time zone. onLocationUpdated sets it back to true after a single use.
     */
    boolean autoCalcNeeded = true;

    /**
     * Kept as fields so each tooltip's click listener can dismiss it. Each dismissal builds the
     * next tooltip.
     */
    Tooltip tooltip1, tooltip2, tooltip3, tooltip4;
    String[] cMethods;
    CardView prayertimesWrapper;
    Typeface tutStyle;
    AlertDialog.Builder exitDialogueBuilder;
    AlertDialog exitDialogue;
    DrawerLayout drawerLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context sends view inflation through ViewPump. This has to happen
        // before any layout is inflated, which is why it is done here and not in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        FlurryAgent.logEvent("Prayer Times Page");

        snackbarRoot = findViewById(R.id.snackbarRoot);
        mContext = PrayerTimes.this;
        tutStyle = Typeface.createFromAsset(mContext.getAssets(), "fonts/QuicksandRegular.ttf");
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        // Preferences are initialized before anything below reads them, including
        // getCalculationMethod and the permission check at the end of onCreate.
        preferenceSingleTon.initialize(mContext);

        fajr = findViewById(R.id.fajr);
        duhr = findViewById(R.id.duhr);
        magrib = findViewById(R.id.magrib);
        asar = findViewById(R.id.asr);
        isha = findViewById(R.id.isha);

        sunrise = findViewById(R.id.sunrise);
        sunset = findViewById(R.id.sunset);
        date = findViewById(R.id.date);
        locationArea = findViewById(R.id.locationarea);
        calMethodText = findViewById(R.id.calMethodText);
        cMethods = mContext.getResources().getStringArray(R.array.calculationmethods); //get calculation methods
        calendaricon = findViewById(R.id.calendaricon);
        locationAreaImg = findViewById(R.id.locationareaImg);
        rightArrow = findViewById(R.id.rightarrow);
        leftArrow = findViewById(R.id.leftarrow);
        TextView magribtext = (TextView) findViewById(R.id.magribtext);
        //Making mag underlined
        SpannableString content = new SpannableString("Maghrib");
        // The span covers characters 2 and 3 of "Maghrib", which are "gh".
        content.setSpan(new UnderlineSpan(), 2, 4, 0);
        magribtext.setText(content);

        String apiKey = getString(R.string.places_api_key);

        // Places may already be initialized in this process, for example when the activity is
        // recreated, so it is set up only once.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }

        // The left arrow acts like a left-to-right swipe and the right arrow like a right-to-left
        // one. handleSwipeAction adds the constant to the shown date as a number of days.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do your stufff (left click)
                handleSwipeAction(AppConstants.SWIPE_RIGHT);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do your stufff (right click)
                handleSwipeAction(AppConstants.SWIPE_LEFT);
            }
        });

        // Needs calMethodText and cMethods, which are both assigned above.
        getCalculationMethod();
        prayertimesWrapper = (CardView) findViewById(R.id.prayertimeswrapper);

        // Swipes on the prayer-times card move the shown date the same way the arrows do.
        SwipeDetector swipeDetector = new SwipeDetector(prayertimesWrapper);
        swipeDetector.setOnSwipeListener(new SwipeDetector.onSwipeEvent() {
            @Override
            public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum ste) {
                if (ste == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT) {
                    Log.i("SWIPE", "SWIPED RIGHT");
                    FlurryAgent.logEvent("SWIPED RIGHT");
                    handleSwipeAction(AppConstants.SWIPE_RIGHT);
                } else if (ste == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
                    FlurryAgent.logEvent("SWIPED LEFT");
                    handleSwipeAction(AppConstants.SWIPE_LEFT);
                }
            }
        });

        // The method label and the settings icon both open PrayerSettings with SETTINGS_RESULT.
        // onActivityResult acts on the result code that screen sends back.
        calMethodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("calMethodText Clicked");

                Intent intent = new Intent(mContext, PrayerSettings.class);
                startActivityForResult(intent, SETTINGS_RESULT);
            }
        });
        settings = findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Settings Clicked");
                closeDrawer();
                Intent intent = new Intent(PrayerTimes.this, PrayerSettings.class);
                startActivityForResult(intent, SETTINGS_RESULT);
            }
        });

        locArea = findViewById(R.id.locArea);
        // Opens a sheet with two choices. m1 asks the user to confirm the device location
        // (LOCATEME), and m2 opens place autocomplete when a connection is available.
        locArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Location Icon Clicked");
                View view = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_dialog1, null);
                LinearLayout m1 = (LinearLayout) view.findViewById(R.id.m1);
                LinearLayout m2 = (LinearLayout) view.findViewById(R.id.m2);

                m1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss(); //Important : Dismiss this options bottomsheet
                        showConfirmationBottomSheet(AppConstants.LOCATEME);
                    }

                });
                m2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss(); //Important : Dismiss this options bottomsheet
                        if (AppUtil.isOnline(PrayerTimes.this)) {
                            try {

                                // Set the fields to specify which types of place data to
                                // return after the user has made a selection.
                                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                                        Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.NAME);

                                // Start the autocomplete intent.
                                Intent intent = new Autocomplete.IntentBuilder(
                                        AutocompleteActivityMode.FULLSCREEN, fields)
                                        .build(getApplicationContext());
                                // The picked place comes back in onActivityResult under
                                // AUTOCOMPLETE_REQUEST_CODE. A failure to start autocomplete is
                                // silently ignored.
                                startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                            } catch (Exception e) {
                            }
                        } else {
                            // Without a connection autocomplete is not started. Only this styled
                            // snackbar is shown.
                            Snackbar snackbar = Snackbar.make(snackbarRoot, "Offline : Please turn on Internet to search for a location", Snackbar.LENGTH_SHORT);
                            View snackbarView = snackbar.getView();
                            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gps_fixed, 0, 0, 0);
                            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
                            snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
                            snackbar.show();
                        }

                    }
                });


                // A new sheet is built on every click and stored in dialog, which the m1 and m2
                // listeners dismiss.
                dialog = new BottomSheetDialog(PrayerTimes.this);
                dialog.setContentView(view);
                dialog.show();
            }
        });

        calendaricon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Calendar Clicked");
                Calendar now = Calendar.getInstance();
                // The picker opens on today, not on the shown date. The user's choice arrives in
                // onDateSet, which this activity implements.
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(PrayerTimes.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setAccentColor(getResources().getColor(R.color.calendarAccent));
                dpd.show(getFragmentManager(), "Select a Date");
            }
        });

        //hiding text fields before calc
        fajr.setVisibility(View.GONE);
        sunrise.setVisibility(View.GONE);
        sunset.setVisibility(View.GONE);
        duhr.setVisibility(View.GONE);
        asar.setVisibility(View.GONE);
        magrib.setVisibility(View.GONE);
        isha.setVisibility(View.GONE);

        //formatting the date text
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
        // Shows today's date before any calculation runs. calendar itself stays null until a
        // location is known.
        Calendar c = Calendar.getInstance();
        String formattedDate = sdf.format(c.getTime());
        date.setText(formattedDate);

        notify = (ImageView) findViewById(R.id.notify);
        // Only opens ManageNotifications. Alarms are rebuilt elsewhere, after location or settings
        // changes.
        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Notifications Icon Clicked");
                closeDrawer();
                Intent intent = new Intent(PrayerTimes.this, ManageNotifications.class);
                startActivity(intent);
            }
        });

        //Drawer Menu Items
        faqMenu = (LinearLayout) findViewById(R.id.faamenu);
        aboutMenu = (LinearLayout) findViewById(R.id.aboutmenu);
        shareMenu = (LinearLayout) findViewById(R.id.sharemenu);

        //Donate menu
        donateMenu = (LinearLayout) findViewById(R.id.donate);
        // Toggles the drawer and then opens the donate link in a browser. Failures, such as no app
        // able to handle the link, are ignored.
        donateMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FlurryAgent.logEvent("Donate Clicked");
                // handleDrawer toggles, so here it closes the drawer that contains this menu item.
                handleDrawer();

                try {
                    String url = getText(R.string.donateurl).toString();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                } catch (Exception e) {
                    //not gonna do anything
                }

            }
        });

        otherApps = findViewById(R.id.otherApps);
        otherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDrawer();
                otherApplication();
            }
        });
        //Manage menus
        appTutorial = (LinearLayout) findViewById(R.id.tutorial);
        appTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDrawer();
                // Restarts the first-run tooltips immediately, on top of the current screen.
                resetTutorial();
            }
        });

        aboutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDrawer();
                AboutDialogue alert = new AboutDialogue();
                alert.showDialog(mContext);

            }
        });
        // Any failure to open Faq is swallowed, so the menu item may do nothing.
        faqMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("FAQ Clicked");
                try {

                    handleDrawer();
                    Intent intent = new Intent(PrayerTimes.this, Faq.class);
                    startActivity(intent);
                } catch (Exception e) {
                    //not gonna do nothing
                }
            }
        }); //faq

        qiblaFinder = (LinearLayout) findViewById(R.id.qiblafinder);
        // Opens QiblaActivity without passing the current coordinates.
        qiblaFinder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Qibla Finder Clicked");
                handleDrawer();
                Intent intent = new Intent(mContext, QiblaActivity.class);
                startActivity(intent);

            }
        });
        shareMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Share Clicked");
                handleDrawer();
                // Builds a plain-text share intent and lets the user pick an app to send it.
                shareApplication(mContext);
            }
        }); //share app

        //Battery Optimization Dialogue
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            FlurryAgent.logEvent("Battery Optimization Check Needed");
            String packageName = PrayerTimes.this.getPackageName();
            PowerManager pm = (PowerManager) PrayerTimes.this.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                FlurryAgent.logEvent("Battery Optimization Found");
                BatteryOptimiseAlertDialogue alert = new BatteryOptimiseAlertDialogue();
                alert.showDialog(PrayerTimes.this);
            }
        }

        //Drawer related
        menuHome = findViewById(R.id.menuhome);
        // The drawer is toggled only through handleDrawer and closeDrawer. setupTutorials locks
        // and unlocks it.
        drawerLayout = findViewById(R.id.drawer_layout);
        menuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDrawer();
            }
        });

        //permissions check
        if (preferenceSingleTon.getUseCurrentLocation() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            FlurryAgent.logEvent("requestPermissions");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
        } else {
            FlurryAgent.logEvent("Permissions Found");
            startLocation();
        }
    }

    /**
     * Shows a two-button sheet for either a searched place (MANUALSEARCH) or the device location.
     * m1 opens SearchResult with the action type in a DATA bundle, and for a searched place also
     * passes the coordinates and a place label. m2 makes the choice the default: it stores it,
     * recomputes today's times with a calculation method chosen from the time zone, and rebuilds
     * alarms and notifications. bottomSheetAction must not be null because both listeners call
     * equals on it.
     */
    private void showConfirmationBottomSheet(String bottomSheetAction) {
        View view = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_dialog2, null);
        LinearLayout m1 = (LinearLayout) view.findViewById(R.id.m1);
        LinearLayout m2 = (LinearLayout) view.findViewById(R.id.m2);

        m1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();

                if (bottomSheetAction.equals(AppConstants.MANUALSEARCH)) {
                    // With no stored place, m1 does nothing for a searched place. Any exception
                    // while reading the place is swallowed.
                    if (place != null) {
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Lat", "" + place.getLatLng().latitude);
                            map.put("Long", "" + place.getLatLng().longitude);
                            Intent intent = new Intent(mContext, SearchResult.class);
                            Bundle b = new Bundle();
                            b.putString("TYPE", bottomSheetAction);
                            b.putDouble("lat", place.getLatLng().latitude);
                            b.putDouble("long", place.getLatLng().longitude);

                            String placeName = place.getName();
                            String address = place.getAddress();
                            // The address wins over the name when both exist. When there is no
                            // name, no label is sent at all.
                            if (placeName != null) {
                                if (address == null) {
                                    map.put("Place", placeName);
                                    b.putString("place", placeName);
                                } else {
                                    map.put("Place", address);
                                    b.putString("place", address);
                                }
                            }

                            intent.putExtra("DATA", b);
                            FlurryAgent.logEvent("Location Search", map);
                            startActivity(intent);

                        } catch (Exception exp) {

                        }
                    }
                } else {
                    Intent intent = new Intent(mContext, SearchResult.class);
                    Bundle b = new Bundle();
                    b.putString("TYPE", bottomSheetAction);
                    intent.putExtra("DATA", b);
                    startActivity(intent);
                }
            }
        });

        m2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                if (bottomSheetAction.equals(AppConstants.MANUALSEARCH)) {
                    // This branch reads place without a null check. It relies on onActivityResult
                    // having stored a place before this sheet was opened.
                    startAnimation();
                    userLat = place.getLatLng().latitude;
                    userLong = place.getLatLng().longitude;
                    Log.i("FSERVICELOGH", userLat + "|||" + userLong + "@Before Saving as Default");
                    calendar = Calendar.getInstance();
                    // Passing true lets getPrayerTimings replace the stored calculation method
                    // with one chosen from the place's time zone.
                    getPrayerTimings(userLat, userLong, calendar.getTime(), true);
                    //formatting the date text
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
                    String formattedDate = sdf.format(calendar.getTime());
                    date.setText(formattedDate);

                    String placeName = place.getName();
                    String address = place.getAddress();

                    // With current-location use turned off, later starts take the saved branch of
                    // startLocation, which parses these strings.
                    preferenceSingleTon.setUseCurrentLocation(false);
                    preferenceSingleTon.setLatitude(String.valueOf(place.getLatLng().latitude));
                    preferenceSingleTon.setLongitude(String.valueOf(place.getLatLng().longitude));
                    Log.i("FSERVICELOGH", preferenceSingleTon.getLatitude() + "|||" + preferenceSingleTon.getLongitude() + "@Shared Pref Saving as Default");
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Lat", "" + place.getLatLng().latitude);
                    map.put("Long", "" + place.getLatLng().longitude);
                    if (placeName != null) {
                        if (address == null) {
                            map.put("Place", placeName);
                            locationArea.setText(placeName);
                            // The label saved here is the one startLocation shows on its saved
                            // branch.
                            preferenceSingleTon.setcurrentPlace(placeName);
                        } else {
                            map.put("Place", address);
                            locationArea.setText(address);
                            preferenceSingleTon.setcurrentPlace(address);
                        }
                    }
                    FlurryAgent.logEvent("Location Search", map);
                    // Same order as every other change of location or settings: reset alarms, stop
                    // AlarmService, then recreate notifications from the newly stored values.
                    AppUtil.resetAllAlarms(mContext);
                    mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
                    AppUtil.reCreatePrayerNotifications(mContext);

                } else {
                    FlurryAgent.logEvent("CURRENT LOCATION SET AS DEFAULT");
                    // Without permission only the request is made. A grant reaches
                    // onRequestPermissionsResult, which calls startLocation instead of repeating
                    // this branch.
                    if (ContextCompat.checkSelfPermission(PrayerTimes.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(PrayerTimes.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);

                    } else {
                        Log.i("TEFG", "CURRENT DEF");
                        preferenceSingleTon.setUseCurrentLocation(true);
                        if (!AppUtil.isOnline(PrayerTimes.this)) {
                            locationArea.setText("Offline : Turn on internet for changing location");
                        }
                        // A separate one-time fix with its own listener, started without the
                        // provider and LocationParams that startLocation configures.
                        SmartLocation.with(mContext).location().oneFix()
                                .start(new OnLocationUpdatedListener() {

                                    @Override
                                    public void onLocationUpdated(Location location) {
                                        // A null fix changes nothing, including the stored
                                        // coordinates and the alarms.
                                        if (location != null) {
                                            calendar = Calendar.getInstance();
                                            getPrayerTimings(location.getLatitude(), location.getLongitude(), calendar.getTime(), true);
                                            preferenceSingleTon.setLatitude(String.valueOf(location.getLatitude()));
                                            preferenceSingleTon.setLongitude(String.valueOf(location.getLongitude()));
                                            startAnimation();
                                            if (!AppUtil.isOnline(PrayerTimes.this)) {
                                                locationArea.setText("Offline : Turn on internet for changing location");
                                            } else {
                                                // fetchAddress sets the location label itself once
                                                // the geocoder answers.
                                                new fetchAddress().execute(location.getLatitude(), location.getLongitude());
                                            }
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("Default Location", "Set");
                                            map.put("Lat", "" + location.getLatitude());
                                            map.put("Long", "" + location.getLongitude());
                                            FlurryAgent.logEvent("Default Location Saved", map);
                                            AppUtil.resetAllAlarms(mContext);
                                            mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
                                            AppUtil.reCreatePrayerNotifications(mContext);
                                        }

                                    }
                                });


                    }
                }
            }
        });

        // The sheet is stored in dialog2 before it is shown, so both button listeners can dismiss
        // it.
        dialog2 = new BottomSheetDialog(PrayerTimes.this);
        dialog2.setContentView(view);
        dialog2.show();

    }

    /**
     * Moves the shown date by day days and recomputes for userLat/userLong, keeping the stored
     * calculation method. Example: with calendar on 10 Mar and a day of 1, it shows 11 Mar;
     * Calendar.add rolls over month and year ends. While calendar is still null, the exception is
     * caught and nothing changes.
     */
    private void handleSwipeAction(int day) {
        try {
            calendar.add(Calendar.DAY_OF_YEAR, day);

            //formatting the date text
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
            String formattedDate = sdf.format(calendar.getTime());
            date.setText(formattedDate);
            getPrayerTimings(userLat, userLong, calendar.getTime(), false);
        } catch (Exception ex) {
            //nothing i gonna do !
        }
    }

    /**
     * Clearing the shown flag lets setupTutorials run the tooltip chain again at once, as long as
     * no tutorial is marked as showing.
     */
    private void resetTutorial() {
        preferenceSingleTon.setTutShown("0");
        setupTutorials();
    }

    /**
     * When current location is on, it shows an indefinite snackbar, offers the location-settings
     * dialogue if location is off, and asks for one medium-accuracy fix whose result goes to
     * onLocationUpdated. Otherwise it recomputes today's times from the stored coordinates and
     * place label, without changing the calculation method.
     */
    private void startLocation() {
        //get calendar object , get location, calculate prayer times, save to sharedprefs

        FlurryAgent.logEvent("startLocation");
        if (preferenceSingleTon.getUseCurrentLocation()) {
            FlurryAgent.logEvent("Fetching Location...");

            snackbar = Snackbar.make(snackbarRoot, "Fetching Location...", Snackbar.LENGTH_INDEFINITE);
            View view = snackbar.getView();
            view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gps_fixed, 0, 0, 0);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
            snackbar.show();

            // A non-null exception means the location settings need a change that the user can
            // resolve.
            ResolvableApiException locationOff = AppUtil.getLocationSettingsException(mContext);
            if (locationOff != null) new LocationSettingsDialogue2().showDialog(PrayerTimes.this, locationOff);
            playServicesProvider = new LocationGooglePlayServicesProvider();
            // The provider checks the settings itself, and its resolution result comes back
            // through onActivityResult.
            playServicesProvider.setCheckLocationSettings(true);

            smartLocation = new SmartLocation.Builder(this).logging(true).build();

            smartLocation.location(playServicesProvider)
                    .config(new LocationParams.Builder()
                            .setAccuracy(LocationAccuracy.MEDIUM)
                            .setDistance(0)
                            .setInterval(2000) // 2 seconds
                            .build())
                    .oneFix()
                    .start(PrayerTimes.this);
        } else {
            FlurryAgent.logEvent(" ]Saved Location Found");
            Log.i("SERVICE", "I AM USING SAVED SEARCH LOCATION");
            calendar = Calendar.getInstance();
            // The stored coordinates must be numeric strings. parseDouble throws on anything else,
            // and nothing here catches it.
            userLat = Double.parseDouble(preferenceSingleTon.getLatitude());
            userLong = Double.parseDouble(preferenceSingleTon.getLongitude());
            Log.i("SERVICE", userLat + "|||" + userLong);
            getPrayerTimings(userLat, userLong, calendar.getTime(), false);
            startAnimation();
            locationArea.setText(preferenceSingleTon.getcurrentPlace());
        }

    }

    /**
     * Reads the stored method index and shows its name. The index must lie within cMethods, or the
     * array access throws.
     */
    private void getCalculationMethod() {

        calculationMethod = preferenceSingleTon.getcalculationMethod();
        calMethodText.setText(cMethods[preferenceSingleTon.getcalculationMethod()] + " ( Calculation Method )");

    }

    /**
     * Works out the UTC offset in hours for the place's time zone on the given date, sets up a new
     * PrayTime from stored settings and shows its results. When autoCalculate is true, the stored
     * calculation method is first replaced by one chosen from the time zone name. That choice
     * persists for every later call.
     */
    private void getPrayerTimings(double lat, double longi, Date currentTime, boolean autoCalculate) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Date", currentTime.toString());
        map.put("Lat", "" + lat);
        map.put("Long", "" + longi);
        map.put("Auto calculation", "" + autoCalculate);
        FlurryAgent.logEvent("getPrayerTimings", map);
        Log.i("FSERVICELOGH", "LAT||" + lat + "||LONG||" + longi + "@METHOD");
        // The zone comes from the coordinates, not from the device, so a searched place gets its
        // own local times.
        String tzName = TimezoneMapper.latLngToTimezoneString(lat, longi);
        Log.i("TCLOCL", tzName);
        TimeZone tz = TimeZone.getTimeZone(tzName);
        Log.i("TIMEZONEP", tz.getDSTSavings() + "");
        Log.i("TIMEZONEP", "In day light? :" + tz.inDaylightTime(currentTime));

        // This is the minutes left over after whole hours. Example: +5:30 is 19,800,000 ms, and
        // 330 minutes minus 5 hours (300) leaves 30. For -3:30, toHours truncates to -3, so the
        // result is -210 + 180 = -30 and keeps the sign.
        double minutesdiff = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(tz.getRawOffset()));
        double hoursdiff = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        // Daylight time is checked on the shown date, so a date picked across a change uses that
        // date's offset. A saving of 3,600,000 ms adds 1 hour.
        if (tz.inDaylightTime(currentTime)) {
            hoursdiff = hoursdiff + TimeUnit.MILLISECONDS.toHours(tz.getDSTSavings());
        }
        // Example: +5:30 gives 5 + 30/60 = 5.5 hours, and -3:30 gives -3 + (-30)/60 = -3.5 hours.
        hoursdiff = (hoursdiff + ((minutesdiff) / 60));

        PrayTime tester = new PrayTime();   //initialized the prayertime
        // setting time format

        if (DateFormat.is24HourFormat(this)) {
            Log.i("HOURFORMAT", "24");
            preferenceSingleTon.setTimeFormat(0);
        } else {
            Log.i("HOURFORMAT", "12");
            preferenceSingleTon.setTimeFormat(1);
        }

        tester.setTimeFormat(preferenceSingleTon.getTimeFormat());

        if (autoCalculate) {
            preferenceSingleTon.setcalculationMethod(AppUtil.getAutoCalculationMethod(tzName));
            tester.setCalcMethod(preferenceSingleTon.getcalculationMethod());
            // Both branches refresh the label so it matches the method now in use.
            getCalculationMethod();
        } else {
            tester.setCalcMethod(preferenceSingleTon.getcalculationMethod());
            getCalculationMethod();
        }

        Log.i("FSERVICELOGH", preferenceSingleTon.getcalculationMethod() + "");
        tester.setAsrJuristic(preferenceSingleTon.getJuristic());
        Log.i("FSERVICELOGH-JUR METHOD", preferenceSingleTon.getJuristic() + "");
        tester.setAdjustHighLats(preferenceSingleTon.getHighLats());
        // The seven offsets match the list positions fajr, sunrise, duhr, asr, sunset, maghrib,
        // isha, and sunrise and sunset are never adjusted. When adjustment is on, every stored
        // adjustment must parse as an integer.
        if (preferenceSingleTon.getIsPrayerAdjusted() == 1) {
            tester.tune(new int[]{Integer.parseInt(preferenceSingleTon.getAdjustFajr()), 0, Integer.parseInt(preferenceSingleTon.getAdjustDuhr()), Integer.parseInt(preferenceSingleTon.getAdjustAsr()), 0, Integer.parseInt(preferenceSingleTon.getAdjustMagrib()), Integer.parseInt(preferenceSingleTon.getAdjustIshah())});
        } else {
            tester.tune(new int[]{0, 0, 0, 0, 0, 0, 0});
        }
        Calendar test = Calendar.getInstance(); //get current calendar
        test.setTime(currentTime); //set current time

        // clear empties the old list object before the field is pointed at PrayTime's new list.
        prayerTimes.clear();
        prayerTimes = tester.getPrayerTimes(test, lat, longi, hoursdiff); // get the prayer times
        updateUI(prayerTimes);
    }

    /**
     * Expects at least seven entries. It fills the views by position, makes them visible again
     * after onCreate hid them, and animates them. It then tries the tutorial, so the tutorial can
     * start after any calculation.
     */
    private void updateUI(ArrayList<String> pptimes) {


        fajr.setText(pptimes.get(0));
        sunrise.setText(pptimes.get(1));
        duhr.setText(pptimes.get(2));

        asar.setText(pptimes.get(3));
        sunset.setText(pptimes.get(4));

        magrib.setText(pptimes.get(5));
        isha.setText(pptimes.get(6));

        fajr.setVisibility(View.VISIBLE);
        sunrise.setVisibility(View.VISIBLE);
        sunset.setVisibility(View.VISIBLE);
        duhr.setVisibility(View.VISIBLE);
        asar.setVisibility(View.VISIBLE);
        magrib.setVisibility(View.VISIBLE);
        isha.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.SlideInRight).duration(800).playOn(fajr);
        YoYo.with(Techniques.SlideInRight).duration(800).repeat(0).playOn(duhr);
        YoYo.with(Techniques.SlideInRight).duration(800).repeat(0).playOn(asar);
        YoYo.with(Techniques.SlideInRight).duration(800).repeat(0).playOn(magrib);
        YoYo.with(Techniques.SlideInRight).duration(800).repeat(0).playOn(isha);

        YoYo.with(Techniques.SlideInUp).duration(800).repeat(0).playOn(sunrise);
        YoYo.with(Techniques.SlideInUp).duration(800).repeat(0).playOn(sunset);
        YoYo.with(Techniques.SlideInUp).duration(1000).repeat(0).playOn(findViewById(R.id.calMethodText));
        // Exceptions from the tutorial are swallowed, so a failing tooltip does not undo the times
        // already shown.
        try {
            setupTutorials();
        } catch (Exception e) {
            //not gonna do nothing
        }
    }

    /**
     * Another request code, an empty result (as happens when the request is interrupted) or a
     * denial all lead to the retry snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // check if permission is granted or not
        if (requestCode == LOCATION_PERMISSION_ID && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            retryforPermission();
        }
    }

    /**
     * Shows an indefinite snackbar whose Allow action asks again or, if permission is already
     * there, starts locating.
     */
    private void retryforPermission() {

        try {
            Snackbar snackbar = Snackbar.make(snackbarRoot, "Location permission is needed", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Allow", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Permission may have been granted in system settings in the meantime,
                            // so it is checked again before asking.
                            if (ContextCompat.checkSelfPermission(PrayerTimes.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(PrayerTimes.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
                            } else {
                                startLocation();
                            }

                        }
                    });

            View view = snackbar.getView();
            view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pin_drop_black_24dp, 0, 0, 0);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
            snackbar.show();
        } catch (Exception e) {
            //nothing to do
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The provider gets the result first so it sees the outcome of a location-settings
        // resolution. Its failures are ignored.
        if (playServicesProvider != null)
            try {
                playServicesProvider.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
            }

        // The settings branches match on the result code PrayerSettings returns, not on the
        // request code.
        if (resultCode == RESET_SETTINGS_RESULT) {
            getCalculationMethod();
            startAnimation();
            try {
                //formatting the date text
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
                String formattedDate = sdf.format(calendar.getTime());
                date.setText(formattedDate);
            } catch (Exception ex) {
                //nothing to do
            }

            // After a reset, the next fix chooses the calculation method from the time zone again.
            // On the saved branch, startLocation keeps the stored method.
            autoCalcNeeded = true;
            startLocation();
            AppUtil.resetAllAlarms(mContext);
            mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
            AppUtil.reCreatePrayerNotifications(mContext);
        }

        if (resultCode == SETTINGS_RESULT) {
            getCalculationMethod();
            startAnimation();
            try {
                //formatting the date text
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
                String formattedDate = sdf.format(calendar.getTime());
                date.setText(formattedDate);
            } catch (Exception ex) {
                //nothing to do
            }
            // After a normal settings change, the stored method must survive the next fix, so
            // autoCalcNeeded is cleared for one onLocationUpdated call.
            if (preferenceSingleTon.getUseCurrentLocation()) {
                autoCalcNeeded = false;
                startLocation();
            } else {
                Log.i("FSERVICELOGH", "USing saved location");
                Log.i("FSERVICELOGH", preferenceSingleTon.getLatitude() + "|||" + preferenceSingleTon.getLongitude() + "@Shared Pref from Memory as Default");
                userLat = Double.valueOf(preferenceSingleTon.getLatitude());
                userLong = Double.valueOf(preferenceSingleTon.getLongitude());
                Log.i("FSERVICELOGH", "USing saved location" + userLat + "|||||" + userLong);
                // Reuses the shown date, so calendar must already be set. Only the date formatting
                // above is wrapped in try.
                getPrayerTimings(userLat, userLong, calendar.getTime(), false);
                locationArea.setText(preferenceSingleTon.getcurrentPlace());
            }

            AppUtil.resetAllAlarms(mContext);
            mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
            AppUtil.reCreatePrayerNotifications(mContext);

        }
        // A picked place becomes the pending choice. It is saved only if the user confirms in the
        // sheet.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            place = Autocomplete.getPlaceFromIntent(data);
            if (place != null) {
                userLat = place.getLatLng().latitude;
                userLong = place.getLatLng().longitude;
                showConfirmationBottomSheet(AppConstants.MANUALSEARCH);
            } else {
                if (AppUtil.isOnline(this)) {
                    if (userLat == 0 && userLong == 0) {
                        getAddress(userLat, userLong);
                    }
                }
            }
        }

    }

    /**
     * The exception must be a ResolvableApiException, or the cast throws ClassCastException; only
     * a failure to send the intent is caught. The outcome arrives in onActivityResult under
     * REQUEST_CHECK_SETTINGS.
     */
    public void showLocationSettingsDialogue(PrayerTimes callback, Exception exception) {
        try {

            ResolvableApiException resolvable = (ResolvableApiException) exception;
            resolvable.startResolutionForResult(PrayerTimes.this, REQUEST_CHECK_SETTINGS);
        } catch (IntentSender.SendIntentException e1) {
        }
    }

    /**
     * Slides the sunrise and sunset icons in. It is called whenever times for a new location or
     * new settings are shown.
     */
    private void startAnimation() {
        YoYo.with(Techniques.SlideInUp).duration(1000).repeat(0).playOn(findViewById(R.id.sunriseicon));
        YoYo.with(Techniques.SlideInUp).duration(1000).repeat(0).playOn(findViewById(R.id.sunseticon));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up a place name for the coordinates and writes "locality, admin area" or just the
     * locality to the label.
     */
    public void getAddress(double lat, double lng) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // A blocking geocoder lookup of one result, so fetchAddress runs it off the main
            // thread. An empty result makes get(0) throw, and that exception is not an
            // IOException, so it reaches the caller.
            final Address address = geocoder.getFromLocation(lat, lng, 1).get(0);
            String admin = address.getAdminArea();
            final String locality = address.getLocality();

            // The label is changed on the UI thread. When there is no locality, the label is left
            // as it was.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (admin != null && locality != null) {
                        locationArea.setText(address.getLocality() + ", " + address.getAdminArea());

                    } else if (locality != null && admin == null) {
                        locationArea.setText(address.getLocality());
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the play-services provider's location work when the screen is destroyed.
        if (playServicesProvider != null) playServicesProvider.stop();
    }

    //calendar
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        try {
            // The month is zero-based, matching the Calendar fields the picker was opened with.
            // The time of day already in calendar is kept.
            calendar.set(year, monthOfYear, dayOfMonth);

            //formatting the date text

            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
            String formattedDate = sdf.format(calendar.getTime());

            date.setText(formattedDate);
        } catch (Exception ex) {
            //nothing todo
        }
        try {
            // Recomputes for the shown place with the stored calculation method. Any failure
            // leaves the old times on screen.
            getPrayerTimings(userLat, userLong, calendar.getTime(), false);

        } catch (Exception e) {
            //not gonna do anything
        }


    }


    /**
     * Opens the left drawer if it is closed and closes it if it is open. Errors, such as a missing
     * drawer, are ignored.
     */
    private void handleDrawer() {
        try {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        } catch (Exception e) {
            //
        }
    }

    /**
     * Unlike handleDrawer, this only closes the drawer, so it can run safely before leaving the
     * screen.
     */
    private void closeDrawer() {
        try {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        } catch (Exception e) {
            //
        }
    }

    private void shareApplication(Context context) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String appPackageName = context.getPackageName();

            String title = getResources().getString(R.string.app_name);
            // The store link is the applink string followed by this app's package name.
            String googlePlayLink = getResources().getString(R.string.applink)
                    + appPackageName;
            String shareBody = "Hi, try out the new \u2018Alim Prayer Minder\u2019 app. It can be used to know the Prayer timings and Qiblah direction" + "\n\n\n" + googlePlayLink;
            sendIntent.putExtra(Intent.EXTRA_TITLE, "Share " + title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sendIntent, "Share"));

        } catch (Exception shex) {
            Log.i(getCallingPackage(), shex.getMessage());

        }
    }

    /**
     * Opens the otherApps link in a viewer app. Failures are only logged.
     */
    private void otherApplication() {
        try {
            String url = getText(R.string.otherApps).toString();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception shex) {
            Log.i(getCallingPackage(), shex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
        } else {
            exitDialogue();
        }
    }

    /**
     * The dialogue is not cancelable, so only Yes, which finishes the activity, or No, which
     * clears the flag, closes it.
     */
    private void exitDialogue() {

        doubleBackToExitPressedOnce = true;

        exitDialogueBuilder = new AlertDialog.Builder(mContext, R.style.myDialogueStyle);
        exitDialogueBuilder.setTitle("Exit from app");
        exitDialogueBuilder.setCancelable(false);
        exitDialogueBuilder.setMessage("Do you want to exit from the app ?");
        exitDialogueBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialogue.dismiss();
                finish();

            }
        });
        exitDialogueBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialogue.dismiss();
                doubleBackToExitPressedOnce = false;
            }
        });
        exitDialogue = exitDialogueBuilder.create();
        exitDialogue.show();
    }


    /**
     * Runs only when the tutorial is marked unshown and none is showing. The showing flag stops
     * updateUI, which calls this after every calculation, from starting a second chain. Four
     * tooltips follow one another, each built in the previous one's dismiss listener: settings,
     * notifications, calendar, location label. The drawer stays locked closed until the last
     * tooltip is dismissed.
     */
    private void setupTutorials() {
        if (preferenceSingleTon.getTutShown().equals("0") && preferenceSingleTon.getisTutorialShowing() == 0)//if not shown
        {
            preferenceSingleTon.setisTutorialShowing(1);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            tooltip1 = new Tooltip.Builder(settings)
                    .setText("Adjust your prayer settings here.")
                    .setCancelable(true)
                    .setTypeface(tutStyle)
                    .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                    .setPadding(getResources().getDimension(R.dimen.tippadding))
                    .setTextColor(getResources().getColor(R.color.tutorialbg))
                    .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(@NonNull Tooltip view) {
                            tooltip1.dismiss();
                        }
                    })
                    .setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tooltip2 = new Tooltip.Builder(notify)
                                    .setText("Never miss your prayers. Get notified by enabling prayer notifications here.")
                                    .setCancelable(true)
                                    .setTypeface(tutStyle)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(@NonNull Tooltip view) {
                                            tooltip2.dismiss();
                                        }
                                    })
                                    .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                                    .setPadding(getResources().getDimension(R.dimen.tippadding))
                                    .setTextColor(getResources().getColor(R.color.tutorialbg))
                                    .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                                    .setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            tooltip3 = new Tooltip.Builder(calendaricon)
                                                    .setText("Select your desired date to get prayer timings of that date.")
                                                    .setCancelable(true)
                                                    .setTypeface(tutStyle)
                                                    .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                                                    .setPadding(getResources().getDimension(R.dimen.tippadding))
                                                    .setTextColor(getResources().getColor(R.color.tutorialbg))
                                                    .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                                                    .setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(@NonNull Tooltip view) {
                                                            tooltip3.dismiss();
                                                        }
                                                    })
                                                    .setOnDismissListener(new OnDismissListener() {
                                                        @Override
                                                        public void onDismiss() {
                                                            // The last tooltip sits above the location label,
                                                            // and its dismissal ends the chain.
                                                            tooltip4 = new Tooltip.Builder(locationArea)
                                                                    .setText("Get prayer times of any location by searching here.")
                                                                    .setCancelable(true)
                                                                    .setGravity(Gravity.TOP)
                                                                    .setTypeface(tutStyle)
                                                                    .setBackgroundColor(getResources().getColor(R.color.spinnerbackground))
                                                                    .setPadding(getResources().getDimension(R.dimen.tippadding))
                                                                    .setTextColor(getResources().getColor(R.color.tutorialbg))
                                                                    .setCornerRadius(getResources().getDimension(R.dimen.tipcorner))
                                                                    .setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(@NonNull Tooltip view) {
                                                                            tooltip4.dismiss();
                                                                        }

                                                                    })

                                                                    .setOnDismissListener(new OnDismissListener() {
                                                                        @Override
                                                                        public void onDismiss() {
                                                                            // Only this final dismissal marks the tutorial as
                                                                            // shown, clears the showing flag and unlocks the
                                                                            // drawer.
                                                                            preferenceSingleTon.setTutShown("1");
                                                                            preferenceSingleTon.setisTutorialShowing(0);
                                                                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                                                        }
                                                                    })
                                                                    .show();
                                                        }
                                                    })
                                                    .show();
                                        }
                                    })
                                    .show();
                        }
                    })
                    .show();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs getAddress off the main thread, and getAddress sets the label itself through
     * runOnUiThread. The returned string is empty on success, or a fallback message when the
     * lookup throws.
     */
    private class fetchAddress extends AsyncTask<Double, Void, String> {

        @Override
        protected String doInBackground(Double... latlng) {
            String address = "";
            try {
                getAddress(latlng[0], latlng[1]);
            } catch (Exception ex) {
                address = "Location name could not be found";
            }
            return address;
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Receives the one-time fix started by startLocation. It stores the fix as the shown place and
     * as the saved coordinates, resets the shown date to now, rebuilds alarms and notifications,
     * then recomputes. Without a connection the label shows an offline notice; otherwise
     * fetchAddress fills it in. Any exception is swallowed.
     */
    @Override
    public void onLocationUpdated(Location location) {
        if (location != null) {
            try {
                double lat = location.getLatitude(), lng = location.getLongitude();
                if (location != null) {

                    // The "Fetching Location..." bar from startLocation is removed as soon as a
                    // usable fix arrives.
                    if (snackbar != null) snackbar.dismiss();

                    userLat = lat;
                    userLong = lng;
                    preferenceSingleTon.setLatitude(String.valueOf(userLat));
                    preferenceSingleTon.setLongitude(String.valueOf(userLong));
                    calendar = Calendar.getInstance();

                    AppUtil.resetAllAlarms(mContext);
                    mContext.stopService(new Intent(PrayerTimes.this, AlarmService.class));
                    AppUtil.reCreatePrayerNotifications(mContext);
                    // The flag is used up here, so only one fix after a settings change keeps the
                    // stored method. Later fixes choose it from the time zone again.
                    if (!autoCalcNeeded) {
                        autoCalcNeeded = true;
                        getPrayerTimings(lat, lng, calendar.getTime(), false);
                    } else {

                        getPrayerTimings(lat, lng, calendar.getTime(), true);
                    }
                    startAnimation();
                    if (!AppUtil.isOnline(PrayerTimes.this)) {
                        locationArea.setText("Offline : Turn on internet for changing location");
                    } else {
                        new fetchAddress().execute(lat, lng);
                    }

                }
            } catch (Exception ex) {
                //nothing to do
            }


        }
    }
}
