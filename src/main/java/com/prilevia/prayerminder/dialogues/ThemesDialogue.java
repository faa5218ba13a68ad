/*
 * Opens a full-screen, cancelable dialog from dialogue_themes holding a horizontal RecyclerView of
 * the themes returned by AppUtil.getThemes. The caller's compass ImageView is passed through to
 * QiblaThemesAdapter, so pressing Apply on a row restyles the compass while the dialog stays open.
 * OK only dismisses the dialog. Each showDialog call builds a new dialog and adapter, replacing
 * the stored fields.
 */
package com.prilevia.prayerminder.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.adapters.QiblaThemesAdapter;
import com.prilevia.prayerminder.models.CompassThemes;
import com.prilevia.prayerminder.utils.AppUtil;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class ThemesDialogue {

    Context mContext;
    Button ok, cancel;
   TextView mTitle,mInfo;
   QiblaThemesAdapter adapter;
    RecyclerView themesRecycler;

    public void showDialog(final Context mcontext , final ImageView compass) {

        mContext = mcontext;

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_themes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // The window is stretched to fill the screen, in the same way as the high-alert dialog.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // The dialog is cancelable, so back and outside touches close it just as OK does.
        dialog.setCancelable(true);


        themesRecycler = dialog.findViewById(R.id.themesRecycler);

        // Rows run left to right in their natural order, not reversed.
        final LinearLayoutManager themesLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        themesRecycler.setLayoutManager(themesLayoutManager);
        themesRecycler.setItemAnimator(new DefaultItemAnimator());
        List<CompassThemes> themes = AppUtil.getThemes();
        // The compass reference lets Apply change the visible compass directly. The dialog does
        // not apply anything itself.
        adapter = new QiblaThemesAdapter(themes,  mcontext, compass);
        themesRecycler.setAdapter(adapter);

       ok = dialog.findViewById(R.id.ok);

        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


            }
        });
        // This event is logged after the dialog is shown, once per call.
        FlurryAgent.logEvent("Compass Themes Dialogue");
    }





}
