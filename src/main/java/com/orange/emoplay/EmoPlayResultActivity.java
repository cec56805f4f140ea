/*
 * Shows the end of a play session from the intent extras and from state kept in Global. The title
 * comes from Global.EMO_SELECTED rather than the "emo" extra, and the frame is shown only when
 * Global.currentImage is set. The message depends on the "result" extra alone, plus "no_face" in
 * the timeout case. clickAgain starts a new session for the same emotion and closes this screen;
 * clickHome brings the HomeActivity forward and clears the screens above it.
 */
package com.orange.emoplay;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * End of a session: the last frame (Global.currentImage), the emotion and the outcome given by
 * the extras "result" and "no_face".
 */
public class EmoPlayResultActivity extends AppCompatActivity {
    /**
     * Kept only so that clickAgain can start the next session with the same emotion.
     */
    String emo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emo_play_result);

        Bundle extras = getIntent().getExtras();
        // Assumes the intent carries extras; getExtras returns null when it has none.
        emo = extras.getString("emo");
        String resultado = extras.getString("result", "");

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AmaticSC-Bold.ttf"));
        textViewTitle.setText(Global.EMO_SELECTED);

        if (Global.currentImage != null) {
            ((ImageView) findViewById(R.id.imageViewResult)).setImageBitmap(Global.currentImage);
        }

        String mensaje;
        // The order of checks decides the case: "happy_skipped_100.00_" counts as skipped, only
        // the exact text "timeout" counts as time up, and anything else, such as "happy-94.12" or
        // a missing result, counts as reached.
        if (resultado.contains("_skipped_")) {
            mensaje = getString(R.string.msg_result_skipped);
        } else if (resultado.equals("timeout")) {
            mensaje = getString(R.string.msg_result_timeout);
            if (extras.getBoolean("no_face")) mensaje += " " + getString(R.string.msg_result_no_face);
        } else {
            mensaje = getString(R.string.msg_result_reached);
        }
        ((TextView) findViewById(R.id.textViewResult)).setText(mensaje);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void clickAgain(View v) {
        Intent intent = new Intent(this, Emoplay3Activity.class);
        intent.putExtra("emo", emo);
        startActivity(intent);
        // Finishing means that Back from the new session does not return to this result.
        finish();
    }

    public void clickHome(View v) {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
