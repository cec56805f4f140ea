/*
 * Starts the app's three branches: Play opens the emotion selector in play mode, while Settings
 * and Statistics open their screens directly. The screen stays under every screen it starts, so
 * the FLAG_ACTIVITY_CLEAR_TOP used elsewhere brings this same instance back.
 */
package com.orange.emoplay;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen: play, settings and statistics. Every clickHome returns here.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AmaticSC-Bold.ttf"));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void clickPlay(View v) {
        Intent intent = new Intent(this, EmoSelectorActivity.class);
        // Set to "false" explicitly, although the selector treats a missing flag the same way.
        intent.putExtra("esConfiguracion", "false");
        startActivity(intent);
    }

    public void clickSettings(View v) {
        startActivity(new Intent(this, SettingsSelector.class));
    }

    public void clickStatistics(View v) {
        startActivity(new Intent(this, StatisticsActivity.class));
    }
}
