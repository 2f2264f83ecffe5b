/*
 * Boots ExampleApp in Robolectric and starts one plain activity. It then waits for the library's
 * queued work and prints what came of it: the Remote Config URL, the library's log lines under the
 * tag Updater, any dialog still showing, and every notification posted. The waiting has to come
 * first, because the library does its work on Updater.executor and the main looper, not inside the
 * activity start.
 */
package com.transsion.updater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs ExampleApp under Robolectric, the Android host here: one activity starts, the library does
 * its work, and this prints what a user would get. The plain test command does not run it; the
 * README has the command that does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        System.out.println("Remote Config: " + System.getProperty("remoteconfig.url"));
        Robolectric.buildActivity(Activity.class).setup();
        // Each round waits on an empty task on Updater.executor and then idles the main looper.
        // Three rounds give work passed back and forth between the two threads three chances to
        // finish before anything is read.
        for (int i = 0; i < 3; i++) {
            Updater.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Updater")) {
            System.out.println("library log: " + item.msg);
        }

        boolean shown = false;
        // getLatestDialog gives the last dialog created in this run, or null. isShowing screens
        // out one already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            shown = true;
            System.out.println("Dialog: " + text(dialog.findViewById(R.id.tv_update_dialog_content)));
            // These are the later, update and close controls. For a type 2 rule the first two are
            // visible, and for type 3 close replaces later.
            for (int id : new int[]{R.id.btn_update_later, R.id.btn_update_do, R.id.tv_close}) {
                View control = dialog.findViewById(id);
                System.out.println("  control \"" + text(control) + "\": "
                        + (control.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            }
        }
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            shown = true;
            // Inflates the notification's custom RemoteViews against the application, so its text
            // view can be read like any view.
            View content = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
            System.out.println("Notification on channel " + notification.getChannelId() + ": "
                    + text(content.findViewById(R.id.tv_custom_content)));
            // The saved intent is the one the tap's PendingIntent would start, so its data is the
            // store link.
            System.out.println("  tap opens: " + shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        }
        if (!shown) {
            System.out.println("Nothing was shown: the library log above says why.");
        }
    }

    private static String text(View view) {
        // Casts without a check, so every id passed here must name a TextView in the layout.
        // Another view type stops the run with a ClassCastException, and an absent id with a
        // NullPointerException.
        return ((TextView) view).getText().toString();
    }
}
