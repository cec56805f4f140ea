package com.orange.emoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Walks the app as a user does: from the manifest's launcher through the screens that each click
 * starts.
 */
final class Flow {

    static HomeActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.orange.emoplay");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Clicks the view, as its android:onClick binds it. */
    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text that the screen's TextView shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent started last, taken from the queue of started intents. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent of the screen started last, checked to be of the given class. */
    static Intent started(Class<? extends Activity> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen started last, keeping its controller for pause and resume. */
    static <T extends Activity> ActivityController<T> openController(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /** Opens the screen started last. */
    static <T extends Activity> T open(Class<T> type) {
        return openController(type).get();
    }

    /** Clicks the view and opens the screen that it starts. */
    static <T extends Activity> T clickOpen(Activity activity, int id, Class<T> type) {
        click(activity, id);
        return open(type);
    }
}
