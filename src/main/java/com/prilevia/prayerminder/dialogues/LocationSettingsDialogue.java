/*
 * Shows a non-cancelable dialog from dialogue_locationsettings for QiblaActivity. An
 * isDialogVisible flag means that a second showDialog call on the same instance does nothing while
 * the dialog is up. OK hands the exception back to the activity's showLocationSettingsDialogue and
 * then closes. Cancel closes the dialog and finishes the activity. Both buttons clear the flag.
 */
package com.prilevia.prayerminder.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.activities.QiblaActivity;

public class LocationSettingsDialogue {

    Context mContext;
    Button ok, cancel;
   TextView mTitle,mInfo;

 boolean isDialogVisible =  false;

    public void showDialog(final QiblaActivity mcontext, final Exception e) {

        // The guard is per instance, so only calls on this same object are skipped.
        if(isDialogVisible){
            return;
        }



        mContext = mcontext;

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_locationsettings);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        dialog.setCancelable(false);

        ok = dialog.findViewById(R.id.ok);
        cancel = dialog.findViewById(R.id.cancel);


        isDialogVisible =  true;
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before the callback runs. A showDialog call on this instance
                // made from inside showLocationSettingsDialogue is therefore not skipped.
                isDialogVisible = false;
                mcontext.showLocationSettingsDialogue(mcontext, e);
                dialog.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDialogVisible = false;
                dialog.dismiss();
                // Any exception from finish is swallowed, so the cancel path ends quietly after
                // the dialog is dismissed.
                try {
                    mcontext.finish();
                }catch (Exception f){

                }

            }
        });
    }


}
