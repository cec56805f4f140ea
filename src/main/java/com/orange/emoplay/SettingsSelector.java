/*
 * A settings menu screen. It applies the bundled Amatic font to its title, its two option labels
 * and its cancel button. It then routes the user to either the emotion settings or the app-wide
 * settings, with click handlers bound from the layout.
 */
package com.orange.emoplay;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SettingsSelector extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_selector);

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        Typeface fontHace = Typeface.createFromAsset(getAssets(), "fonts/AmaticSC-Bold.ttf");

        textViewTitle.setTypeface(fontHace);

        TextView textViewAvatares = (TextView) findViewById(R.id.textViewEmo1);
        TextView textViewPersonaReal = (TextView) findViewById(R.id.textViewEmo2);

        textViewAvatares.setTypeface(fontHace);
        textViewPersonaReal.setTypeface(fontHace);

        Button b = (Button) findViewById(R.id.buttonCancel);
        b.setTypeface(fontHace);


        ActionBar actionBar= getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void clickCancelar(View v) {
        // Cancel just closes the menu and returns to the screen that opened it.
        finish();
    }

    public void clickEmo(View v) {
        Intent intent = new Intent(this, EmoSelectorActivity.class);
        // The mode flag is sent as the String "true", so EmoSelectorActivity must read it with
        // getString, not getBoolean.
        intent.putExtra("esConfiguracion","true");
        startActivity(intent);
    }

    public void clickApp(View v) {
        // No extras are passed; the app settings screen opens in its default state.
        Intent intent = new Intent(this, EmoSettingsAppActivity.class);

        startActivity(intent);
    }

}
