/*
 * Before each test, the base puts the Robolectric application into a known state. It fetches the
 * "prefs" store and resets MainActivity's static mode flags. It also fixes the hour, locale and
 * night mode, grants notification and exact-alarm rights, and makes every media source playable.
 * Tests then open activities through controllers that are kept so that the teardown can destroy
 * them. After each click they advance the paused main looper by a fixed span and read views of the
 * screen or of the latest dialog. goOnline binds a loopback socket and publishes its port in a
 * system property, and the teardown removes both again.
 */
package com.dorlaria.learnoldnorsefree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// Shared by the tests: the app's state reset, the clock's hour, the main looper, dialogs and started activities
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Application app;
    SharedPreferences prefs;
    /**
     * Stays null unless goOnline ran, which is why closeListener checks it before closing.
     */
    private ServerSocket listener;
    /**
     * Every activity built through open is added here, so each one is destroyed after the test
     * even if the test fails midway.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // These static flags survive from one test to the next in the same process, so each test
        // starts in free mode with the other modes off.
        MainActivity.isUsingFree = true;
        MainActivity.isDictionary = false;
        MainActivity.isOldNorseNames = false;
        MainActivity.isPersonalizedCourse = false;
        // Fixing noon keeps hour-dependent screens, such as the gems menu that HomeScreenTest
        // expects at 23:00, from depending on when the suite runs.
        setHour(12);
        // Fixed so that formatted numbers and dates in the assertions come out the same on any
        // host.
        Locale.setDefault(Locale.US);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The placeholder sounds: the shadow MediaPlayer plays any data source as a 1 s sound
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void closeListener() throws IOException {
        // Destroyed, the test's activities leave AppCompat's night mode changes of later tests alone
        for (ActivityController<?> controller : started) controller.close();
        System.clearProperty("network.check.port");
        if (listener != null) listener.close();
    }

    // Picks the default time zone in which the clock now reads this hour
    static void setHour(int hour) {
        // Finds the whole-hour offset from the current UTC hour to the wanted hour, kept within
        // -12 to +11. Example: UTC 03:00 and hour 12 give floorMod(21, 24) - 12 = 9, so the zone
        // is GMT+09:00. With hour 23, floorMod(32, 24) - 12 = -4 gives GMT-04:00, and 3 - 4 reads
        // 23 on the previous day.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        // "%+03d" always prints a sign and at least two digits, e.g. 9 becomes "+09" and -4
        // becomes "-04", giving ids like GMT+09:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    // A device with Wi-Fi whose reachability check reaches a listener on this machine
    void goOnline() throws IOException {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The Wi-Fi capabilities are attached to the currently active network, so code asking for
        // that network's capabilities sees a Wi-Fi link.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
        // Port 0 lets the system choose a free port. Binding to the loopback address keeps the
        // socket reachable only from this machine, and 50 is the backlog of pending connections.
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The chosen port is published under this key; closeListener clears it so a later test
        // without goOnline does not inherit it.
        System.setProperty("network.check.port", String.valueOf(listener.getLocalPort()));
    }

    static void idle(int millis) {
        // Robolectric's paused looper runs only the tasks that fall due within this span,
        // advancing the clock as it goes, so delayed work posted by the app runs in step with the
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    MainActivity home() {
        MainActivity activity = open(MainActivity.class, new Intent(app, MainActivity.class));
        // The 1500 ms let delayed start-up tasks of the home screen run before the test reads it.
        idle(1500);
        return activity;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        // setup() drives the activity through create, start, resume and making it visible, so its
        // views are laid out when this returns.
        return controller.setup().get();
    }

    Intent nextStarted() {
        // Each call takes the oldest recorded start off the queue, so successive calls return
        // successive starts, and null once none remain.
        return shadowOf(app).getNextStartedActivity();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // The 100 ms idle lets anything the click handler posted to the main looper run before the
        // test checks the outcome.
        idle(100);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    static String text(View root, int id) {
        // Throws if the view is missing or is not a TextView, which makes a wrong id fail the test
        // at once.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String message(Dialog alert) {
        // android.R.id.message is the message view of the standard alert layout, so this only
        // works on alert dialogs.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(Dialog alert, int button) {
        ((AlertDialog) alert).getButton(button).performClick();
        idle(100);
    }
}
