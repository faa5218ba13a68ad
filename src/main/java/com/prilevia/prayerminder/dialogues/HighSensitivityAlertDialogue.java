/*
 * Shows a full-screen, non-cancelable dialog from dialogue_highalert and logs a Flurry event as
 * soon as it appears. The OK button is the only way out, and it rechecks getIntensity on the
 * preference singleton each time. While the value equals 1, the dialog stays up and a "High
 * Intensity" toast appears. Otherwise setWindowinDialogue(0) is stored and the dialog closes.
 */
package com.prilevia.prayerminder.dialogues;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.flurry.android.FlurryAgent;

public class HighSensitivityAlertDialogue {

    Context mContext;
    Button ok;

    public void showDialog(final Context mcontext) {

        mContext = mcontext;

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_highalert);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        // Back and outside touches don't close the dialog, so the intensity check below decides
        // when it goes away.
        dialog.setCancelable(false);
        ok = dialog.findViewById(R.id.ok);

        dialog.show();
        FlurryAgent.logEvent("High Magnetic Feild Detected");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               SharedPreferenceSingleTon preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
               // mcontext must be an Activity, or this cast throws ClassCastException when OK is
               // pressed.
               preferenceSingleTon.initialize((Activity)mcontext);

                // The value is read fresh on every click, so pressing OK again after the intensity
                // changes can close the dialog.
                if(preferenceSingleTon.getIntensity() ==1){
                    Toast.makeText(mcontext, "High Intensity", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    preferenceSingleTon.setWindowinDialogue(0);
                    dialog.dismiss();
                }


            }
        });
    }


}
