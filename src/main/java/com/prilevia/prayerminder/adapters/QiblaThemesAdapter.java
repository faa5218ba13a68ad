/*
 * Shows a list of CompassThemes as rows of the single_theme layout, loading each theme's image
 * with Picasso. Each row's Apply button does several things: it loads that theme's image into the
 * compass ImageView given by the caller, stores the theme ID through SharedPreferenceSingleTon,
 * shows a toast and logs Flurry events. The view holder is an inner class, so it reads the
 * adapter's mContext when it sets up the preference singleton.
 */
package com.prilevia.prayerminder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.models.CompassThemes;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class QiblaThemesAdapter extends RecyclerView.Adapter<QiblaThemesAdapter.MyViewHolder> {


    private List<CompassThemes> themes = new ArrayList<>();
    Context mContext;
    ImageView compass;

    /**
     * The list is kept by reference. getItemCount and every bind read it directly, so it must not
     * be null.
     */
    public QiblaThemesAdapter(List<CompassThemes> themes, Context mContext, ImageView compass) {
        this.themes = themes;
        this.mContext = mContext;
        this.compass = compass;

    }

    @Override
    public QiblaThemesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_theme, parent, false);
        return new QiblaThemesAdapter.MyViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final QiblaThemesAdapter.MyViewHolder holder, final int position) {


        Picasso.with(mContext).load(themes.get(position).getTheme()).into(holder.image);

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The listener captures the position passed to this bind, so Apply acts on whichever theme
        // sat at that index when the row was bound.
        holder.apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FlurryAgent.logEvent("Compass Theme :"+themes.get(position).getThemeID());
                // The caller's compass view changes at once, before the chosen ID is stored below.
                // The dialog holding this list stays open.
                Picasso.with(mContext).load(themes.get(position).getTheme()).into(compass);
                holder.preferenceSingleTon.setTheme(themes.get(position).getThemeID());
                Toast.makeText(mContext, "Applied Theme", Toast.LENGTH_SHORT).show();
                FlurryAgent.logEvent("Compass Theme Applied");
            }
        });

    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        ImageView image;
        Button apply;
        LinearLayout item;
        SharedPreferenceSingleTon preferenceSingleTon;
        /**
         * initialize runs with the adapter's mContext each time a holder is created. The
         * constructor sets that context before any rows exist.
         */
        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            image =  itemView.findViewById(R.id.image);
            apply =  itemView.findViewById(R.id.apply);
            item =  itemView.findViewById(R.id.item);
            preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
            preferenceSingleTon.initialize(mContext);
        }
    }
}
