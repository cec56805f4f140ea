/*
 * Edits the play settings for one emotion, named by the "emo" intent extra, and stores them in the
 * private "prefs" file under keys that end in that emotion name. onCreate reads the level, the
 * show-context flag, the context text and the situation image, which is either the file
 * emo_situation_<emo>.jpg in the Emoplay folder of external storage or a built-in drawable. The
 * fields emo, displayNameTemp, filePathTemp, uriStringTemp and borrado are shared state:
 * clickSeleccionar with onActivityResult, and clickDeleteImage, change them, and only clickSave
 * writes them out and replaces the image file. The three level handlers keep exactly one toggle
 * checked, and clickSave reads that toggle back.
 */
package com.orange.emoplay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;


public class EmoSettingsActivity extends AppCompatActivity {
    /**
     * Suffix for every per-emotion key and for the image file name. It stays empty when the intent
     * has no "emo" extra, so the keys become e.g. "dificultad_". It is matched case-insensitively
     * against "happy", "sad" and "angry" to pick texts and drawables.
     */
    String emo = "";
    /**
     * Name shown for the chosen image. It is stored as "displayName_<emo>" by clickSave.
     */
    String displayNameTemp = "";
    /**
     * Path of the chosen image. For a content URI this is the provider's path, not a file on disk.
     */
    String filePathTemp = "";
    /**
     * URI that clickSave decodes the image from. An empty string means there is nothing to load,
     * so the save step reads no bitmap.
     */
    String uriStringTemp = "";

