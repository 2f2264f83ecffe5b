/*
 * Update button handler: dismisses the dialog, then opens the app's store page through
 * Updater.gotoGooglePlay.
 */
package com.transsion.updater;

import android.view.View;

class GotoStoreClickListener implements View.OnClickListener {

    final UpdateDialog dialog;

    GotoStoreClickListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Updater.gotoGooglePlay();
    }

}
