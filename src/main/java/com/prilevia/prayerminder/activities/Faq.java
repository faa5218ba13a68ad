/*
 * Displays a fixed help screen built entirely from its layout; the only code logs one analytics
 * event each time the screen is created and wires the back arrow to finish the activity.
 */
package com.prilevia.prayerminder.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilevia.prayerminder.R;
import com.flurry.android.FlurryAgent;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Questions and answers about what the app does. The back arrow closes it.
 */
public class Faq extends AppCompatActivity {

    ImageView back;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes the views inflated in onCreate go through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        FlurryAgent.logEvent("FAQ Page");

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
