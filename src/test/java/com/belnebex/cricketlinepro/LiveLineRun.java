/*
 * Reuses LiveLineActivityTest.launch but sets no proxy and starts no score server itself. The
 * app's requests therefore go where its own URLs point, unless proxy properties are given on the
 * command line. Each round collects every TextView's text from the decor view tree and prints only
 * the entries that differ from the previous round.
 */
package com.belnebex.cricketlinepro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the app under Robolectric from the manifest's launcher and runs it in real time for
 * -Dseconds (30 when not given), printing each TextView's id and text whenever the screen changes.
 * Not a test: the README's start command runs it with -Dtest=LiveLineRun.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveLineRun {
    @Test
    public void run() throws Exception {
        Activity activity = LiveLineActivityTest.launch().get();
        Map<String, String> shown = new LinkedHashMap<>();
        // Integer.getInteger reads the system property "seconds"; for example, -Dseconds=10 sets
        // the end 10000 ms ahead.
        for (long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
                System.currentTimeMillis() < end; ) {
            Thread.sleep(500);
            // The real sleep lets network answers arrive, and the equal looper advance fires
            // timers and delivers those answers, keeping the app's clock roughly in step with wall
            // time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Map<String, String> now = new LinkedHashMap<>();
            read(activity.getWindow().getDecorView(), now);
            for (Map.Entry<String, String> view : now.entrySet()) {
                // A new id or changed text is printed. An id that has disappeared prints nothing,
                // since only the current round's entries are walked.
                if (!view.getValue().equals(shown.get(view.getKey()))) {
                    System.out.println(view.getKey() + ": " + view.getValue());
                }
            }
            shown = now;
        }
    }

    private static void read(View view, Map<String, String> texts) {
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            // Keyed by resource entry name, so when two TextViews share an id, the later one in
            // depth-first order wins.
            texts.put(view.getResources().getResourceEntryName(view.getId()), ((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                read(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
