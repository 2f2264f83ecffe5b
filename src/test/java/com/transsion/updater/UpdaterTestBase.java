/*
 * Holds the shared steps the tests are built from. freshProcess clears Updater's static fields
 * before each test. rule and remoteConfig write a rule into a temporary JSON file that
 * remoteconfig.url names, and cachedConfig fetches, activates and initializes from it. settle
 * drains the library's queued work, start and endCycle move activities through their lifecycle,
 * and times, lastNotifyTime and nextStartedActivity read the results. The prefs readers need the
 * library initialized first, since they go through Updater.prefs.
 */
package com.transsion.updater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs the library as an app joins it. Updater's state is static and Robolectric keeps it from one
 * test to the next, so each test first resets it to a fresh process's; the build forks a JVM per
 * test class, which resets the private daily fetch count.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UpdaterTestBase {

    /**
     * The store link for the test app's package; every store assertion compares against it.
     */
    static final String STORE_URI = "market://details?id=com.transsion.updater";

    Application app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        Updater.currentActivity = null;
        Updater.startedActivityCount = 0;
        Updater.updateInfo = null;
        Updater.checkScheduled = false;
        Updater.ignoreNextUpdate = false;
        Updater.updateDialog = null;
        // Cleared so that a test which writes no rule makes every fetch fail for want of a URL.
        System.clearProperty("remoteconfig.url");
    }

    /** A rule in update_rule's JSON form; updateLatestVer is updateVer. The app's versionCode is 0. */
    static String rule(int type, int ver, int min, int max, int freq, int interval) {
        // For example, rule(2, 1, 0, 10, 3, 1) gives
        // {"updateType":2,"updateVer":1,"updateLatestVer":1,"updateMinVer":0,"updateMaxVer":10,"updateFreq":3,"updateInterval":1}.
        return String.format("{\"updateType\":%d,\"updateVer\":%d,\"updateLatestVer\":%d,\"updateMinVer\":%d,"
                + "\"updateMaxVer\":%d,\"updateFreq\":%d,\"updateInterval\":%d}", type, ver, ver, min, max, freq, interval);
    }

    /** Points the Remote Config stand-in at a file with these two values. */
    static void remoteConfig(String rule, String content) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        // Each call makes a new file, and deleteOnExit removes them all when the forked JVM ends.
        file.deleteOnExit();
        // content is placed between quotes as it is, so it must hold no double quote or backslash.
        String json = "{\"update_rule\":" + rule + ",\"update_content\":\"" + content + "\"}";
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // toURI gives a file: URL, which the fetch opens with URL.openStream.
        System.setProperty("remoteconfig.url", file.toURI().toString());
    }

    /** Starts the library in the cached-config mode with this rule activated. */
    void cachedConfig(String rule) throws Exception {
        remoteConfig(rule, "New version");
        FirebaseRemoteConfig.getInstance().fetch();
        // Fetched and activated before initialize, so the library, started with false, finds this
        // rule among the active values.
        FirebaseRemoteConfig.getInstance().activateFetched();
        Updater.initialize(app, false);
        // Lets initialize's queued work finish, so updateInfo and prefs are set by the time the
        // test goes on.
        settle();
    }

    /** Runs what the library queued on its executor and on the main thread. */
    static void settle() throws Exception {
        // Three rounds of waiting on an empty executor task and idling the main looper, so work
        // handed between the two threads up to three times is done.
        for (int i = 0; i < 3; i++) {
            Updater.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ActivityController<Activity> start() throws Exception {
        // setup runs create, start, postCreate, resume and visible, so the library sees a full
        // activity start.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        settle();
        return controller;
    }

    /** Stops and destroys every started activity: the cycle ends. */
    static void endCycle(ActivityController<?>... controllers) throws Exception {
        for (ActivityController<?> controller : controllers) {
            // Pause, stop and destroy in Android's order, so the library gets every stop and
            // destroy callback for each activity.
            controller.pause().stop().destroy();
        }
        settle();
    }

    int times() {
        // Counts the reminders that ran. It reads 0 when the key is absent, as after a higher
        // updateVer has removed it.
        return Updater.prefs.getInt("do_update_times", 0);
    }

    long lastNotifyTime() {
        // 0 until a reminder has run.
        return Updater.prefs.getLong("last_notify_time", 0L);
    }

    Intent nextStartedActivity() {
        // Takes the oldest recorded activity start and removes it, or returns null when none
        // remains.
        return shadowOf(app).getNextStartedActivity();
    }
}
