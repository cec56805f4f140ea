/*
 * Shows a web form on open and lets the user view, reset and email the usage statistics and the
 * log kept in Global. onCreate styles the buttons, hides any action bar and loads the form into
 * the WebView. The send handlers first render Global's HTML into that same WebView and then open
 * an email intent with the files from Global attached. The reset handlers clear Global's data, and
 * the statistics reset redraws the cleared table.
 */
package com.orange.emoplay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;

public class StatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics);

        // getActionBar is the framework action bar; the AppCompat bar is handled separately
        // through getSupportActionBar below.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        TextView textViewPath = (TextView) findViewById(R.id.textViewPath);
        Typeface fontHace = Typeface.createFromAsset(getAssets(), "fonts/AmaticSC-Bold.ttf");

        textViewTitle.setTypeface(fontHace);

        Typeface fontHace2 = Typeface.createFromAsset(getAssets(), "fonts/ShadowsIntoLightTwo-Regular.ttf");
        textViewPath.setTypeface(fontHace2);
        ActionBar actionBar= getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Button b = (Button) findViewById(R.id.button4);
        b.setTypeface(fontHace);
        b = (Button) findViewById(R.id.button8);
        b.setTypeface(fontHace);

        b = (Button) findViewById(R.id.button9);
        b.setTypeface(fontHace);

        b = (Button) findViewById(R.id.button10);
        b.setTypeface(fontHace);

        b = (Button) findViewById(R.id.button11);
        b.setTypeface(fontHace);

        // Called with null because the handler does not use its view, so the form appears without
        // a tap.
        clickLoadForm(null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    public void clickHome(View v) {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickLoadForm(View v){
        WebView webView = (WebView) findViewById(R.id.webView);
        // This setting stays on for the WebView, so the statistics and log HTML loaded later also
        // render with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://docs.google.com/a/company.example/forms/d/e/FORM_ID/viewform");
    }

    public void clickSendStatistics(View v) {
        WebView webView = (WebView) findViewById(R.id.webView);
        String html = Global.getStatisticHtml();
        // Rendered as HTML and encoded as UTF-8 so accented text in the statistics displays
        // correctly. Unlike loadData, this takes "%" and "#" as plain text.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        // WebView loading is asynchronous, so the email chooser can open before the statistics
        // page has finished drawing.
        enviarMailStatistics();
    }

    public void clickSendLog(View v) {
        WebView webView = (WebView) findViewById(R.id.webView);
        String html = Global.getLogHtml();
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        enviarMailLog();
    }
    public void clickResetStatistics(View v) {
        WebView webView = (WebView) findViewById(R.id.webView);
        // Resets first and then renders, so the WebView shows the cleared statistics rather than
        // the old values.
        Global.resetStatistics();
        String html = Global.getStatisticHtml();
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void clickResetLog(View v) {
        // Only the stored log is cleared; the WebView keeps showing whatever it last displayed.
        Global.resetLog();
    }

    /**
     * Sends one attachment through ACTION_SEND. startActivity throws ActivityNotFoundException if
     * no installed app accepts the intent.
     */
    public void enviarMailStatistics() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"contact@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Estadísticas EmoPLAY");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Se adjuntan las estadísticas de la sesión actual.");

        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Global.getUriStatistics());

        startActivity(emailIntent);
    }


    public void enviarMailLog() {
        // Date.toString formats the current time in the device's default time zone.
        String asunto="Log EmoPLAY: "+new Date().toString();
        String cuerpo = "";

        cuerpo+= "\nHola, le adjuntamos los documentos relacionados con la sesion correspondiente al siguiente Centro:\n\n";

        cuerpo += "Plataforma: Android\n";

        String versionName="";
        int versionCode=0;

        // If the lookup fails, versionName stays "" and versionCode stays 0, so the body reads
        // "Versión: (0)".
        try{
            PackageInfo pinfo = getPackageManager().getPackageInfo(this.getPackageName(),0);
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;
        }
        catch (Exception e){}

        cuerpo += "Versión: "+ versionName + "("+ versionCode+")\n\n";

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);

        // These defaults show up in the mail when a setting was never saved: nick "Test", age 0,
        // Global.DEFAULT_TIME and camera 1.
        String nick = sharedPref.getString("nick", "Test");
        int age = sharedPref.getInt("edad", 0);
        int time = sharedPref.getInt("tiempo", Global.DEFAULT_TIME);
        int cam= sharedPref.getInt("cam",1);

        cuerpo+="Settings app:\n";
        cuerpo+="Nick: "+nick+"\n";
        cuerpo+="Age: "+age+"\n";
        cuerpo+="Time: "+time+"\n";
        cuerpo+="Cam: "+cam+"\n";

        cuerpo+="\n";
        cuerpo+="Current Emotions:\n";

        int dificultad;
        int show_contexto;
        String displayName ;
        String context;

        // Each emotion reads the same four keys suffixed with its name. The defaults are
        // Global.EASY, Global.SHOW, "default" and an empty context.
        cuerpo+="Emotion: happy\n";
        dificultad= sharedPref.getInt("dificultad_happy", Global.EASY);
        show_contexto= sharedPref.getInt("show_contexto_happy", Global.SHOW);
        displayName = sharedPref.getString("displayName_happy", "default");
        context = sharedPref.getString("contexto_happy", "");
        cuerpo+="Dificulty: "+dificultad+"\n";
        cuerpo+="Show Image Contexto: "+show_contexto+"\n";
        cuerpo+="Image: "+displayName+"\n";
        cuerpo+="Context: "+context+"\n";

        cuerpo+="Emotion: sad\n";
        dificultad= sharedPref.getInt("dificultad_sad", Global.EASY);
        show_contexto= sharedPref.getInt("show_contexto_sad", Global.SHOW);
        displayName = sharedPref.getString("displayName_sad", "default");
        context = sharedPref.getString("contexto_sad", "");
        cuerpo+="Dificulty: "+dificultad+"\n";
        cuerpo+="Show Image Contexto: "+show_contexto+"\n";
        cuerpo+="Image: "+displayName+"\n";
        cuerpo+="Context: "+context+"\n";

        cuerpo+="Emotion: angry\n";
        dificultad= sharedPref.getInt("dificultad_angry", Global.EASY);
        show_contexto= sharedPref.getInt("show_contexto_angry", Global.SHOW);
        displayName = sharedPref.getString("displayName_angry", "default");
        context = sharedPref.getString("contexto_angry", "");
        cuerpo+="Dificulty: "+dificultad+"\n";
        cuerpo+="Show Image Contexto: "+show_contexto+"\n";
        cuerpo+="Image: "+displayName+"\n";
        cuerpo+="Context: "+context+"\n";

        // ACTION_SEND_MULTIPLE expects EXTRA_STREAM to hold a list of Uris, which allows both
        // files to be attached to one mail.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra( Intent. EXTRA_EMAIL , new String[]{"contact@mail.example"} );
        intent.putExtra( Intent. EXTRA_SUBJECT , asunto );
        intent.putExtra( Intent. EXTRA_TEXT , cuerpo );

        Uri uriLog= Global.getUriLog();
        intent.putExtra( Intent. EXTRA_STREAM , uriLog );

        Uri uriStatistics= Global.getUriStatistics();

        // Attach both the log and the statistics files
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // The log is added first and the statistics second; that list is what the mail app
        // receives under EXTRA_STREAM.
        uris.add(uriLog);
        uris.add(uriStatistics);

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(intent);
    }


}
