/*
 * Receives the result of a Firebase Remote Config fetch. On success it activates the fetched
 * values, then queues an ApplyConfigTask on Updater's executor that carries showDialogIfNeed; on
 * failure it only logs.
 */
package com.transsion.updater;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

final class FetchCompleteListener implements OnCompleteListener {

    /**
     * doFetchConfig's flag: when set, ApplyConfigTask runs doUpdate after applying the config.
     */
    final boolean showDialogIfNeed;

    FetchCompleteListener(boolean showDialogIfNeed) {
        this.showDialogIfNeed = showDialogIfNeed;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        if (task.isSuccessful()) {
            Log.i("Updater", "get remote config success");

            // Must come before ApplyConfigTask, which reads the activated values through
            // fetchUpdateInfo.
            FirebaseRemoteConfig.getInstance().activateFetched();

            Updater.executor.execute(new ApplyConfigTask(this));
        } else {
            Log.i("Updater", "remote config fetch failed");
        }
    }
}
