/*
 * Lets the user view and edit prayer-time settings: the calculation method, juristic method,
 * high-latitude rule, 12/24-hour format and per-prayer minute adjustments. onCreate binds the
 * views and attaches listeners that copy each widget change into a field. It then calls
 * loadSavedSettings to push the stored values from SharedPreferenceSingleTon into the widgets.
 * saveUserSettings writes the spinner indices, time scheme and adjustments back to the same store,
 * sets a result code for the caller and finishes. The reset dialog sets default widget values and
 * then clicks the save button one second later, so a reset is persisted through the same save
 * path.
 */
package com.prilevia.prayerminder.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.prilevia.prayerminder.utils.TimezoneMapper;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kyleduo.switchbutton.SwitchButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.HashMap;
import java.util.Map;

import me.himanshusoni.quantityview.QuantityView;

public class PrayerSettings extends AppCompatActivity {

    private static int PLACE_AUTOCOMPLETE_REQUEST_CODE = 126;
    private int calculationMethod;
    private int juristicsMethod;
    private int highLat;
    /**
     * 0 means 24-hour and 1 means 12-hour, following the format switch listener; this value is
     * written to preferences as-is on save.
     */
    private int timeScheme;
    /**
     * Latest values from the p1..p5 quantity views, which saveUserSettings stores as Fajr, Duhr,
     * Asr, Magrib and Ishah; they are persisted only when needPrayerAdjustments is true.
     */
    private int adjustP1, adjustP2, adjustP3, adjustP4, adjustP5;
    /**
     * Mirrors the adjustments switch and decides on save whether the adjust flag is stored as 1
     * and the adjustP values are written.
     */
    private boolean needPrayerAdjustments = false;

    TextView locName;
    /**
     * Written only by fetchCurrentLocation when a fix arrives; 0,0 until then.
     */
    double userLat = 0, userLong = 0;

    private MaterialSpinner spinnerMethod;
    private MaterialSpinner spinnerJuristics;
    private MaterialSpinner spinnerHighlats;

    private SwitchButton adjustmentsSwitch;

    private Button saveSettings;
    private Button cancelSettings;

    private QuantityView p1, p2, p3, p4, p5;

    private SharedPreferenceSingleTon preferenceSingleTon;

    private LinearLayout adjustWrapper;

    private Context mContext;

    private SwitchButton timeFormat;
    private SwitchButton resetDefault;

    private AlertDialog resetDialogue;
    private AlertDialog.Builder restDialogueBuilder;

    private ImageView back;
    /**
     * useCurrentLocation is loaded from preferences and written back on save, and the reset sets
     * it to true; onPause finishes the activity unless picklocationClicked is true; resetClicked
     * chooses which result code saveUserSettings returns.
     */
    boolean useCurrentLocation = true;
    boolean picklocationClicked = false, resetClicked = false;

    /**
     * True while the reset switch is checked; on save it zeroes all five stored adjustments before
     * the adjustments block runs.
     */
    private boolean resetButtonEnabled = false;

    CoordinatorLayout snackbarRoot;

    Snackbar mSnackBar;

    private String[] cMethods;
    private String[] cJuristics;
    private String[] cHighlats;

    RelativeLayout locationSettings;

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as another app coming to the front, ends this screen and discards
        // unsaved edits unless picklocationClicked is set.
        if (!(picklocationClicked)) {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through its inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prayer_settings);

        snackbarRoot = (CoordinatorLayout) findViewById(R.id.snackbarRoot);

        mContext = this;

        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();

        preferenceSingleTon.initialize(mContext);
        // loadSavedSettings reads this preference again and sets the field the same way, so both
        // paths agree.
        if (!(preferenceSingleTon.getUseCurrentLocation())) {
            useCurrentLocation = false;
        }

        adjustWrapper = (LinearLayout) findViewById(R.id.adjustwrapper);

        locationSettings = (RelativeLayout) findViewById(R.id.locsettings);
        locName = (TextView) findViewById(R.id.locname);

        // Save reads the spinners rather than calculationMethod, juristicsMethod or highLat, but
        // timeScheme is saved directly, so it must start from the stored format.
        timeScheme = preferenceSingleTon.getTimeFormat();
        calculationMethod = preferenceSingleTon.getcalculationMethod();
        juristicsMethod = preferenceSingleTon.getJuristic();
        highLat = preferenceSingleTon.getHighLats();

