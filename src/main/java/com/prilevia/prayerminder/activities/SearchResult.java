/*
 * Shows one day's prayer times for a place that comes either from a manual search (coordinates and
 * name in the launching Intent's "DATA" bundle) or from a single device location fix once
 * fine-location permission is granted. Both paths store the coordinates in userLat/userLong and
 * call getPrayerTimings, which derives the zone's UTC offset for the chosen date, configures
 * PrayTime and passes the seven result strings to updateUI. Arrows, swipes and the date picker
 * move the shared calendar and recompute for the stored coordinates. For a device fix, a
 * background Geocoder lookup fills in the place name later.
 */
package com.prilevia.prayerminder.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.AppConstants;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.PrayTime;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.prilevia.prayerminder.utils.SwipeDetector;
import com.prilevia.prayerminder.utils.TimezoneMapper;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Registered as the date picker's callback, so a chosen date arrives in onDateSet.
 */
public class SearchResult extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    Context mContext;
    /**
     * Replaced on each computation; updateUI expects seven entries in the order Fajr, sunrise,
     * Dhuhr, Asr, sunset, Maghrib, Isha.
     */
    public ArrayList<String> prayerTimes = new ArrayList<>();
    /**
     * These stay 0.0 until a manual search or a location fix sets them, so a date change before
     * then computes times for latitude 0, longitude 0.
     */
    double userLat=0.0, userLong=0.0;
    /**
     * Request code matched in onRequestPermissionsResult; the first request and the snackbar's
     * retry both use it.
     */
    private static final int LOCATION_PERMISSION_ID =1001;
    CoordinatorLayout snackbarRoot;
    /**
     * Held as a field so the permission prompt can be dismissed once a location fix arrives.
     */
    private Snackbar snackBar;
    /**
     * Kept as a field so onStop can stop it and onActivityResult can pass it the result of the
     * location-settings dialog.
     */
    private LocationGooglePlayServicesProvider playServicesProvider;
    /**
     * The day being shown: cacheWidget creates it as today, swipes and the date picker move it,
     * and a location fix resets it to today.
     */
    Calendar calendar;
    boolean autoCalcNeeded = true;
    int calculationMethod;
    TextView fajr, duhr, magrib, isha,asar, sunrise, sunset, date, locationArea, calMethodText;
    String[] cMethods;
    ImageView leftArrow, rightArrow, calendaricon, back;
    SharedPreferenceSingleTon preferenceSingleTon;
    SmartLocation smartLocation;
    CardView prayertimesWrapper;



    /**
     * Leaving this screen ends it, so returning to the app never shows a stale search result. A
     * permission or location-settings dialog only pauses it, so their answers still come back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playServicesProvider != null) playServicesProvider.stop();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        snackbarRoot = (CoordinatorLayout) findViewById(R.id.snackbarRoot);
        // cacheWidget has to run before any computation, because it looks up the views and creates
        // calendar, and getPrayerTimings and updateUI use both.
        cacheWidget();

        // Without a "DATA" bundle nothing is computed and the time rows stay hidden.
        if(getIntent().getBundleExtra("DATA")!=null){
            Bundle b = getIntent().getBundleExtra("DATA");
            // TYPE selects the source: MANUALSEARCH carries lat, long and place, while LOCATEME
            // needs a device fix. Any other TYPE value leaves the screen empty.
            if(b.getString("TYPE").equals(AppConstants.MANUALSEARCH)){
                userLat = b.getDouble("lat");
                userLong = b.getDouble("long");
                try {
                    // Manual searches already carry the place name, so this path does no
                    // geocoding.
                    locationArea.setText(b.getString("place"));
                }catch (Exception ex){}
                getPrayerTimings(userLat, userLong, calendar.getTime(), true);
            }else if(b.getString("TYPE").equals(AppConstants.LOCATEME)){
                Log.i("Search","I am in Current loc");
                // Without the permission, the fix starts only from onRequestPermissionsResult,
                // once the user grants it.
                if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{ACCESS_FINE_LOCATION},
                            LOCATION_PERMISSION_ID);
                } else {
                    startLocation();
                }
            }
        }

    }

    private void startAnimation() {

        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .repeat(0)
                .playOn(findViewById(R.id.sunriseicon));
        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .repeat(0)
                .playOn(findViewById(R.id.sunseticon));
    }



    private void cacheWidget() {

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mContext = SearchResult.this;
        // The singleton is initialised with this activity before getPrayerTimings reads the time
        // format, juristic, high-latitude and adjustment settings from it.
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(mContext);
        fajr = (TextView) findViewById(R.id.fajr);
        duhr = (TextView) findViewById(R.id.duhr);
        magrib = (TextView) findViewById(R.id.magrib);
        asar = (TextView) findViewById(R.id.asr);
        isha = (TextView) findViewById(R.id.isha);
        sunrise = (TextView) findViewById(R.id.sunrise);
        sunset = (TextView) findViewById(R.id.sunset);
        date = (TextView) findViewById(R.id.date);
        locationArea = (TextView) findViewById(R.id.locationarea);
        cMethods = mContext.getResources().getStringArray(R.array.calculationmethods);
        rightArrow = (ImageView) findViewById(R.id.rightarrow);
        leftArrow = (ImageView) findViewById(R.id.leftarrow);



        TextView magribText = (TextView) findViewById(R.id.magribtext);
        SpannableString spanString = new SpannableString("Maghrib");
        // Underlines the characters at indexes 2 and 3 of "Maghrib", which are "gh".
        spanString.setSpan(new UnderlineSpan(), 2, 4, 0);
        magribText.setText(spanString);

        // The left arrow and a left-to-right swipe both send SWIPE_RIGHT. The right arrow and a
        // right-to-left swipe both send SWIPE_LEFT. Each button therefore moves the day the same
        // way as its matching swipe.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSwipeAction(AppConstants.SWIPE_RIGHT);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSwipeAction(AppConstants.SWIPE_LEFT);
            }
        });

        prayertimesWrapper = (CardView) findViewById(R.id.prayertimeswrapper);
        // Swipes are detected only on the prayer-times card.
        SwipeDetector swipeDetector = new SwipeDetector(prayertimesWrapper);
        swipeDetector.setOnSwipeListener(new SwipeDetector.onSwipeEvent() {
            @Override
            public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum swipeType) {
                if (swipeType == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT) {
                    Log.i("SWIPE", "SWIPED RIGHT");
                    handleSwipeAction(AppConstants.SWIPE_RIGHT);
                } else if (swipeType == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
                    Log.i("SWIPE", "SWIPED LEFT");
                    handleSwipeAction(AppConstants.SWIPE_LEFT);
                }
            }
        });


        calendaricon = (ImageView) findViewById(R.id.calendaricon);
        calendaricon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today, not on the day currently shown.
                Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(SearchResult.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setAccentColor(getResources().getColor(R.color.calendarAccent));
                datePickerDialog.show(getFragmentManager(), "Select a Date");
            }
        });
        // The time rows stay hidden until updateUI has filled them, so no placeholder text shows.
        fajr.setVisibility(View.GONE);
        sunrise.setVisibility(View.GONE);
        sunset.setVisibility(View.GONE);
        duhr.setVisibility(View.GONE);
        asar.setVisibility(View.GONE);
        magrib.setVisibility(View.GONE);
        isha.setVisibility(View.GONE);

        // The label and calendar both start at today; handleSwipeAction and onDateSet later keep
        // the label in step with calendar using the same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");
        String todayDate = sdf.format(Calendar.getInstance().getTime());
        date.setText(todayDate);
        calendar = Calendar.getInstance();


    }

    /**
     * Adds dateChange days to calendar, which rolls over month and year ends, then rewrites the
     * date label and recomputes for the stored coordinates.
     */
    private void handleSwipeAction(int dateChange) {
        try {
            calendar.add(Calendar.DAY_OF_YEAR, dateChange);
            SimpleDateFormat formater = new SimpleDateFormat("EEE, dd MMM yyyy");
            String datetoSet = formater.format(calendar.getTime());
            date.setText(datetoSet);

            getPrayerTimings(userLat, userLong, calendar.getTime(), false);
        } catch (Exception ex) {

        }
    }

    private void getPrayerTimings(double lat, double lng, Date dateForCal, boolean updateAddress) {

        Log.i("SERVICELOG", "LAT||" + lat + "||LONG||" + lng);
        // The zone ID for the coordinates drives both the UTC offset below and the automatic
        // calculation method.
        String timeZoneString = TimezoneMapper.latLngToTimezoneString(lat, lng);
        Log.i("TCLOCL", timeZoneString);
        TimeZone zone = TimeZone.getTimeZone(timeZoneString);
        Log.i("TIMEZONEP", zone.getDSTSavings() + "");

        Log.i("TIMEZONEP", "In day light? :" + zone.inDaylightTime(dateForCal));
        // Keeps only the minutes beyond whole hours of the raw offset. For a +5:30 zone,
        // 19,800,000 ms gives 330 minutes minus 5 × 60 = 30. For -3:30, both parts truncate toward
        // zero, giving -210 - (-180) = -30.
        double offsetMinutes = TimeUnit.MILLISECONDS.toMinutes(zone.getRawOffset())
                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(zone.getRawOffset()));
        // Whole hours of the raw offset. The DST saving is added only when the chosen date, not
        // today, falls in daylight time; for example, raw +1 h with a 1 h saving gives 2.0 in
        // summer and 1.0 in winter.
        double timeZoneOffset = TimeUnit.MILLISECONDS.toHours(zone.getRawOffset());
        if (zone.inDaylightTime(dateForCal)) {
            timeZoneOffset += TimeUnit.MILLISECONDS.toHours(zone.getDSTSavings());
        }
        // Adds the leftover minutes as a fraction, so +5:30 becomes 5 + 30/60 = 5.5 and -3:30
        // becomes -3 - 0.5 = -3.5, the hour value PrayTime takes.
        timeZoneOffset += offsetMinutes / 60.0;
        PrayTime prayers = new PrayTime();
        // The device's 12/24-hour setting is written to preferences (0 for 24-hour, 1 for 12-hour)
        // and then read back for PrayTime, so the stored value follows the system setting on every
        // computation.
        boolean is24 = android.text.format.DateFormat.is24HourFormat(this);

        if (is24) {

            Log.i("HOURFORMAT", "24");
            preferenceSingleTon.setTimeFormat(0);
        } else {
            Log.i("HOURFORMAT", "12");
            preferenceSingleTon.setTimeFormat(1);
        }

        prayers.setTimeFormat(preferenceSingleTon.getTimeFormat());
        Log.i("AUTOCALC", autoCalcNeeded+"");
        // The calculation method comes from the time zone, not from a stored choice; the Asr
        // juristic method and the high-latitude rule come from preferences.
        prayers.setCalcMethod(AppUtil.getAutoCalculationMethod(timeZoneString));
        prayers.setAsrJuristic(preferenceSingleTon.getJuristic());
        prayers.setAdjustHighLats(preferenceSingleTon.getHighLats());
        Log.i("FSERVICELOGH-CALCMETHOD",AppUtil.getAutoCalculationMethod(timeZoneString)+"");
        Log.i("FSERVICELOGH-JUR METHOD",preferenceSingleTon.getJuristic()+"");

        // The offsets follow the same seven-slot order as the result list. The sunrise and sunset
        // slots are always 0, and the other five are parsed from stored strings; with adjustment
        // off, every slot is 0.
        if (preferenceSingleTon.getIsPrayerAdjusted() == 1) {
            int[] offsets = {Integer.parseInt(preferenceSingleTon.getAdjustFajr()), 0, Integer.parseInt(preferenceSingleTon.getAdjustDuhr()),
                    Integer.parseInt(preferenceSingleTon.getAdjustAsr()), 0, Integer.parseInt(preferenceSingleTon.getAdjustMagrib()), Integer.parseInt(preferenceSingleTon.getAdjustIshah())};
            prayers.tune(offsets);
        } else {
            int[] offsets = {0, 0, 0, 0, 0, 0, 0};
            prayers.tune(offsets);
        }


        // Builds a separate Calendar for the chosen date, so PrayTime works on its own object and
        // not on the shared calendar field.
        Calendar c = Calendar.getInstance();
        c.setTime(dateForCal);
        prayerTimes.clear();
        prayerTimes = prayers.getPrayerTimes(c, lat, lng, timeZoneOffset);

        for (int i = 0; i < prayerTimes.size(); i++) {
            Log.i("FSERVICELOGH", "-" + i + ":" + prayerTimes.get(i));
        }
        updateUI(prayerTimes);


    }

    /**
     * Fills each row from its fixed index, then makes the rows visible and slides them in; the
     * list must hold at least seven entries.
     */
    private void updateUI(ArrayList<String> prayerTimes) {
        fajr.setText(prayerTimes.get(0));
        sunrise.setText(prayerTimes.get(1));
        duhr.setText(prayerTimes.get(2));
        asar.setText(prayerTimes.get(3));
        sunset.setText(prayerTimes.get(4));
        magrib.setText(prayerTimes.get(5));
        isha.setText(prayerTimes.get(6));

        fajr.setVisibility(View.VISIBLE);
        sunrise.setVisibility(View.VISIBLE);
        sunset.setVisibility(View.VISIBLE);
        duhr.setVisibility(View.VISIBLE);
        asar.setVisibility(View.VISIBLE);
        magrib.setVisibility(View.VISIBLE);
        isha.setVisibility(View.VISIBLE);


        YoYo.with(Techniques.SlideInRight)
                .duration(800)
                .playOn(fajr);

        YoYo.with(Techniques.SlideInRight)
                .duration(800)
                .repeat(0)
                .playOn(duhr);
        YoYo.with(Techniques.SlideInRight)
                .duration(800)
                .repeat(0)
                .playOn(asar);
        YoYo.with(Techniques.SlideInRight)
                .duration(800)
                .repeat(0)
                .playOn(magrib);
        YoYo.with(Techniques.SlideInRight)
                .duration(800)
                .repeat(0)
                .playOn(isha);


        YoYo.with(Techniques.SlideInUp)
                .duration(800)
                .repeat(0)
                .playOn(sunrise);
        YoYo.with(Techniques.SlideInUp)
                .duration(800)
                .repeat(0)
                .playOn(sunset);




        // Slides the calculation-method label in along with the times on every refresh.
        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .repeat(0)
                .playOn(findViewById(R.id.calMethodText));

    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // month is zero-based, matching Calendar.set; the time of day already in calendar is kept.
        calendar.set(year, month, day);
        SimpleDateFormat formater = new SimpleDateFormat("EEE, dd MMM yyyy");
        String datetoSet = formater.format(calendar.getTime());
        date.setText(datetoSet);
        getPrayerTimings(userLat, userLong, calendar.getTime(), false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Any other outcome, including an empty result from a cancelled request, shows the retry
        // snackbar instead.
        if (requestCode == LOCATION_PERMISSION_ID
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            retryforPermission();
        }
    }


    private void startLocation() {
        // A new provider and SmartLocation are built on each call, so a retry from the snackbar
        // starts a fresh request.
        playServicesProvider = new LocationGooglePlayServicesProvider();
        // With settings checking on, the provider may show a system dialog asking to enable
        // location; the answer comes back through onActivityResult.
        playServicesProvider.setCheckLocationSettings(true);
        smartLocation = new SmartLocation.Builder(this).logging(true).build();

        // Creating location params build with the services provider
        LocationParams locationParams = new LocationParams.Builder()
                .setAccuracy(LocationAccuracy.HIGH)
                .setDistance(0)
                .setInterval(2000)
                .build();

        // oneFix delivers a single location and then stops listening.
        smartLocation.location(playServicesProvider)
                .config(locationParams)
                .oneFix()
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        if(location!=null) {
                            Log.i("Search","I recieved locations");
                        double currentLatitude = location.getLatitude();
                        double currentLongitude = location.getLongitude();
                            if (location != null) {
                                // A fix means permission was granted, so the retry prompt is no
                                // longer needed.
                                if (snackBar != null) {
                                    snackBar.dismiss();
                                }
                                userLat = currentLatitude;
                                userLong = currentLongitude;
                                // A fresh fix restarts from today and recomputes; fetchAddress
                                // fills in the place name afterwards.
                                calendar = Calendar.getInstance();
                                getPrayerTimings(currentLatitude, currentLongitude, calendar.getTime(), true);
                                // Reverse geocoding needs the network; when offline, a fixed
                                // message takes the place name's spot.
                                if (AppUtil.isOnline(SearchResult.this)) {
                                    new fetchAddress().execute(currentLatitude, currentLongitude);
                                } else {
                                    locationArea.setText("Offline : Place name could not be found");
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Shows an indefinite snackbar whose Allow action asks for permission again, or starts the fix
     * if permission was granted in the meantime. It stays until a fix arrives and dismisses it. If
     * building it fails, the screen has no prompt.
     */
    private void retryforPermission() {
        try {
            snackBar = Snackbar
                    .make(snackbarRoot, "Location permission is needed", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Allow", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ContextCompat.checkSelfPermission(SearchResult.this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(SearchResult.this,
                                        new String[]{ACCESS_FINE_LOCATION},
                                        LOCATION_PERMISSION_ID);
                            } else {
                                startLocation();
                            }
                        }
                    });
            View snackbarView = snackBar.getView();
            // Restyles the snackbar with the primary dark colour and a pin icon beside its text.
            snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pin_drop_black_24dp, 0, 0, 0);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
            snackBar.show();
        } catch (Exception ex) {

        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the provider can continue after its location-settings dialog.
        if (playServicesProvider != null)
            playServicesProvider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the Geocoder lookup off the main thread. The returned string is not used; getAddress
     * updates the label itself.
     */
    private class fetchAddress extends AsyncTask<Double, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Double... latLong) {
            getAddress(latLong[0], latLong[1]);
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void getAddress(double latitude, double longitude) {
            // Addresses come back in the device's default locale.
            Geocoder geocoder = new Geocoder(SearchResult.this, Locale.getDefault());
            try {
                // Asks for at most one address. An IOException, such as a failed network lookup,
                // is only logged, and the label keeps its previous text.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                // No place known for these coordinates
                if (addresses == null || addresses.isEmpty()) {
                    return;
                }

                final Address address = addresses.get(0);
                final String area = address.getAdminArea();
                final String locality = address.getLocality();
                // Views may only be touched on the main thread, so the label update is posted
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows "locality, admin area" when both are known and only the locality
                        // when the area is missing. When the locality is missing, the label is
                        // left unchanged.
                        if (area != null && locality != null) {
                            locationArea.setText(address.getLocality() + ", " + address.getAdminArea());
                        } else if (locality != null && area == null) {
                            locationArea.setText(address.getLocality());
                        }
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }
}
