package com.transsion.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainPathTest {

    @Test
    public void typeTwoRuleShowsTheDialogOnActivityStart() throws Exception {
        File config = File.createTempFile("remote-config", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), ("{\"update_rule\": {\"updateType\": 2, \"updateVer\": 1, \"updateMinVer\": 0,"
                + " \"updateMaxVer\": 10, \"updateFreq\": 3, \"updateInterval\": 1},"
                + " \"update_content\": \"<b>Version 2</b> is out\"}").getBytes("UTF-8"));
        System.setProperty("remoteconfig.url", config.toURI().toString());

        Application application = RuntimeEnvironment.getApplication();
        Updater.initialize(application);
        Robolectric.buildActivity(Activity.class).setup();
        for (int i = 0; i < 3; i++) {
            Updater.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("Version 2 is out", ((TextView) dialog.findViewById(R.id.tv_update_dialog_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update_later).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update_do).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_close).getVisibility());
    }
}
