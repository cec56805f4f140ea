package com.orange.emoplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Camera check: the camera preview and an arrow. Each tap on the arrow turns prefs "giro" to the
 * next of 0, 1, 2, 3 (after 3 comes 0); the arrow turns as in the app settings.
 */
public class CheckCameraActivity extends AppCompatActivity {

    /**
     * Arrow rotation for "giro" 0..3, as EmoSettingsAppActivity.actualizaArrow sets it.
     */
    private static final float[] ROTACION_FLECHA = {0, -90, -180, 90};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_camera);

        if (null == savedInstanceState) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, Camera2BasicFragment.newInstance())
                    .commit();
        }
        findViewById(R.id.imageButtonArrow).setRotation(ROTACION_FLECHA[preferencias().getInt("giro", 0)]);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private SharedPreferences preferencias() {
        return getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public void clickArrow(View v) {
        int giro = (preferencias().getInt("giro", 0) + 1) % 4;
        preferencias().edit().putInt("giro", giro).apply();
        findViewById(R.id.imageButtonArrow).setRotation(ROTACION_FLECHA[giro]);
    }

    public void clickBack(View v) {
        finish();
    }
}
