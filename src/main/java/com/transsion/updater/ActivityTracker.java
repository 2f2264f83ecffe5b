/*
 * Keeps Updater's shared statics in step with activity lifecycles: which started activity a dialog
 * can attach to, how many activities are started, and whether a check is queued. The first start
 * queues one UpdateCheckTask on Updater's executor. A destroy while no activity is started clears
 * the queued flag and the ignore flag, so the next start checks again.
 */
package com.transsion.updater;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    final boolean fetchConfigMode;

    ActivityTracker(boolean fetchConfigMode) {
        this.fetchConfigMode = fetchConfigMode;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Updater.currentActivity = activity;

        // Only the first start since the last reset queues a check; later starts skip it until
        // onActivityDestroyed clears the flag with the count at 0.
        if (!Updater.checkScheduled) {
            Updater.executor.execute(new UpdateCheckTask(this));
            Updater.checkScheduled = true;
        }

        Updater.startedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Updater.startedActivityCount--;

        // Clears the reference only when the stopping activity is the one last started, so a newer
        // started activity is kept.
        if (Updater.currentActivity != null && Updater.currentActivity.equals(activity)) {
            // 对上了
            Updater.currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (Updater.startedActivityCount == 0) {
            Updater.checkScheduled = false;
            Updater.ignoreNextUpdate = false;
        }

        try {
            // The dialog's context wraps the activity it was shown on; the reference is dropped
            // when that activity is destroyed, and a failed cast is swallowed.
            if (Updater.updateDialog != null) {
                // 如果当前需要释放了，就需要做解除对activity的引用了
                Context context = ((ContextThemeWrapper) Updater.updateDialog.getContext()).getBaseContext();
                if (context.equals(activity)) {
                    Updater.updateDialog = null;
                }
            }
        } catch (Exception e) {
        }
    }
}