    /**
     * Set by clickDeleteImage, including its call from onCreate when no stored file exists. It
     * makes clickSave delete the stored file even without a new bitmap, and is cleared only after
     * a successful JPEG write.
     */
    boolean borrado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emo_settings);

            //typefaces
            Typeface amatic = Typeface.createFromAsset(getAssets(), "fonts/AmaticSC-Bold.ttf");
            // amatic is used for the title and the save button; shadows is used for every other
            // label, toggle and field set below.
            Typeface shadows = Typeface.createFromAsset(getAssets(), "fonts/ShadowsIntoLightTwo-Regular.ttf");


        // get extras if any
        Bundle extras = getIntent().getExtras();

        // Only a present extra replaces the empty default of emo.
        if (extras.getString("emo") != null)
            emo = extras.getString("emo");


        //labels
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        TextView textViewEmo = (TextView) findViewById(R.id.textViewEmo1);
        TextView textViewEmoDif = (TextView) findViewById(R.id.textViewEmoDif1);
        textViewTitle.setTypeface(amatic);
        textViewEmo.setTypeface(shadows);

        // The three toggles behave as one radio group, driven by clickFacil, clickDificil and
        // clickExperto.
        ToggleButton toggleButtonFacil = (ToggleButton) findViewById(R.id.toggleButtonFacil);
        ToggleButton toggleButtonDificil = (ToggleButton) findViewById(R.id.toggleButtonDificil);
        ToggleButton toggleButtonExperto = (ToggleButton) findViewById(R.id.toggleButtonExperto);
        textViewEmoDif.setTypeface(shadows);
        toggleButtonFacil.setTypeface(shadows);
        toggleButtonDificil.setTypeface(shadows);
        toggleButtonExperto.setTypeface(shadows);

        TextView textViewMostrarImagen = (TextView) findViewById(R.id.textViewMostrarImagen);
        TextView textViewImagenContexto = (TextView) findViewById(R.id.textViewImagenContexto);
        TextView textViewFile = (TextView) findViewById(R.id.textViewFile);
        TextView textViewTextoContexto = (TextView) findViewById(R.id.textViewTextoContexto);
        EditText editTextContexto = (EditText) findViewById(R.id.editTextContexto);
        Button buttonAbrir = (Button) findViewById(R.id.buttonAbrir);
        Button buttonSave = (Button) findViewById(R.id.buttonSave);

        textViewMostrarImagen.setTypeface(shadows);
        textViewImagenContexto.setTypeface(shadows);
        textViewFile.setTypeface(shadows);
        buttonAbrir.setTypeface(shadows);
        buttonSave.setTypeface(amatic);
        textViewTextoContexto.setTypeface(shadows);
        editTextContexto.setTypeface(shadows);


        //get configuration
        int dificultad, show_contexto;
        Bitmap imagen_situacion = null;
        // This is the same file and mode clickSave writes, so the values saved there are read back
        // here.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);


        // A missing "tiempo" key marks the first run. Only the current emotion's level and context
        // keys get defaults here; other emotions rely on the getInt defaults below, which are the
        // same values. apply updates the in-memory map at once, so the reads that follow already
        // see these values.
        if (!sharedPref.contains("tiempo")) { // first time the app is run, set defaults (if not exists, then isn't first run)

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("tiempo", Global.DEFAULT_TIME);
            editor.putInt("dificultad_" + emo, Global.HARD);
            editor.putInt("show_contexto_" + emo, Global.SHOW);
            editor.putInt("cam", 0);
            editor.putBoolean("mirror", true);
            editor.apply();
        }


        dificultad = sharedPref.getInt("dificultad_" + emo, Global.HARD);
        show_contexto = sharedPref.getInt("show_contexto_" + emo, Global.SHOW);


        // The handlers are called with a null view because they ignore it. A stored value matching
        // none of the three cases leaves the toggles as the layout set them.
        switch (dificultad) {
            case Global.EASY:
                clickFacil(null);
                break;

            case Global.HARD:
                clickDificil(null);
                break;
            case Global.EXPERT:
                clickExperto(null);
                break;
        }


        Switch switchShowContexto = (Switch) findViewById(R.id.switchEmo1);
        // Any stored value other than Global.SHOW turns the switch off.
        if (show_contexto == Global.SHOW) {
            switchShowContexto.setChecked(true);
        } else {
            switchShowContexto.setChecked(false);

        }



        ImageView imageViewEmo = (ImageView) findViewById(R.id.imageViewEmo1);

        // fill contexto, and image path (name)
        if (emo!=null)
        {

            // This is the same fixed name clickSave writes, so a saved image is found here the
            // next time the screen opens.
            String fname = "emo_situation_" + emo + ".jpg";  // save with fixed name .jpg

            String filepath = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(filepath + "/Emoplay");      // it will create folder
            myDir.mkdirs();

            File f = new File(myDir, fname);
            // An existing file takes priority over the stored preferences. The temp fields point
            // at this file, so a save without changes reloads it through its file URI and, if that
            // load succeeds, rewrites it.
            if (f.exists())
            {
                displayNameTemp = fname;
                filePathTemp = f.getAbsolutePath();
                uriStringTemp = f.toURI().toString();

                ImageView imageViewSituacion = (ImageView) findViewById(R.id.imageViewSituationView);
                String path = f.getAbsolutePath();

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 decodes at half width and height, e.g. 4000x3000 becomes
                    // 2000x1500. On OutOfMemoryError the retry uses 4, which gives 1000x750.
                    options.inSampleSize = 2;
                    imagen_situacion = BitmapFactory.decodeFile(path, options);
                }
                catch (OutOfMemoryError ex)  {      //when image is too big
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        imagen_situacion = BitmapFactory.decodeFile(path, options);

                    } catch (Exception | OutOfMemoryError e) {
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        Global.addLog("Exception  getting image sample4 (onCreate from emosettings): " + errors.toString());
                    }
                }

                // If decoding failed, the bitmap is null and the view is cleared.
                imageViewSituacion.setImageBitmap(      imagen_situacion     );   // null when empty





            }
            else{                                               // load default from settings (else load by default)


                // clickDeleteImage, called right after, replaces displayNameTemp with
                // msg_by_default and empties uriStringTemp. Only filePathTemp keeps the value read
                // here.
                displayNameTemp =  sharedPref.getString("displayName_"+emo, getResources().getString(R.string.msg_by_default));
                filePathTemp =     sharedPref.getString("path_"+emo, "default");


                clickDeleteImage(null);                       // will load default image

            }


            // "default" acts as the "nothing saved" marker. Saved text equal to it in any letter
            // case is not shown, while saved empty text is.
            String contexto =  sharedPref.getString("contexto_"+emo, "default");
            if (!contexto.equalsIgnoreCase("default"))
                editTextContexto.setText(contexto);

            textViewFile.setText(displayNameTemp);  // show path /name





            // These are three separate tests, and at most one can match. An unknown emo keeps the
            // layout's own title and image.
            if (emo.equalsIgnoreCase("happy")) {
                textViewEmo.setText(getResources().getText(R.string.msg_happy));    //alegria
                imageViewEmo.setImageResource(R.drawable.meri_alegre);
            }
            if (emo.equalsIgnoreCase("sad")) {
                textViewEmo.setText(getResources().getText(R.string.msg_sad));
                imageViewEmo.setImageResource(R.drawable.meri_triste);
            }
            if (emo.equalsIgnoreCase("angry")) {
                textViewEmo.setText(getResources().getText(R.string.msg_angry));
                imageViewEmo.setImageResource(R.drawable.meri_enfadada);
            }



        }



        // remove bar height
        ActionBar actionBar = getSupportActionBar();
        // if it's not null, then hide it
        if (null != actionBar)
            actionBar.hide();

        // Hides the soft keyboard when some view has focus. The early returns end onCreate, so
        // this block stays last and no setup step is skipped.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if( imm != null) {
            if(this.getCurrentFocus() == null)
                return;
            if(this.getCurrentFocus().getWindowToken() == null)
                return;
              imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);   //hide keyboard
        } else {
            imm.hideSoftInputFromWindow(editTextContexto.getWindowToken(), 0);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    /**
     * With CLEAR_TOP, an existing HomeActivity in the task is brought forward and every activity
     * above it, this one included, is finished.
     */
    public void clickHome(View v) {
        Intent launchNewIntent = new Intent(getApplicationContext(), HomeActivity.class);
        launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchNewIntent);
    }

    public void clickBack(View v) {
        finish();
    }


    /**
     * Opens the app-wide settings screen; this screen stays in the back stack underneath it.
     */
    public void clickAdvancedSettings (View v)
    {
        Intent intent = new Intent(getApplicationContext(), EmoSettingsAppActivity.class);
        startActivity(intent);
    }

    public void clickSeleccionar(View v) {
        Intent intent;

        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");                                    // select img, video and more
        startActivityForResult(intent, 2);

        //display loaded bitmap on  onActivityResult
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 2 is handled, and super is called only on this path.
        if (requestCode == 2) {

            // A cancelled pick leaves every temp field and borrado as they were.
            if (resultCode != RESULT_OK)
                return;

            if (data != null) {

                Uri uri = data.getData();
                // Replaces any earlier choice, so clickSave will load from this URI. borrado is
                // left as it is; if the user deleted and then picked, the save still deletes the
                // old file and then writes the new one.
                uriStringTemp = uri.toString();

                File file = new File(uriStringTemp);

                //save them for saving also after...
                // For content URIs this is the provider's path, not a file on disk.
                filePathTemp = uri.getPath();

                //get name
                if (uriStringTemp.startsWith("content://"))
                {
                    // The name comes from the DISPLAY_NAME column of the first row. With a null
                    // cursor, no rows, or a scheme other than content or file, displayNameTemp
                    // keeps its previous value.
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayNameTemp = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                } else if (uriStringTemp.startsWith("file://")) {
                    displayNameTemp = file.getName();
                }

                TextView textoResultado = (TextView) findViewById(R.id.textViewFile);
                textoResultado.setText(displayNameTemp);

                ImageView imageViewSituacion = (ImageView) findViewById(R.id.imageViewSituationView);
                Bitmap galleryPic = null;

                // Tries a full-size decode for the preview. On OutOfMemoryError it falls back to
                // Global.getThumbnail with 100. Any other exception leaves galleryPic null, which
                // clears the view.
                try {
                    galleryPic = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);           // full image

                }
                catch (Exception e) {
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    Global.addLog("Exception  getting (image result) (from emosettings): " + errors.toString());

                } catch (OutOfMemoryError ex) {      //when image is too big
                    try {
                        galleryPic = Global.getThumbnail(this, uri, 100);
                    }

                    catch (Exception e) {
                        StringWriter errors = new StringWriter();
                        e.printStackTrace(new PrintWriter(errors));
                        Global.addLog("Exception  getting thumb (image result) (from emosettings): " + errors.toString());
                    }

                }
                // The preview bitmap is not kept; clickSave decodes the image again from
                // uriStringTemp.
                imageViewSituacion.setImageBitmap(galleryPic);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Steps run in this order: queue the text and image keys, decode the image, replace the file,
     * queue the level and switch, apply everything, then show the dialog. Nothing reaches the
     * preferences until apply at the end.
     */
    public void clickSave(View v) {

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();


        // IMAGE
        Bitmap galleryPic = null;
        String contexto = null;


        //save text
        EditText editTextContexto = (EditText) findViewById(R.id.editTextContexto);
        // The text is saved as typed, including an empty string; onCreate shows it back unless it
        // equals "default".
        Editable contextoEdit = editTextContexto.getEditableText();
        contexto = contextoEdit.toString();
        editor.putString("contexto_" + emo, contexto);

        editor.putString("displayName_"+emo, displayNameTemp  );
        editor.putString("uri_"+emo, uriStringTemp);
        editor.putString("path_"+emo, filePathTemp   );

            // When uriStringTemp is empty, this uri is never used, because both decode calls below
            // sit behind the emptiness check.
            Uri uri = Uri.parse(uriStringTemp);

        // If the image can't be loaded, galleryPic stays null. The old file is then kept, unless
        // the user deleted the image, and the dialog says that the image was not read.
        try {
            if (!uriStringTemp.equals(""))                  // no image picked, or it was deleted
                galleryPic = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);           // full image
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Global.addLog("Exception saving settings (image) (clickSave from emosettings): " + errors.toString());
        } catch (OutOfMemoryError ex) {      //when image is too big
            try {
                // Here the thumbnail fallback gets 500, where the preview in onActivityResult uses
                // 100.
                galleryPic = Global.getThumbnail(this, uri, 500);
            } catch (Exception e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                Global.addLog("Exception saving thumb  (image) (clickSave from emosettings): " + errors.toString());
            }
        }


        String fname = "emo_situation_"+emo+".jpg";  // always save with fixed name .jpg

        String filepath = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(filepath + "/Emoplay");                    // it will create folder
        myDir.mkdirs();

        File file = new File(myDir, fname);
        // The old file is removed when a new bitmap will replace it, or when the user deleted the
        // image. Example: delete, then save → uriStringTemp is "", galleryPic stays null, borrado
        // is true, so the file is removed and the next onCreate takes the default branch. If a
        // load failed and nothing was deleted, the old file stays.
        if (file.exists() && (galleryPic != null || borrado))
            file.delete();

        // write imagen
        if (galleryPic != null) {
            // Written as JPEG at quality 90.
            try (FileOutputStream out = new FileOutputStream(file)) {
                galleryPic.compress(Bitmap.CompressFormat.JPEG, 90, out);   //100=max quality and size
                out.flush();
                borrado = false;
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                Global.addLog("Exception saving image file (clickSave from emosettings): " + errors.toString());
            }
        }


        int dificultad;
        ToggleButton toggleButtonFacil = (ToggleButton) findViewById(R.id.toggleButtonFacil);
        ToggleButton toggleButtonDificil = (ToggleButton) findViewById(R.id.toggleButtonDificil);
        ToggleButton toggleButtonExperto = (ToggleButton) findViewById(R.id.toggleButtonExperto);

        // The checks run in order, so a later checked toggle would override an earlier one. The
        // handlers keep exactly one checked; with none checked, the default is EASY.
        dificultad         = Global.EASY; // default
        if (toggleButtonFacil.isChecked()) {
            dificultad = Global.EASY;
        }
        if (toggleButtonDificil.isChecked()) {
            dificultad = Global.HARD;
        }
        if (toggleButtonExperto.isChecked()) {
            dificultad = Global.EXPERT;
        }

        editor.putInt("dificultad_" + emo, dificultad);

        Switch switchShowContexto = (Switch) findViewById(R.id.switchEmo1);
        // Stored as Global.SHOW or NO_SHOW to match the test in onCreate.
        if (switchShowContexto.isChecked()) {
            // Stored as Global.SHOW or NO_SHOW to match the test in onCreate.
            editor.putInt("show_contexto_" + emo, Global.SHOW);
        } else {
            editor.putInt("show_contexto_" + emo, Global.NO_SHOW);
        }

        // One apply commits all the puts above together; the disk write happens in the background.
        editor.apply();

        Global.addLog("Saved new emo configuration: emo="+emo+" level="+dificultad+" image="+displayNameTemp+" context="+contexto+" show image="+true);

        //show success message
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.msg_config_right))
                .setMessage(getResources().getString(galleryPic == null && !uriStringTemp.equals("") ? R.string.msg_image_not_read : R.string.msg_config_right))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // Closes this screen, then returns to Home with CLEAR_TOP, the same way
                    // clickHome does.
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                        Intent launchNewIntent = new Intent(getApplicationContext(), HomeActivity.class);
                        launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchNewIntent);

                    }


               })

                .show();
    }

    /**
     * This is a layout click handler that onCreate also calls with null. The selected toggle is
     * colored #3455B8 and the other two #337ab7; clickDificil and clickExperto do the same for
     * their own button.
     */
    public void clickFacil(View v) {

        ToggleButton toggleButtonFacil = (ToggleButton) findViewById(R.id.toggleButtonFacil);
        ToggleButton toggleButtonDificil = (ToggleButton) findViewById(R.id.toggleButtonDificil);
        ToggleButton toggleButtonExperto = (ToggleButton) findViewById(R.id.toggleButtonExperto);

        toggleButtonFacil.setChecked(true);
        toggleButtonDificil.setChecked(false);
        toggleButtonExperto.setChecked(false);

        toggleButtonFacil.setBackgroundColor(Color.parseColor("#3455B8"));  //blue clear
        toggleButtonDificil.setBackgroundColor(Color.parseColor("#337ab7"));
        toggleButtonExperto.setBackgroundColor(Color.parseColor("#337ab7"));
    }

    public void clickDificil(View v) {

        ToggleButton toggleButtonFacil = (ToggleButton) findViewById(R.id.toggleButtonFacil);
        ToggleButton toggleButtonDificil = (ToggleButton) findViewById(R.id.toggleButtonDificil);
        ToggleButton toggleButtonExperto = (ToggleButton) findViewById(R.id.toggleButtonExperto);

        toggleButtonFacil.setChecked(false);
        toggleButtonDificil.setChecked(true);
        toggleButtonExperto.setChecked(false);

        toggleButtonFacil.setBackgroundColor(Color.parseColor("#337ab7"));
        toggleButtonDificil.setBackgroundColor(Color.parseColor("#3455B8"));
        toggleButtonExperto.setBackgroundColor(Color.parseColor("#337ab7"));

    }

    public void clickExperto(View v) {
        ToggleButton toggleButtonFacil = (ToggleButton) findViewById(R.id.toggleButtonFacil);
        ToggleButton toggleButtonDificil = (ToggleButton) findViewById(R.id.toggleButtonDificil);
        ToggleButton toggleButtonExperto = (ToggleButton) findViewById(R.id.toggleButtonExperto);


        toggleButtonFacil.setChecked(false);
        toggleButtonDificil.setChecked(false);
        toggleButtonExperto.setChecked(true);

        toggleButtonFacil.setBackgroundColor(Color.parseColor("#337ab7"));
        toggleButtonDificil.setBackgroundColor(Color.parseColor("#337ab7"));
        toggleButtonExperto.setBackgroundColor(Color.parseColor("#3455B8"));
    }


    /**
     * Resets the image choice to the built-in default. The stored file is only removed at the next
     * clickSave, which reads borrado.
     */
    public void clickDeleteImage(View v) {

        borrado = true;

        TextView textoFile = (TextView) findViewById(R.id.textViewFile);
        // The picked image is forgotten too, so clickSave loads none and removes the stored file.
        // filePathTemp keeps its value.
        uriStringTemp = "";
        displayNameTemp = getResources().getString(R.string.msg_by_default);
        textoFile.setText(displayNameTemp);    //delete uri/string

        ImageView imageViewSituacion = (ImageView) findViewById(R.id.imageViewSituationView);


        // Picks the default situation drawable for each emotion. Any other emo leaves the view's
        // current image in place.
        if (emo.equalsIgnoreCase("happy")) {
            imageViewSituacion.setImageResource(R.drawable.alegria_real);

        }
        if (emo.equalsIgnoreCase("sad")) {
            imageViewSituacion.setImageResource(R.drawable.tristeza_real);

        }
        if (emo.equalsIgnoreCase("angry")) {
            imageViewSituacion.setImageResource(R.drawable.enfado_real);

        }
    }


    /**
     * INVISIBLE keeps the view's layout space, so the rest of the screen does not shift when the
     * image is toggled.
     */
    public void clickImagen(View v) {

        ImageView imageViewSituacion = (ImageView) findViewById(R.id.imageViewSituationView);

        if (imageViewSituacion.getVisibility()!= View.VISIBLE)      //show it / hide it
            imageViewSituacion.setVisibility(View.VISIBLE);
        else imageViewSituacion.setVisibility(View.INVISIBLE);

    }



}
