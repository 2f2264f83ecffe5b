/*
 * Exercises Updater.doUpdate and everything it can lead to. That covers the gates that hold a
 * reminder back, the type 1 notification, the type 2 and 3 dialogs and their buttons, the store
 * launch and its fallback, hasNewVersion, UpdateDialog built by the app itself, and the daily
 * fetch cap. Most tests load a rule with cachedConfig, then either start an activity or call
 * Updater directly. They read do_update_times and last_notify_time in prefs to tell whether a
 * reminder ran.
 */
package com.transsion.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The reminder's gates, types and store calls, with the cached config, and the sixth fetch of a day. */
public class ReminderTest extends UpdaterTestBase {

    @Test
    public void eachGateStopsTheReminderAndLeavesTheCounters() throws Exception {
        cachedConfig(rule(9, 1, 0, 10, 10, 0));
        // Two days back, so only the rule with interval 3 is held by the interval gate, while
        // interval 1 has already passed.
        long twoDaysAgo = System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000;
        // A count of 1 is already at freq 1 for the first blocked rule and below freq 10 for all
        // the others.
        Updater.prefs.edit().putInt("do_update_times", 1).putLong("last_notify_time", twoDaysAgo).apply();

        String[] blocked = {
                rule(9, 1, 0, 10, 1, 1),  // updateFreq reached
                rule(9, 1, 0, 10, 10, 3), // updateInterval days not passed
                rule(9, 1, 1, 10, 10, 1), // versionCode 0 below updateMinVer
                rule(9, 1, 0, -1, 10, 1), // versionCode 0 above updateMaxVer
        };
        for (String rule : blocked) {
            // Assigned directly, so each rule is tested with no fetch in between, and the rule
            // string names any assertion that fails.
            Updater.updateInfo = JsonMapper.fromJson(rule, UpdateInfo.class);
            Updater.doUpdate();
            assertEquals(rule, 1, times());
            assertEquals(rule, twoDaysAgo, lastNotifyTime());
        }
        // With no rule at all doUpdate does nothing, and the count stays 1.
        Updater.updateInfo = null;
        Updater.doUpdate();
        assertEquals(1, times());

        // This rule passes every gate: count 1 is under freq 10, two days exceed interval 1, and
        // versionCode 0 lies within 0 to 10. Only the ignore flag can stop it.
        Updater.updateInfo = JsonMapper.fromJson(rule(9, 1, 0, 10, 10, 1), UpdateInfo.class);
        Updater.forceIgnoreNextUpdate();
        Updater.doUpdate();
        assertEquals(1, times());

        // Clearing the flag directly lets the same rule run within this test; the count goes from
        // 1 to 2.
        Updater.ignoreNextUpdate = false;
        Updater.doUpdate();
        assertEquals(2, times());
        assertTrue(lastNotifyTime() > twoDaysAgo);
    }

    @Test
    public void sixthFetchOfADayIsIgnored() throws Exception {
        cachedConfig(rule(9, 1, 0, 10, 10, 0));
        for (int i = 0; i < 4; i++) {
            // These four fetches read the type 9 file that cachedConfig wrote. The fetch inside
            // cachedConfig goes to the Remote Config class itself and is not among the calls
            // counted here.
            Updater.doFetchConfig(false); // calls one to four of the day
        }
        remoteConfig(rule(2, 1, 0, 10, 10, 0), "x");
        // The fifth call of the day still applies its rule, so updateType turns from 9 to 2.
        Updater.doFetchConfig(false);
        settle();
        assertEquals(2, Updater.updateInfo.getUpdateType());

        remoteConfig(rule(3, 2, 0, 10, 10, 0), "x");
        // The sixth call is dropped: its type 3 rule never replaces type 2.
        Updater.doFetchConfig(false);
        settle();
        assertEquals(2, Updater.updateInfo.getUpdateType());
    }

