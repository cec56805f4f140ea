/*
 * Shows the saved photo and context text for one emotion before play starts, and lets the user go
 * on to the game or move to home, settings, help or back. onCreate reads the "emo" extra and
 * writes a localized label into Global.EMO_SELECTED and into the breadcrumb. If the caller flags a
 * memory problem, it shows a warning dialog. It then loads the context text from the "prefs"
 * SharedPreferences and a JPEG from the Emoplay folder on external storage, and falls back to a
 * bundled drawable when no image decodes. The layout wires up the click handlers, and clickPlay
 * passes emo on to Emoplay3Activity.
 */
package com.orange.emoplay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class PrevSituationEmoPlayActivity extends AppCompatActivity{
    /**
     * Emotion key taken from the launching intent; "happy", "sad" and "angry" are the values the
     * code recognizes. It builds the preference key and the image file name, and it is forwarded
     * to the game screen. It starts as an empty string and stays so when the extra is absent.
     */
    String emo = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prev_situation_emo_play);

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        ImageView imageViewEmo = (ImageView) findViewById(R.id.imageViewEmo);
        WebView  webView = (WebView) findViewById(R.id.webView);
        TextView textViewContexto = (TextView) findViewById(R.id.textViewContexto);

        Typeface fontHace = Typeface.createFromAsset(getAssets(), "fonts/AmaticSC-Bold.ttf");

        Typeface fontHace2 = Typeface.createFromAsset(getAssets(), "fonts/ShadowsIntoLightTwo-Regular.ttf");
        TextView textViewPath = (TextView) findViewById(R.id.textViewPath);
        textViewPath.setTypeface(fontHace2);

        textViewTitle.setTypeface(fontHace);
        textViewContexto.setTypeface(fontHace2);

        Bundle extras = getIntent().getExtras();

        // The extras bundle is used directly, so this screen must be started with an intent that
        // carries extras.
        if(extras.getString("emo")!=null) {
            emo = extras.getString("emo");
            // The three checks are independent, so a value that matches none of them leaves
            // Global.EMO_SELECTED holding whatever it held before.
            if(emo.equalsIgnoreCase("happy")){
                Global.EMO_SELECTED = getString(R.string.msg_happy);
            }
            if(emo.equalsIgnoreCase("angry")){
                Global.EMO_SELECTED = getString(R.string.msg_angry);
            }
            if(emo.equalsIgnoreCase("sad")){
                Global.EMO_SELECTED = getString(R.string.msg_sad);
            }
            // Every "/" in the layout's breadcrumb text becomes "/ label /". For example, "A/B"
            // with the label "Happy" becomes "A/ Happy /B".
            textViewPath.setText(textViewPath.getText().toString().replace("/","/ "+Global.EMO_SELECTED+" /"));
        }

        // getBoolean returns false for a missing key, so the warning appears only when the caller
        // explicitly sets "problemaMemoria".
        if(extras.getBoolean("problemaMemoria")){
            final String sdMsg1= getResources().getString(R.string.msg_memory_1);

            final AlertDialog alert3;

            alert3 = new AlertDialog.Builder(this)
                    .setTitle(
                            getResources().getString(R.string.msg_memory_title))
                    .setMessage(sdMsg1)
                    .setPositiveButton(
                            getResources().getString(R.string.msg_aceptar),
                            new DialogInterface.OnClickListener() {
                                // Empty on purpose: the dialog's default dismissal closes it and
                                // leaves the user on this screen.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })

                    .setNegativeButton(getString(R.string.msg_memory_ignore),new DialogInterface.OnClickListener() {
                        // Ignoring the warning starts the game anyway with ignoreMemoryWarning
                        // set. FLAG_ACTIVITY_CLEAR_TOP reuses an Emoplay3Activity already in the
                        // back stack and removes the screens above it.
                        public void onClick(DialogInterface dialogo1, int id) {
                            Intent intent = new Intent(getApplicationContext(), Emoplay3Activity.class);
                            intent.putExtra("emo",PrevSituationEmoPlayActivity.this.emo);
                            intent.putExtra("ignoreMemoryWarning",true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    })
                    .create();

            // The colors are set in an OnShowListener because AlertDialog creates its buttons only
            // when the dialog is shown, and getButton returns null before that.
            alert3.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    alert3.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
                    alert3.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    alert3.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.rgb(0,150,136));
                }
            });
            alert3.show();

        }

        // emo is assigned only from a non-null extra and starts as "", so this block always runs.
        // With an unrecognized value, the lookups still happen but no title or image branch below
        // matches.
        if(emo!=null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                    "prefs", Context.MODE_PRIVATE);
            // Context text is stored per emotion under "contexto_<emo>". The string "default",
            // compared case-insensitively, means nothing was saved and keeps the layout's own
            // text.
            String contexto = sharedPref.getString("contexto_" + emo, "default");

            if (!contexto.equalsIgnoreCase("default")) {
                textViewContexto.setText(contexto);
            }

            Bitmap bitmap = null;

            // For example, emo "sad" gives Emoplay/emo_situation_sad.jpg under the external
            // storage root.
            String nombreArchivoJPG = "emo_situation_" + emo + ".jpg";

            String path = Environment.getExternalStorageDirectory()
                    .toString();
            File directory = new File(path + "/Emoplay");
            // The mkdirs result is not checked: if the folder or file is missing, file.exists
            // fails and the bundled drawable is used.
            directory.mkdirs();
            File file = new File(directory, nombreArchivoJPG);

            if (file.exists()) {
                String filename = file.getAbsolutePath();

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    // decodeFile returns null for an unreadable file. OutOfMemoryError is an Error
                    // rather than an Exception, so it needs its own catch.
                    bitmap = BitmapFactory.decodeFile(filename, options);
                } catch (OutOfMemoryError oome) {
                    StringWriter errors = new StringWriter();
                    oome.printStackTrace(new PrintWriter(errors));
                    Global.addLog("Exception  getting image sample1 (from prevsituation): "+errors.toString());
                    // Retry at half resolution
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 keeps every second pixel in each dimension; a
                        // 4000x3000 photo decodes as 2000x1500, about a quarter of the memory. If
                        // this also fails, bitmap stays null and the drawable is shown.
                        options.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeFile(filename, options);
                    } catch (Exception | OutOfMemoryError except) {
                        StringWriter errors1 = new StringWriter();
                        except.printStackTrace(new PrintWriter(errors1));
                        Global.addLog("Exception  getting image sample2 (from prevsituation): "+errors1.toString());
                    }
                }
            }

            // For each emotion, the decoded photo is shown when one loaded; otherwise the bundled
            // picture for that emotion is used.
            if (emo.equalsIgnoreCase("happy")) {
                textViewTitle.setText(getResources().getText(R.string.msg_happy));
                if(bitmap == null) {
                    imageViewEmo.setImageResource(R.drawable.alegria_real);
                }
                else{
                    imageViewEmo.setImageBitmap(bitmap);
                }
            }
            if (emo.equalsIgnoreCase("sad")) {
                textViewTitle.setText(getResources().getText(R.string.msg_sad));
                if(bitmap == null) {
                    imageViewEmo.setImageResource(R.drawable.tristeza_real);
                }
                else{
                    imageViewEmo.setImageBitmap(bitmap);
                }
            }
            if (emo.equalsIgnoreCase("angry")) {
                textViewTitle.setText(getResources().getText(R.string.msg_angry));
                if(bitmap == null) {
                    imageViewEmo.setImageResource(R.drawable.enfado_real);
                }
                else{
                    imageViewEmo.setImageBitmap(bitmap);
                }
            }
        }

        ActionBar actionBar= getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    public void clickPlay(View v) {
        Intent intent = new Intent(this, Emoplay3Activity.class);
        // Forwards the current emotion. CLEAR_TOP brings an existing game screen forward instead
        // of stacking a new one.
        intent.putExtra("emo",emo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void clickHome(View v) {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void clickSettings(View v) {
        Intent intent = new Intent(this, SettingsSelector.class);
        // The flag is a String "true", not a boolean, so the receiver has to read it with
        // getString.
        intent.putExtra("esConfiguracion","true");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void clickHelp(View v) {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    public void clickBack(View v) {
        // Closes this screen and returns to whichever screen launched it.
        finish();
    }
}