        TextView magrib = (TextView) findViewById(R.id.magribtext);
        SpannableString wordtoSpan = new SpannableString("Maghrib");
        // Underlines the characters at indices 2 and 3 of "Maghrib"; the end index 4 is exclusive.
        wordtoSpan.setSpan(new UnderlineSpan(), 2, 4, 0);
        magrib.setText(wordtoSpan);

        p1 = (QuantityView) findViewById(R.id.p1);
        p2 = (QuantityView) findViewById(R.id.p2);
        p3 = (QuantityView) findViewById(R.id.p3);
        p4 = (QuantityView) findViewById(R.id.p4);
        p5 = (QuantityView) findViewById(R.id.p5);

        // These five listeners keep adjustP1..adjustP5 in step with their views, including the
        // values that loadSavedSettings and the reset dialog set with setQuantity.
        p1.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP1 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });

        p2.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP2 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });

        p3.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP3 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });
        p4.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP4 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });
        p5.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                adjustP5 = newQuantity;
            }

            @Override
            public void onLimitReached() {

            }
        });

        locationSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

      /* ADJUST PRAYER SETTINGS */
        resetDefault = (SwitchButton) findViewById(R.id.reset);
        adjustmentsSwitch = (SwitchButton) findViewById(R.id.adjust);

        timeFormat = (SwitchButton) findViewById(R.id.timeFormat);

        timeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Checked selects 24-hour (scheme 0) and unchecked selects 12-hour (scheme 1); the
                // reset dialog and loadSavedSettings rely on this mapping.
                if (isChecked) {
                    FlurryAgent.logEvent("Prayer Settings : 24 Hrs");
                    timeScheme = 0;
                } else {
                    FlurryAgent.logEvent("Prayer Settings : 12 Hrs");
                    timeScheme = 1;
                }
            }
        });


        adjustmentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {

                // Shows the adjustment rows only while adjustments are on; loadSavedSettings sets
                // the same visibility directly as well.
                if (isChecked) {
                    FlurryAgent.logEvent("Prayer Settings : Adjustments ON");
                    needPrayerAdjustments = true;
                    adjustWrapper.setVisibility(View.VISIBLE);
                } else {
                    FlurryAgent.logEvent("Prayer Settings : Adjustments OFF");
                    needPrayerAdjustments = false;
                    adjustWrapper.setVisibility(View.GONE);
                }
            }
        });

        // Both switches are cleared before the reset listener exists, so this cannot open the
        // reset dialog. loadSavedSettings relies on the adjustments switch starting unchecked when
        // it toggles it.
        resetDefault.setChecked(false);
        adjustmentsSwitch.setChecked(false);

        resetDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {

                // Checking the switch asks for confirmation. The dialog's Cancel unchecks it
                // again, which re-enters here with false and clears resetButtonEnabled.
                if (isChecked) {
                    FlurryAgent.logEvent("Prayer Settings : Reset Clicked");
                    resetButtonEnabled = true;
                    showResetDefaultDialogue();
                } else {
                    resetButtonEnabled = false;
                }
            }
        });

        // The item order of each array must match the stored integers, because saved values are
        // spinner indices and save uses the same indices to look up analytics labels.
        cMethods = mContext.getResources().getStringArray(R.array.calculationmethods);
        cHighlats = mContext.getResources().getStringArray(R.array.highlats);
        cJuristics = mContext.getResources().getStringArray(R.array.juristics);

        spinnerMethod = (MaterialSpinner) findViewById(R.id.methodspinner);
        spinnerMethod.setItems(cMethods);

        spinnerJuristics = (MaterialSpinner) findViewById(R.id.juristicspinner);
        spinnerJuristics.setItems(cJuristics);
        spinnerJuristics.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

            }
        });
        spinnerHighlats = (MaterialSpinner) findViewById(R.id.highlatspinner);
        spinnerHighlats.setItems(cHighlats);
        spinnerHighlats.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

            }
        });

        saveSettings = (Button) findViewById(R.id.savesettings);
        saveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserSettings();
            }
        });

        cancelSettings = (Button) findViewById(R.id.cancel);
        cancelSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Must run after every listener is attached, so that the adjustments toggle and the
        // setQuantity calls update needPrayerAdjustments and the adjustP fields.
        loadSavedSettings();

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requests a single location fix. On a non-null result it stores the coordinates, maps them to
     * a time-zone ID and preselects the calculation method that AppUtil picks for that zone. Any
     * exception thrown while starting the request is swallowed.
     */
    private void fetchCurrentLocation() {

        try {
            SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    if (location != null) {
                        Log.i("ALARM_SERVICE", "location recieved:" + location.getLatitude() + "|||" + location.getLongitude());
                        userLat = location.getLatitude();
                        userLong = location.getLongitude();
                        //Getting details of the place for calculation method, juristics etc.
                        String timeZoneID = TimezoneMapper.latLngToTimezoneString(userLat, userLong);
                        spinnerMethod.setSelectedIndex(AppUtil.getAutoCalculationMethod(timeZoneID));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    private void saveUserSettings() {

        // Persists the location mode, which the reset dialog may have switched back to the current
        // location.
        if (useCurrentLocation) {
            preferenceSingleTon.setUseCurrentLocation(true);
        } else {
            preferenceSingleTon.setUseCurrentLocation(false);
        }

        // Selected indices are saved directly, so reordering the string arrays would change the
        // meaning of stored values.
        preferenceSingleTon.setcalculationMethod(spinnerMethod.getSelectedIndex());
        preferenceSingleTon.setJuristic(spinnerJuristics.getSelectedIndex());
        preferenceSingleTon.setHighLats(spinnerHighlats.getSelectedIndex());
        preferenceSingleTon.setTimeFormat(timeScheme);

        // Preferences are already written at this point, so a failure while building the analytics
        // event, such as an out-of-range index, is caught and does not stop the save.
        try {
            Map<String, String> event = new HashMap<>();
            event.put("CALCULATION METHOD", cMethods[spinnerMethod.getSelectedIndex()]);
            event.put("HIGHLATS METHOD", cHighlats[spinnerHighlats.getSelectedIndex()]);
            event.put("JURISTICS METHOD", cJuristics[spinnerJuristics.getSelectedIndex()]);
            FlurryAgent.logEvent("Prayer Configuration", event);
        } catch (Exception e) {

        }

        // Runs before the adjustments block. With reset on and adjustments off, all five stored
        // offsets become "0" and the flag becomes 0. With adjustments on, the zeros are
        // overwritten by the adjustP values.
        if (resetButtonEnabled) {

            resetButtonEnabled = false;
            // Unchecks the reset switch without calling its listener again.
            resetDefault.toggleNoEvent();
            preferenceSingleTon.setAdjustFajr(String.valueOf(0));
            preferenceSingleTon.setAdjustDuhr(String.valueOf(0));
            preferenceSingleTon.setAdjustAsr(String.valueOf(0));
            preferenceSingleTon.setAdjustMagrib(String.valueOf(0));
            preferenceSingleTon.setAdjustIshah(String.valueOf(0));
        }

        if (needPrayerAdjustments) {

            preferenceSingleTon.setIsPrayerAdjusted(1);
            preferenceSingleTon.setAdjustFajr(String.valueOf(adjustP1));
            preferenceSingleTon.setAdjustDuhr(String.valueOf(adjustP2));
            preferenceSingleTon.setAdjustAsr(String.valueOf(adjustP3));
            preferenceSingleTon.setAdjustMagrib(String.valueOf(adjustP4));
            preferenceSingleTon.setAdjustIshah(String.valueOf(adjustP5));
        } else {
            preferenceSingleTon.setIsPrayerAdjusted(0);
        }

        // RESET_SETTINGS_RESULT tells the caller that defaults were restored and SETTINGS_RESULT
        // that settings were saved. Back, cancel and the back arrow finish without a result,
        // which the caller receives as RESULT_CANCELED.
        if (resetClicked) {
            this.setResult(PrayerTimes.RESET_SETTINGS_RESULT, new Intent());

            finish();
        } else {
            this.setResult(PrayerTimes.SETTINGS_RESULT, new Intent());
            finish();
        }
    }

    /**
     * Builds and shows the reset confirmation. Reset sets the spinners to indices 2, 0 and 3,
     * zeroes the quantities, turns off adjustments, switches to 12-hour and marks resetClicked. A
     * delayed save then persists these values and returns RESET_SETTINGS_RESULT.
     */
    private void showResetDefaultDialogue() {

        FlurryAgent.logEvent("Prayer Settings : Reset Dialogue");
        restDialogueBuilder = new AlertDialog.Builder(mContext, R.style.myDialogueStyle);
        restDialogueBuilder.setTitle("Reset to Defaults");
        restDialogueBuilder.setMessage("Are you sure you want to reset to Defaults ?");
        // Not cancelable, so the user must pick Reset or Cancel and the reset switch cannot stay
        // checked with no decision made.
        restDialogueBuilder.setCancelable(false);
        restDialogueBuilder.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                FlurryAgent.logEvent("Prayer Settings : Reset Success");
                spinnerMethod.setSelectedIndex(2);
                spinnerJuristics.setSelectedIndex(0);
                spinnerHighlats.setSelectedIndex(3);
                useCurrentLocation = true;
                resetClicked = true;
                p1.setQuantity(0);
                p2.setQuantity(0);
                p3.setQuantity(0);
                p4.setQuantity(0);
                p5.setQuantity(0);

                // Toggles only when adjustments are on, so the listener sets needPrayerAdjustments
                // to false and hides the rows, and the zeros are then saved with the flag set to
                // 0.
                if (needPrayerAdjustments) {
                    adjustmentsSwitch.toggle();
                }

                // Scheme 0 is 24-hour; flipping the switch fires its listener, which sets scheme
                // 1, so the default after a reset is the 12-hour format.
                if (timeScheme == 0) {
                    timeFormat.toggle();
                }

                resetDialogue.dismiss();
                mSnackBar = Snackbar.make(snackbarRoot, getString(R.string.resetDefault), Snackbar.LENGTH_SHORT);
                mSnackBar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
                mSnackBar.show();


                // saveUserSettings finishes the activity, so the one-second delay leaves the
                // snackbar on screen briefly before the automatic save.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                saveSettings.performClick();
                            }
                        },
                        1000);
            }
        });
        restDialogueBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                FlurryAgent.logEvent("Prayer Settings : Reset Cancelled");
                // Unchecking the switch fires its listener with false, which clears
                // resetButtonEnabled so a later save does not zero the adjustments.
                resetDefault.toggle();
                resetDialogue.dismiss();
            }
        });

        resetDialogue = restDialogueBuilder.create();
        resetDialogue.show();
    }

    private void loadSavedSettings() {

        // Shows a fixed label for the current-location mode and the stored place name otherwise.
        if (preferenceSingleTon.getUseCurrentLocation()) {
            useCurrentLocation = true;
            locName.setText("Current Location");


        } else {
            useCurrentLocation = false;
            locName.setText(preferenceSingleTon.getcurrentPlace());
        }

        // Stored 0 means 24-hour. The switch is turned on without an event because timeScheme
        // already holds 0 from onCreate.
        if (preferenceSingleTon.getTimeFormat() == 0) {
            timeFormat.toggleImmediatelyNoEvent();
        }

        if (preferenceSingleTon.getIsPrayerAdjusted() == 1) {
            // Toggled with its event, so the listener sets needPrayerAdjustments to true; this
            // assumes the switch was unchecked in onCreate.
            adjustmentsSwitch.toggleImmediately();
            adjustWrapper.setVisibility(View.VISIBLE);
        } else {
            adjustWrapper.setVisibility(View.GONE);
        }

        spinnerMethod.setSelectedIndex(preferenceSingleTon.getcalculationMethod());
        spinnerHighlats.setSelectedIndex(preferenceSingleTon.getHighLats());
        spinnerJuristics.setSelectedIndex(preferenceSingleTon.getJuristic());

        // Stored offsets are strings. Integer.parseInt throws NumberFormatException for a
        // non-numeric value, and nothing here catches it, so onCreate would fail.
        p1.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustFajr()));
        p2.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustDuhr()));
        p3.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustAsr()));
        p4.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustMagrib()));
        p5.setQuantity(Integer.parseInt(preferenceSingleTon.getAdjustIshah()));
    }

    @Override
    public void onBackPressed() {
        // Does not call the superclass. The activity just finishes, and edits made since the last
        // save are not written.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {

        }
    }
}
