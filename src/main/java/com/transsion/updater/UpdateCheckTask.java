package com.transsion.updater;

class UpdateCheckTask implements Runnable {

    final ActivityTracker lifecycle;

    UpdateCheckTask(ActivityTracker lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public void run() {
        // In fetch mode, doUpdate runs only after a successful fetch. Otherwise it uses the config
        // cached by InitTask.
        if (lifecycle.fetchConfigMode) {
            Updater.doFetchConfig(true);
        } else {
            Updater.doUpdate();
        }
    }

}
