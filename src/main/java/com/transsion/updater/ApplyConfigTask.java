/*
 * Runs on Updater's executor after a successful fetch. It reloads UpdateInfo from the activated
 * config and, when the listener asks for it, runs doUpdate.
 */
package com.transsion.updater;

class ApplyConfigTask implements Runnable {

    final FetchCompleteListener listener;

    ApplyConfigTask(FetchCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        int oldVersion = Updater.updateInfo == null ? 0 : Updater.updateInfo.getUpdateVer();
        Updater.updateInfo = Updater.fetchUpdateInfo();
        if (Updater.updateInfo != null) {
            // A raised updateVer, e.g. 3 to 4, clears the prompt count, so the new version gets
            // its full updateFreq prompts; with no earlier config the old value is 0.
            if (oldVersion < Updater.updateInfo.getUpdateVer()) {
                // 如果发现新版本号比旧的高，则直接将已升级次数计数归零
                Updater.prefs.edit().remove("do_update_times").apply();
            }
        }

        if (listener.showDialogIfNeed) {
            Updater.doUpdate();
        }
    }

}
