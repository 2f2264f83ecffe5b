/*
 * Queued on an activity start: fetches remote config and then prompts when fetch mode is on,
 * otherwise prompts from the config already loaded.
 */
package com.transsion.updater;

class UpdateCheckTask implements Runnable {

    final ActivityTracker tracker;

    UpdateCheckTask(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        if (tracker.fetchConfigMode) {
            Updater.doFetchConfig(true);
        } else {
            Updater.doUpdate();
        }
    }

}
