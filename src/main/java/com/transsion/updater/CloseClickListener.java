/*
 * Close button handler for a forced update: dismisses the dialog, then finishes the activity under
 * it by unwrapping the view's themed context; a context that isn't such an activity is ignored.
 */
package com.transsion.updater;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final UpdateDialog dialog;

    CloseClickListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        try {
            Context context = ((ContextThemeWrapper) v.getContext()).getBaseContext();
            Activity activity = (Activity) context;
            activity.finish();
        } catch (Exception e) {
            // ignore
        }
    }

}
