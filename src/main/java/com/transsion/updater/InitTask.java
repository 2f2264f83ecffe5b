/*
 * Loads the activated config and opens the private preferences, so check tasks queued later on the
 * same executor find prefs set.
 */
package com.transsion.updater;

import android.content.Context;

final class InitTask implements Runnable {

    @Override
    public void run() {
        // 取得最新的配置
        Updater.updateInfo = Updater.fetchUpdateInfo();

        // 初始化配置
        Updater.prefs = Updater.appContext.getSharedPreferences("__update_settings__", Context.MODE_PRIVATE);
    }

}
