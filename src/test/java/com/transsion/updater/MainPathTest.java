/*
 * Runs the whole path an app takes. A type 2 rule is served whose content carries HTML, initialize
 * fetches it, and one activity start shows UpdateDialog. The dialog shows the content without its
 * tags, with the later and update buttons visible and close gone.
 */
package com.transsion.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainPathTest extends UpdaterTestBase {

    @Test
    public void typeTwoRuleShowsTheDialogOnActivityStart() throws Exception {
        remoteConfig(rule(2, 1, 0, 10, 3, 1), "<b>Version 2</b> is out");
        Updater.initialize(app);
        start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("Version 2 is out", ((TextView) dialog.findViewById(R.id.tv_update_dialog_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update_later).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update_do).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_close).getVisibility());
    }
}
