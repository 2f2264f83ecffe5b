/*
 * Posted to the UI thread by doUpdate; builds and shows the update dialog over the current
 * activity.
 */
package com.transsion.updater;

final class ShowDialogTask implements Runnable {

    @Override
    public void run() {
        Updater.updateDialog = new UpdateDialog(Updater.currentActivity, Updater.updateInfo);
        Updater.updateDialog.show();
    }

}
