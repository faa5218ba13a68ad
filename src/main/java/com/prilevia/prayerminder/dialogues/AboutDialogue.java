/*
 * Builds a borderless dialog on each call to showDialog. The title is the app name followed by the
 * installed version name. The method shows the dialog, logs an analytics event and wires OK to
 * dismiss it.
 */
package com.prilevia.prayerminder.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prilevia.prayerminder.R;
import com.flurry.android.FlurryAgent;

/**
 * Says what the app is, with its name and version. OK closes it.
 */
public class AboutDialogue {

    Context mContext;
    Button ok;
    TextView mTitle;

    public void showDialog(final Context mcontext) {

        mContext = mcontext;

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_about);
        // The transparent window background lets the layout's own shape show in place of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        dialog.setCancelable(true);

        mTitle = dialog.findViewById(R.id.title);
        ok = dialog.findViewById(R.id.ok);

        // If the package lookup fails, version stays empty and the title becomes the app name with
        // a trailing space.
        String version = "";
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        mTitle.setText(mContext.getString(R.string.app_name) + " " + version);

        dialog.show();
        FlurryAgent.logEvent("About Dialogue");

        // The listener is attached after show, and because the dialog is cancelable the back key
        // also closes it.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


}
