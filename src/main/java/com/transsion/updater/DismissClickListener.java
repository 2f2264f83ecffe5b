/*
 * Later button handler: only dismisses the dialog, so the activity stays open.
 */
package com.transsion.updater;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final UpdateDialog dialog;

    DismissClickListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
