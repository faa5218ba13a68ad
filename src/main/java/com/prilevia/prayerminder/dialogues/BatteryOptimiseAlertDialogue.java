/*
 * Builds a new non-cancelable, two-button dialog over a PrayerTimes screen on each call to
 * showDialog, so the fields hold the views of the latest one. Each button logs its own analytics
 * event and dismisses the dialog. OK then fires the system intent that asks to exempt the package
 * named in a package: URI.
 */
package com.prilevia.prayerminder.dialogues;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.activities.PrayerTimes;
import com.flurry.android.FlurryAgent;

/**
 * Warns that battery optimisation can hold back prayer alerts. OK takes the user to the system's
 * exemption for this app, and Cancel only closes.
 */
public class BatteryOptimiseAlertDialogue {

    PrayerTimes mContext;
    Button ok, cancel;

    public void showDialog(final PrayerTimes mcontext) {

        mContext = mcontext;

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_battery);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        // Not cancelable, so the back key cannot close it; the user has to pick one of the two
        // buttons.
        dialog.setCancelable(false);

        ok = dialog.findViewById(R.id.ok);
        cancel = dialog.findViewById(R.id.cancel);

        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Battery Optimization Exemption Asked");
                // The dialog is dismissed before the settings screen starts, so it is gone
                // whatever happens to the intent.
                dialog.dismiss();
                // Any exception from a device without this settings screen is ignored.
                try {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The data URI names this package, for example
                    // package:com.prilevia.prayerminder, so the system asks about this app alone.
                    intent.setData(Uri.parse("package:" + mcontext.getPackageName()));
                    mcontext.startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Battery Optimization Exemption Declined");
                dialog.dismiss();
            }
        });
    }


}