    @Test
    public void typeOnePostsANotificationThatOpensTheStore() throws Exception {
        cachedConfig(rule(1, 1, 0, 10, 10, 0));
        start();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(6636321);
        assertEquals("update", notification.getChannelId());
        View content = notification.contentView.apply(app, null);
        assertEquals("New version", ((TextView) content.findViewById(R.id.tv_custom_content)).getText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(STORE_URI, tap.getDataString());
        // The tap targets the Play Store package explicitly.
        assertEquals("com.android.vending", tap.getPackage());
        assertEquals(1, times());

        // The second round gives the launcher icon an adaptive icon, so the notification must also
        // be built when the icon is not a plain bitmap.
        Drawable layer = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
        shadowOf(app.getPackageManager()).addDrawableResolution(app.getPackageName(), R.drawable.ic_launcher, new AdaptiveIconDrawable(layer, layer));
        // Clearing first means the later lookup can only succeed if a second notification was
        // posted.
        app.getSystemService(NotificationManager.class).cancelAll();
        // Called directly because the cycle has already checked once. Freq 10 and interval 0 let
        // it run again, taking the count from 1 to 2.
        Updater.doUpdate();
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(6636321));
        assertEquals(2, times());
    }

    @Test
    public void typeTwoDialogLaterDismissesUpdateOpensTheStoreBackStays() throws Exception {
        cachedConfig(rule(2, 1, 0, 10, 10, 0));
        ActivityController<Activity> activity = start();
        Dialog dialog = Updater.updateDialog;
        assertEquals(1, times());
        // Back leaves a type 2 dialog open, so only its buttons can close it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_update_later).performClick();
        assertFalse(dialog.isShowing());
        // Later only dismisses; no activity is started.
        assertNull(nextStartedActivity());

        endCycle(activity);
        // A new cycle shows a fresh dialog, because interval 0 and freq 10 allow a second
        // reminder.
        start();
        dialog = Updater.updateDialog;
        dialog.findViewById(R.id.btn_update_do).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(STORE_URI, nextStartedActivity().getDataString());
    }

    @Test
    public void typeThreeDialogClosesWithItsActivityOrOpensTheStore() throws Exception {
        cachedConfig(rule(3, 1, 0, 10, 10, 0));
        ActivityController<Activity> activity = start();
        Dialog dialog = Updater.updateDialog;
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_later).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_close).getVisibility());

        dialog.findViewById(R.id.tv_close).performClick();
        assertFalse(dialog.isShowing());
        // Close on a type 3 dialog also finishes the activity behind it.
        assertTrue(activity.get().isFinishing());
        // performClick calls the listener directly, so the update button is reached even though
        // the dialog is no longer showing.
        dialog.findViewById(R.id.btn_update_do).performClick();
        assertEquals(STORE_URI, nextStartedActivity().getDataString());
    }

    @Test
    public void gotoGooglePlayFallsBackToAnyStoreApp() throws Exception {
        cachedConfig(rule(9, 1, 0, 10, 10, 0));
        // Robolectric records a started intent without resolving it by default, so the first
        // attempt, with the Play Store package, goes through.
        Updater.gotoGooglePlay();
        Intent store = nextStartedActivity();
        assertEquals(STORE_URI, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // Without the Play Store app only another store resolves the intent.
        shadowOf(app).checkActivities(true);
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.store";
        other.activityInfo.name = "org.example.store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URI)), other);
        Updater.gotoGooglePlay();
        Intent fallback = nextStartedActivity();
        assertEquals(STORE_URI, fallback.getDataString());
        assertNull(fallback.getPackage());
    }

    @Test
    public void hasNewVersionComparesVersionCodeWithLatest() throws Exception {
        // Before any rule is loaded there is no new version.
        assertFalse(Updater.hasNewVersion());
        cachedConfig(rule(9, 1, 0, 10, 10, 0));
        // updateLatestVer 1 is above the app's versionCode 0.
        assertTrue(Updater.hasNewVersion());
        Updater.updateInfo.setUpdateLatestVer(0);
        // 0 equals versionCode 0, which does not count as newer.
        assertFalse(Updater.hasNewVersion());
    }

    @Test
    public void dialogShownByTheAppNeedsTypeTwoOrThree() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateInfo info = JsonMapper.fromJson(rule(3, 1, 0, 10, 10, 0), UpdateInfo.class);
        // The rule JSON carries no content, so it is set here before show.
        info.setUpdateContent("x");
        UpdateDialog dialog = new UpdateDialog(activity, info);
        dialog.show();
        assertTrue(dialog.isShowing());

        // A null info, or a type other than 2 or 3, ends in IllegalArgumentException from either
        // the constructor or show; the lambda covers both.
        assertThrows(IllegalArgumentException.class, () -> new UpdateDialog(activity, null).show());
        info.setUpdateType(1);
        assertThrows(IllegalArgumentException.class, () -> new UpdateDialog(activity, info).show());
    }
}
