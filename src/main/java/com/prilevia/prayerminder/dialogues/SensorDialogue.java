/*
 * Shows a non-cancelable notice from dialogue_levelup and logs a Flurry event just after showing
 * it. OK dismisses the notice and stores setWindowinDialogueSensor(0) through the preference
 * singleton. It then finishes the calling activity, so mcontext must be an Activity.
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
import android.widget.TextView;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.flurry.android.FlurryAgent;

public class SensorDialogue {

    Context mContext;
    Button ok, cancel;
   TextView mTitle,mInfo;

    public void showDialog(final Context mcontext ) {

        mContext = mcontext;

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_levelup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        dialog.setCancelable(false);
       ok = dialog.findViewById(R.id.ok);

        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The cast happens only on click, so a context that is not an Activity fails here
                // with ClassCastException.
                Activity mactivity = (Activity) mcontext;
                SharedPreferenceSingleTon preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
                preferenceSingleTon.initialize(mcontext);

                // The preference is written before finish, so it is stored even if finishing
                // throws.
                preferenceSingleTon.setWindowinDialogueSensor(0);
                try {
                    mactivity.finish();
                }catch (Exception e){

                }
            }
        });
        // This event is logged once per showDialog call, right after the notice appears and before
        // any click.
        FlurryAgent.logEvent("No Magnetic Sensor Found");
    }


}
