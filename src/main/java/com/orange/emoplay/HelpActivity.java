/*
 * Shows the help layout with the title font and the action bar hidden; Back closes only this
 * screen.
 */
package com.orange.emoplay;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * How a session is played; opened from the pre-play screen.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        // The font is loaded from the assets each time the screen is created.
        textViewTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AmaticSC-Bold.ttf"));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void clickBack(View v) {
        finish();
    }
}
