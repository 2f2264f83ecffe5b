package com.transsion.updater;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

final class FetchCompleteListener implements OnCompleteListener {

    /**
     * Carries doFetchConfig's showDialogIfNeed flag.
     */
    final boolean forceUpdate;

    FetchCompleteListener(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        if (task.isSuccessful()) {
            Log.i("Updater", "get remote config success");

            // Values must be activated before ApplyConfigTask reads them, because fetchUpdateInfo
            // sees only activated config. A failed fetch runs nothing.
            FirebaseRemoteConfig.getInstance().activateFetched();

            Updater.executor.execute(new ApplyConfigTask(this));
        } else {
            Log.i("Updater", "remote config fetch failed");
        }
    }
}
