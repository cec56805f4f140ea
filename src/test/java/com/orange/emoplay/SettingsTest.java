/*
 * Covers the settings screens: the settings selector, the happy emotion's settings, the app
 * settings and the camera check that they open. The helpers walk from the launcher each time;
 * yes() accepts the dialog shown last and runs the main looper, and dialogTitle reads that
 * dialog's title. The tests set controls, save and confirm, then check the preferences and the
 * files written. Some tests reopen a screen to check that it shows the saved values.
 */
package com.orange.emoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);

    private static SettingsSelector selector() {
        return Flow.clickOpen(Flow.launch(), R.id.buttonSettings, SettingsSelector.class);
    }

    private static EmoSettingsActivity happySettings() {
        // In the settings selector, textViewEmo1 opens the emotion selector in settings mode, so
        // buttonEmo1 opens the happy settings.
        EmoSelectorActivity emotions = Flow.clickOpen(selector(), R.id.textViewEmo1, EmoSelectorActivity.class);
        return Flow.clickOpen(emotions, R.id.buttonEmo1, EmoSettingsActivity.class);
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** Answers the dialog shown last with its positive button. */
    private static void yes() {
        // The idle runs what the button's handler posted, such as starting the home screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void theSelectorLeadsToEmotionOrAppSettingsAndCancelCloses() {
        SettingsSelector selector = selector();
        Flow.click(selector, R.id.textViewEmo1);
        assertEquals("true", Flow.started(EmoSelectorActivity.class).getStringExtra("esConfiguracion"));
        Flow.clickOpen(selector, R.id.textViewEmo2, EmoSettingsAppActivity.class);
        Flow.click(selector, R.id.buttonCancel);
        assertTrue(selector.isFinishing());
    }

    @Test
    public void emotionSettingsSaveAndShowLevelSwitchContextAndPicture() throws Exception {
        EmoSettingsActivity settings = happySettings();
        // The easy toggle is saved as difficulty 0.
        Flow.click(settings, R.id.toggleButtonFacil);
        ((CompoundButton) settings.findViewById(R.id.switchEmo1)).setChecked(false);
        ((TextView) settings.findViewById(R.id.editTextContexto)).setText("At a party");
        // The picture sits in the cache directory and comes back as a file Uri, as a document
        // picker would return it.
        File picture = new File(app.getCacheDir(), "party.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Flow.click(settings, R.id.buttonAbrir);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The result is delivered with the same intent that was started, as onActivityResult would
        // receive it.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("party.jpg", Flow.text(settings, R.id.textViewFile));

        Flow.click(settings, R.id.buttonSave);
        yes();
        Flow.started(HomeActivity.class);
        assertEquals(0, prefs.getInt("dificultad_happy", -1));
        // The context switch is stored as an int, here 0 for off, not as a boolean.
        assertEquals(0, prefs.getInt("show_contexto_happy", -1));
        assertEquals("At a party", prefs.getString("contexto_happy", null));
        // Saving copies the picture to Emoplay/emo_situation_happy.jpg under external storage, the
        // same folder the pre-play screen reads.
        File saved = new File(Environment.getExternalStorageDirectory(), "Emoplay/emo_situation_happy.jpg");
        assertTrue(saved.exists());

        // A fresh walk from the launcher checks that the screen loads what was saved.
        settings = happySettings();
        assertTrue(checked(settings, R.id.toggleButtonFacil) && !checked(settings, R.id.toggleButtonDificil));
        assertFalse(checked(settings, R.id.switchEmo1));
        assertEquals("At a party", Flow.text(settings, R.id.editTextContexto));
        assertEquals("emo_situation_happy.jpg", Flow.text(settings, R.id.textViewFile));
        ImageView picture2 = (ImageView) settings.findViewById(R.id.imageViewSituationView);
        assertNotEquals(R.drawable.alegria_real, shadowOf(picture2.getDrawable()).getCreatedFromResId());

        // buttonImagen toggles the picture between INVISIBLE and VISIBLE.
        Flow.click(settings, R.id.buttonImagen);
        assertEquals(View.INVISIBLE, picture2.getVisibility());
        Flow.click(settings, R.id.buttonImagen);
        assertEquals(View.VISIBLE, picture2.getVisibility());
        Flow.clickOpen(settings, R.id.buttonAdvanced, EmoSettingsAppActivity.class);
        // Delete puts back the default drawable and the "By default" label at once; the file
        // itself is checked only after the second save.
        Flow.click(settings, R.id.buttonDelete);
        assertEquals(R.drawable.alegria_real, shadowOf(picture2.getDrawable()).getCreatedFromResId());
        assertEquals("By default", Flow.text(settings, R.id.textViewFile));
        Flow.click(settings, R.id.buttonSave);
        yes();
        assertFalse("a deleted picture stays deleted once saved", saved.exists());
    }

    private static ActivityController<EmoSettingsAppActivity> appSettings() {
        Flow.click(selector(), R.id.textViewEmo2);
        return Flow.openController(EmoSettingsAppActivity.class);
    }

    @Test
    public void appSettingsSaveNickAgeTimeCameraMirrorAnimationSoundAndResults() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A new CameraInfo has facing 0, which is CAMERA_FACING_BACK, so index 0 is listed as
        // front and index 1 as back.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        EmoSettingsAppActivity settings = appSettings().get();
        assertEquals("EmoPLAY v1.0", Flow.text(settings, R.id.textViewPath));

        ((TextView) settings.findViewById(R.id.editTextNick)).setText("Ana");
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(5);
        Flow.click(settings, R.id.buttonMenosTiempo);
        assertEquals("10", Flow.text(settings, R.id.textViewTiempoValue));
        // Eleven plus clicks from 10 end at 60, the value saved as "tiempo".
        for (int i = 0; i < 11; i++) Flow.click(settings, R.id.buttonMasTiempo);
        assertEquals("60", Flow.text(settings, R.id.textViewTiempoValue));
        Spinner cameras = (Spinner) settings.findViewById(R.id.spinnerCam);
        assertEquals("Front camera 0", cameras.getItemAtPosition(0));
        assertEquals("Back camera 1", cameras.getItemAtPosition(1));
        cameras.setSelection(1);
        ((CompoundButton) settings.findViewById(R.id.checkBoxCamMirror)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.switchAnimacion)).setChecked(false);

        ImageButton sound = (ImageButton) settings.findViewById(R.id.imageButtonAltavoz);
        Flow.click(settings, R.id.imageButtonAltavoz);
        assertTrue(prefs.getBoolean("mute", false));
        assertEquals(R.drawable.altavoz_mute, shadowOf(sound.getDrawable()).getCreatedFromResId());
        Flow.click(settings, R.id.imageButtonAltavoz);
        assertEquals(R.drawable.altavoz, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // Four clicks on the camera label leave "show_results" false and a fifth sets it true;
        // only these two points are checked.
        for (int i = 0; i < 4; i++) Flow.click(settings, R.id.textViewCamara);
        assertFalse(prefs.getBoolean("show_results", true));
        Flow.click(settings, R.id.textViewCamara);
        assertTrue(prefs.getBoolean("show_results", false));

        Flow.click(settings, R.id.buttonSave);
        assertEquals("Settings saved", dialogTitle());
        yes();
        Flow.started(HomeActivity.class);
        assertEquals("Ana", prefs.getString("nick", null));
        assertEquals(7, prefs.getInt("edad", 0));
        assertEquals(60, prefs.getInt("tiempo", 0));
        assertEquals(1, prefs.getInt("cam", 0));
        assertFalse(prefs.getBoolean("mirror", true));
        // With the animation switch off, Global.NO_SHOW is stored.
        assertEquals(Global.NO_SHOW, prefs.getInt("show_animation", -1));
    }

    @Test
    public void saveWarnsOfAMissingNickAndAgeAndSkipsAnUnreadableTime() {
        EmoSettingsAppActivity settings = appSettings().get();
        TextView time = (TextView) settings.findViewById(R.id.textViewTiempoValue);
        // With the time text empty, saving shows no dialog and writes no nick.
        time.setText("");
        Flow.click(settings, R.id.buttonSave);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs.contains("nick"));

        time.setText("15");
        ((TextView) settings.findViewById(R.id.editTextNick)).setText("");
        Flow.click(settings, R.id.buttonSave);
        // Both missing fields are listed, one per line.
        assertEquals("No nick given\nNo age chosen", dialogTitle());
        yes();
        assertEquals("Settings saved", dialogTitle());
        // After the warning is accepted, the empty nick is saved as "Test", and a second dialog
        // confirms the save.
        assertEquals("Test", prefs.getString("nick", null));
        assertEquals(15, prefs.getInt("tiempo", 0));

        ((TextView) settings.findViewById(R.id.editTextNick)).setText("Ana");
        Flow.click(settings, R.id.buttonSave);
        // With a nick given, the message still begins with the newline that separates the two
        // entries.
        assertEquals("\nNo age chosen", dialogTitle());
        yes();
        assertEquals("Settings saved", dialogTitle());
        assertEquals("Ana", prefs.getString("nick", null));
        // When no age is chosen, "edad" is not written at all.
        assertFalse(prefs.contains("edad"));
    }

    @Test
    public void pickingAFileShowsItsToast() {
        EmoSettingsAppActivity settings = appSettings().get();
        Flow.click(settings, R.id.buttonSeleccionar);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/a.txt")).putExtra("fileSelected", "a.txt"));
        assertEquals("a.txt   file:///sdcard/a.txt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraCheckShowsTheCameraAndTurnsGiroAndTheSettingsArrowFollows() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The camera check's fragment opens its camera through camera2, so a camera2 device is
        // added here.
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ActivityController<EmoSettingsAppActivity> settings = appSettings();
        CheckCameraActivity check = Flow.clickOpen(settings.get(), R.id.buttonCompruebaCamara, CheckCameraActivity.class);
        TextureView texture = (TextureView) check.findViewById(R.id.texture);
        // The listener is called by hand to open the camera, and the idle runs the open and
        // session callbacks posted to the main looper.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mirrored, as the first run stores", -1f, texture.getScaleX(), 0);
        // The log shows only its empty-state text, so opening the camera and starting the preview
        // logged no exception.
        assertEquals("No logs yet\n", Global.getLogHtml());

        // Starting from "giro" 0, five clicks give 1, 2, 3, 0 and 1, that is -90, -180, 90, 0 and
        // -90 degrees, wrapping once.
        float[] arrow = {-90, -180, 90, 0, -90};
        for (int i = 0; i < arrow.length; i++) {
            Flow.click(check, R.id.imageButtonArrow);
            assertEquals((i + 1) % 4, prefs.getInt("giro", -1));
            assertEquals(arrow[i], check.findViewById(R.id.imageButtonArrow).getRotation(), 0);
        }
        Flow.click(check, R.id.buttonBack);
        assertTrue(check.isFinishing());
        // Resuming the app settings shows its arrow following the new "giro" 1, that is -90
        // degrees.
        settings.pause().resume();
        assertEquals(-90, settings.get().findViewById(R.id.imageButtonArrow).getRotation(), 0);
    }
}
