/*
 * Walks from the launcher through the emotion selector to the pre-play screen. It checks each
 * emotion's title, breadcrumb and default image, then that a saved context text and a situation
 * picture in external storage take the place of the defaults, and finally the pre-play screen's
 * buttons. The screens are built from the intents that the clicks start, so each test follows the
 * same path a user takes.
 */
package com.orange.emoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PrePlayTest {

    /**
     * Each call starts from a fresh launch, so the tests do not share screens.
     */
    private static EmoSelectorActivity selector() {
        return Flow.clickOpen(Flow.launch(), R.id.buttonPlay, EmoSelectorActivity.class);
    }

    private static ImageView image(PrevSituationEmoPlayActivity prev) {
        return (ImageView) prev.findViewById(R.id.imageViewEmo);
    }

    @Test
    public void eachEmotionOpensPrePlayWithItsTitleBreadcrumbAndDefaultImage() {
        EmoSelectorActivity selector = selector();
        int[] buttons = {R.id.buttonEmo1, R.id.buttonEmo2, R.id.buttonEmo3};
        String[] titles = {"Happy", "Sad", "Angry"};
        int[] images = {R.drawable.alegria_real, R.drawable.tristeza_real, R.drawable.enfado_real};
        // The same selector is clicked three times; each click starts one intent, and clickOpen
        // builds the screen from it.
        for (int i = 0; i < 3; i++) {
            PrevSituationEmoPlayActivity prev = Flow.clickOpen(selector, buttons[i], PrevSituationEmoPlayActivity.class);
            assertEquals(titles[i], Flow.text(prev, R.id.textViewTitle));
            assertEquals("Home/ " + titles[i] + " /Play", Flow.text(prev, R.id.textViewPath));
            // getCreatedFromResId tells which drawable resource the image was made from.
            assertEquals(images[i], shadowOf(image(prev).getDrawable()).getCreatedFromResId());
        }

        Flow.click(selector, R.id.buttonHome);
        Flow.started(HomeActivity.class);
        Flow.click(selector, R.id.buttonBack);
        assertTrue(selector.isFinishing());
    }

    @Test
    public void prePlayShowsTheSavedContextAndSituationImage() throws Exception {
        // commit writes the context before pre-play reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("contexto_sad", "When the ice cream falls").commit();
        // Emoplay/emo_situation_sad.jpg under external storage is the file that the sad pre-play
        // screen shows.
        File folder = new File(Environment.getExternalStorageDirectory(), "Emoplay");
        folder.mkdirs();
        Bitmap situation = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "emo_situation_sad.jpg"))) {
            situation.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        PrevSituationEmoPlayActivity prev = Flow.clickOpen(selector(), R.id.buttonEmo2, PrevSituationEmoPlayActivity.class);
        assertEquals("When the ice cream falls", Flow.text(prev, R.id.textViewContexto));
        // A width of 40 shows that the image came from the saved file and not from the default
        // drawable.
        assertEquals(40, ((BitmapDrawable) image(prev).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void prePlayLeadsToPlayHelpSettingsHomeAndBack() {
        PrevSituationEmoPlayActivity prev = Flow.clickOpen(selector(), R.id.buttonEmo3, PrevSituationEmoPlayActivity.class);
        // Only the intent is checked here; no session is built.
        Flow.click(prev, R.id.buttonPlay);
        assertEquals("angry", Flow.started(Emoplay3Activity.class).getStringExtra("emo"));
        HelpActivity help = Flow.clickOpen(prev, R.id.buttonHelp, HelpActivity.class);
        // Back in help finishes only help, and the pre-play screen under it is still used for the
        // clicks that follow.
        Flow.click(help, R.id.buttonBack);
        assertTrue(help.isFinishing());
        Flow.clickOpen(prev, R.id.buttonSettings, SettingsSelector.class);
        Flow.click(prev, R.id.buttonHome);
        Flow.started(HomeActivity.class);
        Flow.click(prev, R.id.buttonBack);
        assertTrue(prev.isFinishing());
    }
}
