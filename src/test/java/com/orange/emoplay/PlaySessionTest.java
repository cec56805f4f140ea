/*
 * Plays whole sessions under Robolectric, going from the launcher through the selector (happy) and
 * the pre-play screen into Emoplay3Activity. setUp grants the camera and storage permissions and
 * adds a camera2 device "0", so the session can open a camera. frame() hands the session a
 * synthetic camera frame through ShadowCameraFrame and calls the texture listener itself, then
 * waits for the background work and runs the main looper. Each test then checks the started
 * intent, the statistics row, the preferences or the views. The session's controller is kept so
 * that a test can pause and resume it.
 */
package com.orange.emoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Timer;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlaySessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    private Emoplay3Activity play;
    private ActivityController<Emoplay3Activity> session;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    @After
    public void tearDown() {
        // Cancelling the session's timer keeps it from firing after the test has ended.
        if (play != null && play.timer != null) play.timer.cancel();
    }

    /** From the launcher: Play, happy, Play. */
    private Emoplay3Activity play() {
        EmoSelectorActivity selector = Flow.clickOpen(Flow.launch(), R.id.buttonPlay, EmoSelectorActivity.class);
        PrevSituationEmoPlayActivity prev = Flow.clickOpen(selector, R.id.buttonEmo1, PrevSituationEmoPlayActivity.class);
        Flow.click(prev, R.id.buttonPlay);
        session = Flow.openController(Emoplay3Activity.class);
        // Stored in the field so that frame() and tearDown reach the current session.
        return play = session.get();
    }

    /** The camera shows a frame of the colour left and right; the session takes it and scores it. */
    private void frame(int left, int right) throws InterruptedException {
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(left);
        // Columns from 160 onward get the right colour, and so the left half of the frame keeps
        // the erase colour.
        for (int x = 160; x < 320; x++) for (int y = 0; y < 240; y++) frame.setPixel(x, y, right);
        ShadowCameraFrame.frame = frame;
        // lastUpdate is moved back to the epoch before the update is sent, so the new frame counts
        // as coming long after the previous one.
        play.lastUpdate = new Date(0);
        ((TextureView) play.findViewById(R.id.texture)).getSurfaceTextureListener().onSurfaceTextureUpdated(null);
        await(() -> !play.inProgress);
    }

    private void frame(int color) throws InterruptedException {
        frame(color, color);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times every 20 ms, about 10 seconds, and returns without failing when
        // the condition never holds, leaving the later asserts to fail; the idle then runs the
        // work posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStrongEnoughFaceWritesAPositiveRowAndShowsReached() throws Exception {
        play();
        // Waiting a second lets the row's time spent start with a nonzero digit, as the pattern
        // below requires.
        Thread.sleep(1000);
        // The expected scores match the green value over 255: 240 gives 94.12 and 200 gives 78.43.
        frame(Color.rgb(0, 240, 0));

        EmoPlayResultActivity result = Flow.open(EmoPlayResultActivity.class);
        assertEquals("happy-94.12", result.getIntent().getStringExtra("result"));
        String row = Global.getStatistics().split("\n")[1];
        assertTrue("the session's time spent: " + row, row.matches(".*,default,0,happy,hard,10 seconds,[1-9][0-9.]* seconds,positive"));
        assertEquals("Well done! You showed it.", Flow.text(result, R.id.textViewResult));
        assertNotNull(((ImageView) result.findViewById(R.id.imageViewResult)).getDrawable());
    }

    @Test
    public void noFaceUntilTheTimeRunsOutWritesANegativeRowAndShowsTimeOut() throws Exception {
        // commit writes the value before the session starts and reads it, which apply would not
        // ensure.
        prefs.edit().putInt("tiempo", 3).commit();
        play();
        // Pausing and resuming before the frame checks that the session keeps running through a
        // resume: the white frame must not end it.
        session.pause().resume();
        frame(Color.WHITE);
        assertFalse(play.cancelado);

        // peek leaves the result intent in the queue so that Flow.open can still take it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(((ProgressBar) play.findViewById(R.id.progressBarTiempo)).getProgress() >= 50);
        EmoPlayResultActivity result = Flow.open(EmoPlayResultActivity.class);
        assertTrue(result.getIntent().getBooleanExtra("no_face", false));
        // Both the set time and the time spent read 3 seconds, since the session ran until its
        // time was up.
        assertTrue(Global.getStatistics().split("\n")[1].endsWith(",happy,hard,3 seconds,3 seconds,negative"));
        assertEquals("Time is up. No face was seen.", Flow.text(result, R.id.textViewResult));
    }

    @Test
    public void onlyTheSessionsEmotionAtItsDifficultysThresholdEndsIt() throws Exception {
        play();
        frame(Color.rgb(0, 200, 0));
        assertFalse("78.43 is under difficulty 2's 90", play.cancelado);

        // Difficulty 1 is stored as 0 and logged as "easy", and with it 78.43 is enough.
        Flow.click(play, R.id.imageViewDificultad1);
        frame(Color.rgb(200, 0, 0));
        assertFalse("angry is not this session's emotion", play.cancelado);
        frame(Color.rgb(0, 200, 0));
        // started takes the result intent off the queue and checks its class.
        assertEquals("happy-78.43", Flow.started(EmoPlayResultActivity.class).getStringExtra("result"));
        assertTrue(Global.getStatistics().contains(",happy,easy,10 seconds,"));
    }

    @Test
    public void skipAfterAFrameShowsTheTurnedFrameAsSkipped() throws Exception {
        play();
        // Black on the left and white on the right, so the direction of the turn shows in the
        // result.
        frame(Color.BLACK, Color.WHITE);
        Flow.click(play, R.id.buttonSkip);

        EmoPlayResultActivity result = Flow.open(EmoPlayResultActivity.class);
        assertEquals("happy_skipped_100.00_", result.getIntent().getStringExtra("result"));
        assertEquals("Skipped.", Flow.text(result, R.id.textViewResult));
        // "giro" 1 on a phone turns the frame by -90 degrees: its right half comes to the top.
        Bitmap shown = Global.currentImage;
        // Only the middle column is read, at the top and bottom rows, which is enough to tell the
        // direction of the turn.
        assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() / 2, 0));
        assertEquals(Color.BLACK, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 1));
    }

    @Test
    public void theSquareCropsTheFrame() throws Exception {
        play();
        Flow.click(play, R.id.buttonShowRecuadro);
        assertEquals(View.VISIBLE, play.findViewById(R.id.imageViewRecuadro).getVisibility());
        assertTrue(prefs.getBoolean("show_square", false));

        frame(Color.WHITE);
        // The stored photo is smaller than the 320 by 240 frame in both dimensions, so it was
        // cropped to the square.
        assertTrue(play.foto.getWidth() < 320 && play.foto.getHeight() < 240);
    }

    @Test
    public void lowMemoryGoesBackToPrePlayWhoseIgnorePlaysOn() throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.lowMemory = true;
        // Low memory makes the session send the user back to pre-play, where the memory dialog is
        // shown.
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        play();
        frame(Color.rgb(0, 240, 0));
        Flow.open(PrevSituationEmoPlayActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the one that ignores the warning and starts the session again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        play = Flow.open(Emoplay3Activity.class);
        assertTrue(play.getIntent().getBooleanExtra("ignoreMemoryWarning", false));
        // With the warning ignored, the same strong frame now reaches the result screen.
        frame(Color.rgb(0, 240, 0));
        Flow.started(EmoPlayResultActivity.class);
    }

    @Test
    public void aRefusedCameraPermissionShowsTheToastAndCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        play();
        String[] requested = shadowOf(play).getLastRequestedPermission().requestedPermissions;
        // The permission result is delivered by hand with request code 200 and two denials.
        play.onRequestPermissionsResult(200, requested,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("Sorry!!!, you can't use this app without granting permission", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
    }

    @Test
    public void inSessionControlsDoWhatTheirHandlersSay() {
        play();
        Flow.click(play, R.id.imageViewDificultad1);
        assertEquals(0, prefs.getInt("dificultad_happy", -1));
        Flow.click(play, R.id.imageViewDificultad3);
        assertEquals(3, prefs.getInt("dificultad_happy", -1));
        Flow.click(play, R.id.imageViewDificultad2);
        assertEquals(2, prefs.getInt("dificultad_happy", -1));

        // The menu starts visible, so the first click hides it and the second shows it again.
        Flow.click(play, R.id.buttonMenu);
        assertEquals(View.GONE, play.findViewById(R.id.linearLayoutMenu).getVisibility());
        Flow.click(play, R.id.buttonMenu);
        assertEquals(View.VISIBLE, play.findViewById(R.id.linearLayoutMenu).getVisibility());

        // The old timer is kept so that the test can check that the timed button puts a new Timer
        // in place.
        Timer timer = play.timer;
        Flow.click(play, R.id.buttonTemporizado);
        assertNotSame(timer, play.timer);

        Flow.click(play, R.id.buttonHearth);
        assertEquals(View.VISIBLE, play.findViewById(R.id.layoutEmos).getVisibility());
        // Choosing another emotion from the heart menu starts pre-play for that emotion and
        // finishes the session.
        Flow.click(play, R.id.buttonEmo2);
        assertEquals("sad", Flow.started(PrevSituationEmoPlayActivity.class).getStringExtra("emo"));
        assertTrue(play.isFinishing());
    }

    @Test
    public void homeAndBackEndTheSession() {
        play();
        Flow.click(play, R.id.buttonBack);
        assertEquals("happy", Flow.started(PrevSituationEmoPlayActivity.class).getStringExtra("emo"));

        // A second session is built from a fresh launch, and the play field then points to it.
        play();
        Flow.click(play, R.id.buttonHome);
        Flow.started(HomeActivity.class);
        assertTrue(play.isFinishing());
    }
}
