/*
 * Opens the statistics screen from the launcher under Robolectric, presses its buttons, and checks
 * two things: the HTML the web view was last given and the share intent each button starts. Each
 * test stores statistic rows, log lines or settings through Global or shared preferences before
 * clicking, so the screen shows what the test wrote.
 */
package com.orange.emoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * A statistic row with its first six columns filled and a trailing comma, so a test appends
     * only time spent and result to reach the eight columns of the header.
     */
    private static final String ROW = "01/02/2026 10:00:00,Ana,7,happy,high,10 seconds,";
    private StatisticsActivity statistics;

    @Before
    public void openFromTheLauncher() {
        // Runs before each test, so every test starts from the launcher's real navigation path.
        statistics = Flow.clickOpen(Flow.launch(), R.id.buttonStatistics, StatisticsActivity.class);
    }

    /**
     * Returns the data last passed to loadDataWithBaseURL, which is what a button displayed; URL
     * loads are tracked apart and read with getLastLoadedUrl.
     */
    private String shown() {
        return shadowOf((WebView) statistics.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theFormPageIsRequestedOnOpen() {
        assertEquals("https://docs.google.com/a/company.example/forms/d/e/FORM_ID/viewform",
                shadowOf((WebView) statistics.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void sendingTheStatisticsShowsAndMailsThem() {
        // With nothing recorded, a placeholder line is shown and the mail carries no attachment.
        Flow.click(statistics, R.id.button4);
        assertEquals("No statistics yet\n", shown());
        assertNull(Flow.started().getParcelableExtra(Intent.EXTRA_STREAM));

        // Rows come back in insertion order, under the column header, each ending in <br>.
        Global.addStatistic(ROW + "1.2 seconds,positive");
        Global.addStatistic(ROW + "10 seconds,negative");
        Flow.click(statistics, R.id.button4);
        assertEquals("DATE,NICK,AGE,EMOTION TRAINED,LEVEL,TIMEOUT SELECTED,TIME SPENT,RESULT<br>"
                + ROW + "1.2 seconds,positive<br>" + ROW + "10 seconds,negative<br>", shown());
        Intent mail = Flow.started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Global.getUriStatistics(), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sendingTheLogShowsItAndMailsItWithTheStatisticsAndSettings() {
        // commit() stores the settings before the click reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("nick", "Ana").putInt("edad", 7)
                .putInt("show_contexto_happy", 0).putString("contexto_happy", "At a party").commit();
        Global.addLog("Session started");
        Global.addStatistic(ROW + "1.2 seconds,positive");

        Flow.click(statistics, R.id.button8);
        // Log lines carry a bracketed prefix that varies, so only the ending is compared.
        assertTrue(shown().endsWith("]: Session started<br>"));
        Intent mail = Flow.started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The log comes first in the attachment list, then the statistics.
        assertEquals(Arrays.asList(Global.getUriLog(), Global.getUriStatistics()),
                mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Nick: Ana\nAge: 7\n"));
        // Settings the test leaves unset appear as 0 and default.
        assertTrue(text, text.contains("Emotion: happy\nDificulty: 0\nShow Image Contexto: 0\nImage: default\nContext: At a party\n"));
    }

    @Test
    public void resetEmptiesTheStatisticsAndLeavesOneLineInTheLog() {
        Global.addStatistic(ROW + "1.2 seconds,positive");
        Global.addLog("Session started");

        Flow.click(statistics, R.id.button9);
        assertEquals("No statistics yet\n", shown());
        Flow.click(statistics, R.id.button10);
        // The whole log must be one bracketed line reading Reset, so the earlier line is gone.
        assertTrue(Global.getLogHtml().matches("\\[[^]]*\\]: Reset<br>"));
    }
}
