/*
 * Runs the manifest's launcher activity under Robolectric against a local ScoreServer that answers
 * every request with a temp match file. Each test writes that file with serve and launches the
 * activity. It then alternates real sleeps with draining the paused main looper through
 * waitForText or poll, because Volley fetches on its own threads and delivers results through
 * main-looper posts. The proxy properties set before each test send the app's plain HTTP requests
 * to that server whatever their host. Server errors, a silent socket, pause and resume, the
 * interstitial and the back image are all driven through the same launch path.
 */
package com.belnebex.cricketlinepro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class LiveLineActivityTest {
    private File match;
    private HttpServer server;

    @Before
    public void startScoreServer() throws Exception {
        // Created empty, so until serve writes it the server answers 200 with an empty body.
        match = File.createTempFile("match", ".json");
        // Port 0 lets the system pick a free port, which the next lines read back from the
        // server's address.
        server = ScoreServer.start(match.getPath(), 0);
        // HttpURLConnection, which Volley's default stack uses, honours these JVM-wide properties,
        // so a request for any http URL goes to the score server. They outlive @After, but the
        // next @Before overwrites them.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopScoreServer() {
        // A delay of 0 closes at once without waiting for exchanges still in progress.
        server.stop(0);
        match.delete();
    }

    /** Starts the manifest's launcher activity, as the host does. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the launcher class from the package manager, so the test follows the manifest
        // instead of naming the activity. setup() runs create, start and resume and makes the
        // activity visible.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Writes a one-element answer, or with more elements when given. */
    private void serve(String team1, String... more) throws Exception {
        // Every element shares these fixed values, which the assertions check, and differs only in
        // team1.
        String element = "{\"id\":\"1\",\"team1\":\"%s\",\"team2\":\"AUS\",\"runs\":\"145\",\"wickets\":\"3\","
                + "\"overs\":\"17.2\",\"target\":\"181\",\"bat1\":\"b1\",\"bat2\":\"b2\",\"bow\":\"bw\",\"fav\":\"IND\","
                + "\"status\":\"live\",\"rate1\":\"45\",\"rate2\":\"48\",\"sesso\":\"20\",\"sessrate1\":\"176\","
                + "\"sessrate2\":\"178\",\"runn\":\"8.3\",\"ballr\":\"18\",\"runx\":\"6\",\"ballx\":\"4\","
                + "\"curbat\":\"cb\",\"curbow\":\"cw\"}";
        StringBuilder elements = new StringBuilder(String.format(element, team1));
        for (String other : more) {
            // An argument starting with { goes in as written, so a test can serve a partial
            // element; any other argument is a team name. serve("IND", "ENG") writes
            // {"LiveStatus":[IND element,ENG element]}.
            elements.append(',').append(other.startsWith("{") ? other : String.format(element, other));
        }
        Files.write(match.toPath(), ("{\"LiveStatus\":[" + elements + "]}").getBytes("UTF-8"));
    }

    /** Lets the score server answer and the main looper deliver, for up to five seconds. */
    static void waitForText(Activity activity, int id, String text) throws InterruptedException {
        TextView view = activity.findViewById(id);
        // 250 rounds of 20 ms give about 5 s. The loop stops early once the view exists with the
        // text, and the asserts then report the last state seen. contentEquals compares the
        // CharSequence without converting it to a String first.
        for (int i = 0; i < 250 && (view == null || !text.contentEquals(view.getText())); i++) {
            // The sleep lets the network thread answer, and idle then runs whatever it posted to
            // the main looper.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            view = activity.findViewById(id);
        }
        assertNotNull(view);
        assertEquals(text, view.getText().toString());
    }

    private static void poll(Duration time) throws InterruptedException {
        // Each round advances the looper clock by 500 ms so callbacks scheduled up to then fire.
        // It then gives the network 100 ms of real time and delivers the answer.
        // Duration.ofSeconds(1) makes two rounds.
        for (long ms = 0; ms < time.toMillis(); ms += 500) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void launcherStartsLiveLineWithItsViewsAndAsksAtOnce() throws Exception {
        serve("IND");
        Activity activity = launch().get();

        assertTrue(activity.getApplication() instanceof MyAppController);
        assertTrue(activity instanceof LiveLineActivity);
        assertEquals("vs", ((TextView) activity.findViewById(R.id.versus)).getText().toString());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        waitForText(activity, R.id.opponent01, "IND");
    }

    @Test
    public void showsLastReadableElementAndFollowsTheServer() throws Exception {
        // The third element has only id and team1, so the test expects the screen to show ENG, the
        // last element with every field.
        serve("IND", "ENG", "{\"id\":\"3\",\"team1\":\"NZ\"}");
        Activity activity = launch().get();

        waitForText(activity, R.id.opponent01, "ENG");
        waitForText(activity, R.id.runText, "Run / W: 145 / 3");
        waitForText(activity, R.id.overText, "Overs: 17.2");
        waitForText(activity, R.id.targetText, "Targets: 181");
        waitForText(activity, R.id.tvRcbUnderNeath, "BALL R.     18");
        waitForText(activity, R.id.tvNehra, "bw");

        // LiveStatus is an object here, not an array, and the screen is expected to keep ENG.
        Files.write(match.toPath(), "{\"LiveStatus\":{}}".getBytes("UTF-8"));
        poll(Duration.ofSeconds(1));
        waitForText(activity, R.id.opponent01, "ENG");

        // A valid file again, so one polling round should replace ENG with SL.
        serve("SL");
        poll(Duration.ofMillis(500));
        waitForText(activity, R.id.opponent01, "SL");
    }

    @Test
    public void pollingStopsOnPauseAndStartsOnResume() throws Exception {
        serve("IND");
        ActivityController<? extends Activity> controller = launch();
        waitForText(controller.get(), R.id.opponent01, "IND");

        controller.pause();
        // Written while paused: two seconds of looper time must pass without PAK showing, and one
        // poll after resume must show it.
        serve("PAK");
        poll(Duration.ofSeconds(2));
        waitForText(controller.get(), R.id.opponent01, "IND");

        controller.resume();
        poll(Duration.ofMillis(500));
        waitForText(controller.get(), R.id.opponent01, "PAK");
    }

    @Test
    public void serverErrorShowsTheWarning() throws Exception {
        // With the file gone the server answers 500, which the app is expected to report with the
        // snackbar.
        match.delete();
        ActivityController<? extends Activity> controller = launch();

        waitForText(controller.get(), R.id.snackbar_text, "PLEASE CHECK YOUR INTERNET");

        // Lets the snackbar time out: SnackbarManager outlives the test.
        controller.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void stalledServerTimesOutToTheWarning() throws Exception {
        // A bound socket that never accepts or answers, so connections wait in its backlog and the
        // request runs until its timeout.
        try (ServerSocket stalled = new ServerSocket(0)) {
            // Only the port is replaced; the real server keeps running and is stopped in @After.
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            ActivityController<? extends Activity> controller = launch();
            // This wait is in real time because the request's timeout runs on Volley's thread, not
            // on the looper's clock.
            Thread.sleep(7000);

            waitForText(controller.get(), R.id.snackbar_text, "PLEASE CHECK YOUR INTERNET");

            controller.pause();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    @Test
    public void interstitialShowsOnceLoaded() throws Exception {
        serve("IND");
        launch();
        // The stub InterstitialAd reports loaded through a main-looper post, so idle runs that
        // post and whatever the activity does on load.
        shadowOf(getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backImageClosesTheScreen() throws Exception {
        serve("IND");
        Activity activity = launch().get();

        activity.findViewById(R.id.backImage).performClick();

        assertTrue(activity.isFinishing());
    }
}
