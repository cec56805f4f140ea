/*
 * Settings screen that loads the "prefs" SharedPreferences into its widgets, lets the user change
 * them and writes them back. onCreate seeds defaults on first run, then fills the nick, age
 * spinner, time value, mirror checkbox, camera spinner, mute icon and animation switch. The plus
 * and minus buttons keep the field tiempoTemp and the time TextView in step. Saving always starts
 * in clickSaveSettings and ends in guardar, which reads the widgets again, writes every key and
 * returns to the home screen. The mute and show_results toggles write their preference at once,
 * apart from saving, and the arrow rotation is read from "giro" again on every resume.
 */
package com.orange.emoplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class EmoSettingsAppActivity extends AppCompatActivity {

    //Variables a nivel de activity -----------------------------------------------------------------------------------------------
    String emo = "";
    /**
     * Working copy of the time setting, shared by the plus and minus buttons and both save
     * methods. It starts at Global.DEFAULT_TIME (10) and is replaced by the stored value in
     * onCreate.
     */
    int tiempoTemp = Global.DEFAULT_TIME;
    /**
     * Taps on the camera label. It is only ever incremented, so from the fifth tap on every tap
     * sets show_results to true. It lives only as long as this activity instance.
     */
    int clicksCamara = 0;

    //onCreate ---------------------------------------------------------------------------------------------------------------------
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emo_settings_app2);

        String fuente1 = "AmaticSC-Bold";
        String fuente3 = "ShadowsIntoLightTwo-Regular";

        // createFromAsset throws if the font file is not under assets/fonts with exactly this
        // name.
        Typeface types1 = Typeface.createFromAsset(getAssets(), "fonts/" + fuente1 + ".ttf");
        Typeface types3 = Typeface.createFromAsset(getAssets(), "fonts/" + fuente3 + ".ttf");

        final Context contexto2 = getApplicationContext();

        //Recuperamos los preferences
        SharedPreferences sharedpreferences;
        // Every method in this class opens the same "prefs" file through the application context.
        sharedpreferences = contexto2.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        //Si nunca hemos instalado la aplicación creamos preferences con valores por defecto-----------------------------------------------------------------
        if (!sharedpreferences.contains("tiempo")) {
            SharedPreferences.Editor saved = sharedpreferences.edit();
            saved.putInt("tiempo", Global.DEFAULT_TIME);
            saved.putInt("cam", 0);
            saved.putBoolean("mirror", true);
            saved.apply();
        }

        // Only depends on the "giro" key and the arrow button, so it can run before the other
        // values are read.
        actualizaArrow();

        tiempoTemp = sharedpreferences.getInt("tiempo", Global.DEFAULT_TIME);
        int currentCam = sharedpreferences.getInt("cam", 1);
        boolean currentMirror = sharedpreferences.getBoolean("mirror", false);
        // 0 means no age stored: both save paths only ever write an age above 0.
        int edad = sharedpreferences.getInt("edad", 0);

        TextView Titulo = (TextView) findViewById(R.id.textViewTitle);
        TextView EdadTV = (TextView) findViewById(R.id.textViewEdadTitle);
        TextView TiempoTV = (TextView) findViewById(R.id.textViewTiempo);
        TextView NickTV = (TextView) findViewById(R.id.textViewNickTitle);
        TextView CamaraTV = (TextView) findViewById(R.id.textViewCamara);
        TextView AnimacionTV = (TextView) findViewById(R.id.textViewMostrarAnimacion);
        TextView CamaraRotationTV = (TextView) findViewById(R.id.textViewCamaraRotation);
        TextView SonidoTV = (TextView) findViewById(R.id.textViewSonido);
        TextView Path = (TextView) findViewById(R.id.textViewPath);

        Titulo.setTypeface(types1);
        EdadTV.setTypeface(types3);
        TiempoTV.setTypeface(types3);
        NickTV.setTypeface(types3);
        CamaraTV.setTypeface(types3);
        AnimacionTV.setTypeface(types3);
        // Only these two lookups are null-checked. Every other view must exist in the layout, or
        // setTypeface throws NullPointerException.
        if (null != CamaraRotationTV) CamaraRotationTV.setTypeface(types3);
        if (null != SonidoTV) SonidoTV.setTypeface(types3);

        String version = "";

        // If the package lookup fails, the exception is swallowed and the label shows only "v".
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e){
        }

        Path.setText("EmoPLAY "+"v"+version);
        Path.setTypeface(types3);

        EditText EditTextNick = (EditText) findViewById(R.id.editTextNick);
        Spinner Edad = (Spinner) findViewById(R.id.spinner);

        EditText TiempoET = (EditText) findViewById(R.id.editTextTiempo);
        TextView TiempoTV2 = (TextView) findViewById(R.id.textViewTiempoValue);
        TiempoTV2.setTypeface(types3);
        TiempoET.setTypeface(types3);

        EditTextNick.setText(sharedpreferences.getString("nick", ""));
        EditTextNick.setTypeface(types3);

        Button save = (Button) findViewById(R.id.buttonSave);
        save.setTypeface(types1);

        //Cargamos el edit con el valor de las preferences
        if (edad > 0) {
            // Each spinner item is parsed as an int. Non-numeric rows throw and are skipped, and
            // the last matching row wins. Example: edad 7 with items "-", "6", "7" skips "-" and
            // selects index 2.
            SpinnerAdapter adapter = Edad.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                try {
                    int edad2 = Integer.parseInt((String) adapter.getItem(i));
                    if (edad == edad2) {
                        Edad.setSelection(i);
                    }
                } catch (Exception e) {
                }
            }
        }

        // Both views get the value, but the save methods parse only the TextView, which the plus
        // and minus buttons update.
        TiempoET.setText("" + tiempoTemp);
        TiempoTV2.setText(""+tiempoTemp); //le pasamos el valor leido de las preferencias

        // Mirror de la camara
        CheckBox camMirror = (CheckBox) findViewById(R.id.checkBoxCamMirror);
        camMirror.setChecked(currentMirror);

        // Combo que muestra la seleccion de camara
        int numberOfCameras = Camera.getNumberOfCameras();
        Spinner camSpinner = (Spinner)findViewById(R.id.spinnerCam);
        ArrayList<String> names = new ArrayList<String>();

        int curSelect = 0;

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                String msgCamaraFrontal = getResources().getString(R.string.msg_camara_frontal)+" "+i;
                names.add(msgCamaraFrontal);
            } else {
                String msgCamaraTrasera = getResources().getString(R.string.msg_camara_trasera)+" "+i;
                names.add(msgCamaraTrasera);
            }
            // If the stored camera id is out of range, curSelect stays 0. Example: a stored cam of
            // 3 on a two-camera device selects the first entry.
            if (currentCam == i) {
                curSelect = i;
            }
        }
        // ArrayAdapter reports each item's position as its id, so getSelectedItemId in the save
        // methods stores the camera index.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                names);
        camSpinner.setAdapter(adapter);
        camSpinner.setSelection(curSelect);

        boolean muted = sharedpreferences.getBoolean("mute", false);
        ImageButton ms = (ImageButton) findViewById(R.id.imageButtonAltavoz);
        if (!muted) {
            ms.setImageResource(R.drawable.altavoz);
        } else {
            ms.setImageResource(R.drawable.altavoz_mute);
        }

        // The animation flag is stored as an int, Global.SHOW or Global.NO_SHOW, not as a boolean.
        int show_animation = sharedpreferences.getInt("show_animation", Global.SHOW);
        Switch switchAnimacion = (Switch) findViewById(R.id.switchAnimacion);
        if (show_animation == Global.SHOW) {
            switchAnimacion.setChecked(true);
        } else {
            switchAnimacion.setChecked(false);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) actionBar.hide();

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // These early returns are safe because hiding the keyboard is the last step of
            // onCreate.
            if (null == this.getCurrentFocus()) return;
            if (null == this.getCurrentFocus().getWindowToken()) return;
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }else{
            imm.hideSoftInputFromWindow(EditTextNick.getWindowToken(), 0);
        }
        //-------------------------------------------------------------------------------------------------------------------------------------------
    }

    //onPostCreate ---------------------------------------------------------------------------------------------------------------------------------
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
    }

    //Realiza un clickHome ----------------------------------------------------------------------------------------------------------------------
    public void clickHome(View view)
    {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing HomeActivity in the
        // task, this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void clickBack(View view) {
        finish();
    }

    //Guarda los parametros (en realidad es el guardar definitivo despues de haber comprobado que todos los parametros son correctos).
    public void guardar()
    {
        // Final save, reached directly or from the warning dialog. It rewrites every setting,
        // except an age whose selected row is not a number, and then shows the confirmation
        // dialog.
        Context contexto = getApplicationContext();

        SharedPreferences sharedpreferences = contexto.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor saved = sharedpreferences.edit();

        EditText EditTextNick = (EditText) findViewById(R.id.editTextNick);
        Spinner Edad = (Spinner) findViewById(R.id.spinner);
        Spinner CamaraSpinner = (Spinner) findViewById(R.id.spinnerCam);
        CheckBox camMirror = (CheckBox) findViewById(R.id.checkBoxCamMirror);

        EditText TiempoET = (EditText) findViewById(R.id.editTextTiempo);
        TextView TiempoTV = (TextView) findViewById(R.id.textViewTiempoValue);

        //-------------- Comprobamos el tiempo
        int tiempo_seleccionado = Global.DEFAULT_TIME;
        // The time comes from the label that the plus and minus buttons set. Unparseable text
        // falls back to 10, and both views are then reset to the value used.
        try {
            tiempo_seleccionado = Integer.parseInt(TiempoTV.getText().toString());
            tiempoTemp = tiempo_seleccionado;
        } catch (Exception e) {
            tiempo_seleccionado = Global.DEFAULT_TIME;
            tiempoTemp = tiempo_seleccionado;
        }

        //Dejamos el edit con el valor en curso en caso que se haya introducido manualmente un valor erroneo
        TiempoET.setText(""+tiempoTemp);
        TiempoTV.setText(""+tiempoTemp);
        //------------------------------------

        String edad_seleccionada = "";
        // A non-numeric selected row leaves edad at 0, so the stored age is not changed.
        edad_seleccionada = Edad.getSelectedItem().toString();
        int edad = 0;
        try {
            edad = Integer.parseInt(edad_seleccionada);
        } catch (Exception e) {
        }

        saved.putString("nick", EditTextNick.getText().toString());
        saved.putInt("tiempo", tiempoTemp);
        if (edad > 0) //Solo lo escribo si es mayor que 0
            saved.putInt("edad", edad);
        // The cast is safe for this adapter, because item ids are positions from 0 up to the
        // camera count.
        saved.putInt("cam", (int)CamaraSpinner.getSelectedItemId());
        saved.putBoolean("mirror", camMirror.isChecked());


        Switch switchAnimacion = (Switch) findViewById(R.id.switchAnimacion);

        if( switchAnimacion.isChecked() )
            saved.putInt("show_animation", Global.SHOW);
        else  saved.putInt("show_animation", Global.NO_SHOW);

        // apply() updates memory at once and writes to disk in the background, so screens started
        // next read the new values.
        saved.apply();

        try {
            // The settings are already applied before this point. Any exception while building or
            // showing the confirmation is swallowed.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.msg_config_right))
                    .setMessage(getResources().getString(R.string.msg_config_right))
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // finish() runs before the home screen starts, so pressing
                                    // back from home does not return to this screen.
                                    finish();//finalizo la activity
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }).show();
        } catch (Exception e){
        }

        // Recorded through Global.addLog in the log file on external storage. The mirror and
        // animation values are not part of this line.
        String logmsg = "nick="+EditTextNick.getText().toString()+" edad="+edad+" time="+tiempoTemp
                        +" cam="+(int)CamaraSpinner.getSelectedItemId();
        Global.addLog("Saved app general settings: "+logmsg);
    }//Fin guardar -------------------------------------------------------------------------------------------------------------------------------------------------


    /**
     * Validates the input before saving. A "Test" nick or no age shows a warning dialog whose
     * button calls guardar(). An unreadable time returns without saving. Otherwise the values are
     * written and guardar() runs.
     */
    public void clickSaveSettings(View view)
    {
        Context contexto = getApplicationContext();

        SharedPreferences sharedpreferences = contexto.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor saved = sharedpreferences.edit();

        EditText EditTextNick = (EditText) findViewById(R.id.editTextNick);
        Spinner Edad = (Spinner) findViewById(R.id.spinner);
        Spinner CamaraSpinner = (Spinner) findViewById(R.id.spinnerCam);
        CheckBox camMirror = (CheckBox) findViewById(R.id.checkBoxCamMirror);

        EditText TiempoET = (EditText) findViewById(R.id.editTextTiempo);
        TextView TiempoTV = (TextView) findViewById(R.id.textViewTiempoValue);

        //-------------- Comprobamos si hay nick
        String mensajeInicio = "";
        String mensajeFinal = "";
        // An empty nick is replaced with "Test", which then matches the warning check below. An
        // empty nick therefore always leads to the warning dialog.
        if (EditTextNick.getText().toString().equalsIgnoreCase("")) {
            EditTextNick.setText("Test");
        }

        if (EditTextNick.getText().toString().equalsIgnoreCase("Test")) {
            mensajeInicio = getResources().getString(R.string.msg_warning_nick_text1);
            mensajeFinal = getResources().getString(R.string.msg_warning_nick_text2);
        }

        //-------------- Comprobamos el tiempo
        try {
            // On a parse failure the method returns before any dialog or write. Nothing is saved
            // and tiempoTemp is left at 10.
            tiempoTemp = Integer.parseInt(TiempoTV.getText().toString());
        } catch (Exception e) {
            tiempoTemp = Global.DEFAULT_TIME;
            mensajeFinal = mensajeFinal + "\n" + getResources().getString(R.string.msg_warning_time);
            return;
        }

        //Dejamos el edit con el valor en curso en caso que se haya introducido manualmente un valor erroneo
        TiempoET.setText(""+tiempoTemp);

        //------------------------------------

        String edad_seleccionada = "";
        edad_seleccionada = Edad.getSelectedItem().toString();

        int edad = 0;
        try {
            edad = Integer.parseInt(edad_seleccionada);
        } catch (Exception e) {
            // Each warning part is appended after a newline. With a "Test" nick and a non-numeric
            // age, the title holds both texts.
            mensajeInicio = mensajeInicio + "\n" + getResources().getString(R.string.msg_warning_age_text1);
            mensajeFinal = mensajeFinal + "\n" + getResources().getString(R.string.msg_warning_age_text2);
        }

        // Captured after the age check, so ok_mensaje is false on a nick or an age warning.
        boolean ok_mensaje = mensajeInicio.equalsIgnoreCase("");

        // The dialog appears when the nick or the age warning was raised.
        if (!ok_mensaje && (!mensajeInicio.equalsIgnoreCase("") || !mensajeFinal.equalsIgnoreCase(""))) {
            // The title is mensajeInicio and the message is mensajeFinal. Only the OK button calls
            // guardar, which reads the widgets again. Dismissing the dialog any other way writes
            // nothing.
            new AlertDialog.Builder(this)
                    .setTitle(mensajeInicio)
                    .setMessage(mensajeFinal)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    guardar();
                                }
                            }).show();

        } else { //Si todo correcto guarda los parametros
            // These writes come before guardar, which writes the same keys again and adds
            // show_animation.
            saved.putString("nick", EditTextNick.getText().toString());
            saved.putInt("tiempo", tiempoTemp);
            // guardar() runs next and writes edad again, also only above 0.
            if (edad > 0) //Solo lo escribo si es mayor que 0
                saved.putInt("edad", edad);
            saved.putInt("cam", (int)CamaraSpinner.getSelectedItemId());
            saved.putBoolean("mirror", camMirror.isChecked());
            saved.apply();
            guardar();
        }
    } //--------------------------------------------------------------------------------------------------------------------


    public void clickSeleccionar(View view) {
        // Opens the system document picker for any MIME type. Request code 2 is the only one that
        // onActivityResult handles.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 2);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored and do not reach super.
        if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // If the picker sets no "fileSelected" extra, filename is null and the toast shows the
            // text "null" in its place.
            String filename = data.getStringExtra("fileSelected");
            Uri uri = data.getData();
            Log.i("EmoSettingsApp","Uri = "+uri.toString());

            Toast.makeText(this, filename+"   "+uri.toString(), Toast.LENGTH_SHORT).show();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void clickMenosTiempo(View view) {

        // Steps down by 5 with a floor of 10. Example: 12 becomes 7 and is clamped to 10.
        // Unreadable text resets to 10. Only the label changes; nothing is stored until save.
        TextView TiempoTV = (TextView) findViewById(R.id.textViewTiempoValue);
        try {
            tiempoTemp = Integer.parseInt(TiempoTV.getText().toString());
            tiempoTemp = tiempoTemp - 5;
            if (tiempoTemp < 10) {
                tiempoTemp = 10;
            }
        } catch (Exception e) {
            tiempoTemp = Global.DEFAULT_TIME;
        }
        TiempoTV.setText(""+tiempoTemp);
    }

    public void clickMasTiempo(View view) {

        // Steps up by 5 with a ceiling of 60. Example: 58 becomes 63 and is clamped to 60, while
        // 12 becomes 17, so values need not be multiples of 5.
        TextView TiempoTV = (TextView) findViewById(R.id.textViewTiempoValue);
        try {
            tiempoTemp = Integer.parseInt(TiempoTV.getText().toString());
            tiempoTemp = tiempoTemp + 5;
            if (tiempoTemp > 60) {
                tiempoTemp = 60;
            }
        } catch (Exception e) {
            tiempoTemp = Global.DEFAULT_TIME;
        }
        TiempoTV.setText("" + tiempoTemp);
    }

    public void clickAltavoz(View view) {

        Context contexto = getApplicationContext();
        String fichero = "prefs";
        // Toggles mute and stores it at once, without needing Save.
        SharedPreferences sharedpreferences = contexto.getSharedPreferences(fichero, Context.MODE_PRIVATE);
        SharedPreferences.Editor saved = sharedpreferences.edit();

        boolean muted = sharedpreferences.getBoolean("mute", false);

        saved.putBoolean("mute", !muted);
        saved.apply();

        // The re-read already sees the new value, because apply() updates the in-memory
        // preferences before it returns.
        muted = sharedpreferences.getBoolean("mute", false);
        ImageButton ms = (ImageButton) findViewById(R.id.imageButtonAltavoz);

        if (!muted) {
            ms.setImageResource(R.drawable.altavoz);
        }
        else{
            ms.setImageResource(R.drawable.altavoz_mute);
        }
    }

    public void clickArrow(View view) {
        // The arrow button only opens the camera check screen. The rotation is refreshed in
        // onResume on return.
        clickCompruebaCamara(view);
    }

    public void actualizaArrow() {
        Context contexto = getApplicationContext();
        String fichero = "prefs";
        SharedPreferences sharedpreferences = contexto.getSharedPreferences(fichero, Context.MODE_PRIVATE);

        // The "giro" values 0 to 3 map to 0, -90, -180 and 90 degrees. Any other value leaves the
        // button's current rotation as it is.
        int current_arrow = sharedpreferences.getInt("giro", 0);

        ImageButton ms = (ImageButton) findViewById(R.id.imageButtonArrow);

        switch(current_arrow) {
            case 0:
                ms.setRotation(0);
                break;
            case 1:
                ms.setRotation(-90);
                break;
            case 2:
                ms.setRotation(-180);
                break;
            case 3:
                ms.setRotation(90);
                break;
        }
    }

    public void clickCamara(View view) {
        // Taps one to four store show_results false with a white label. From the fifth tap on,
        // each tap stores true and sets the dark overlay. onCreate does not read this key, so the
        // label starts with its layout background.
        clicksCamara++;
        if (clicksCamara >= 5) {
            Context context = getApplicationContext();
            SharedPreferences sharedpreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor saved = sharedpreferences.edit();

            saved.putBoolean("show_results", true);
            saved.apply();
            TextView t = (TextView) findViewById(R.id.textViewCamara);

            t.setBackgroundColor(ContextCompat.getColor(this, R.color.black_overlay));

        } else {
            Context context = getApplicationContext();
            SharedPreferences sharedpreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor saved = sharedpreferences.edit();

            saved.putBoolean("show_results", false);
            saved.apply();
            TextView t = (TextView) findViewById(R.id.textViewCamara);
            t.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    public void clickCompruebaCamara(View view) {
        // Uses the application context, which works here because the intent names an explicit
        // activity class.
        Intent cameraIntent = new Intent(getApplicationContext(), CheckCameraActivity.class);
        startActivity(cameraIntent);
    }

    public void onResume() {
        super.onResume();
        // Runs after onCreate and after every return to this screen, so the arrow shows the
        // current "giro" value.
        actualizaArrow();
    }

}
