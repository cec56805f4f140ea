/*
 * Lets the user pick one of three emotions, each button passing a fixed key, "happy", "sad" or
 * "angry", to abrir. abrir reads the "esConfiguracion" flag at the moment of the click: only the
 * exact string "true" leads to that emotion's settings, and a missing flag or any other value
 * leads to the pre-play screen. Home brings the HomeActivity forward and clears the screens above
 * it, while Back only closes this screen.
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
 * Choice of emotion. With the extra "esConfiguracion" "true" a choice opens that emotion's
 * settings, otherwise the pre-play screen.
 */
public class EmoSelectorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emo_selector);

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AmaticSC-Bold.ttf"));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void abrir(String emo) {
        // Calling equals on the literal gives false instead of throwing when the extra is missing.
        boolean esConfiguracion = "true".equals(getIntent().getStringExtra("esConfiguracion"));
        Intent intent = new Intent(this, esConfiguracion ? EmoSettingsActivity.class : PrevSituationEmoPlayActivity.class);
        intent.putExtra("emo", emo);
        // The selector stays open, so Back from the next screen returns here.
        startActivity(intent);
    }

    public void clickEmo1(View v) {
        abrir("happy");
    }

    public void clickEmo2(View v) {
        abrir("sad");
    }

    public void clickEmo3(View v) {
        abrir("angry");
    }

    public void clickHome(View v) {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void clickBack(View v) {
        finish();
    }
}
