/*
 * Checks Updater's cycle as activities come and go. initialize loads the active rule and the
 * settings prefs. The first activity started in a cycle triggers one check, further starts in that
 * cycle do not, and destroying every activity ends the cycle. The reminder count in prefs serves
 * as the check counter, because type 9 changes nothing else.
 */
package com.transsion.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Start, the check cycle, the ignore flag and the dialog's reference. */
public class LifecycleTest extends UpdaterTestBase {

    // Type 9 is unknown: a check only advances the counters, which tells how many checks ran.
    private static final String UNKNOWN_TYPE = rule(9, 1, 0, 10, 10, 0);

    @Test
    public void initializeLoadsActivatedConfigAndPrefsAndRegistersTheTracker() throws Exception {
        cachedConfig(UNKNOWN_TYPE);
        assertEquals(9, Updater.updateInfo.getUpdateType());
        // assertSame shows Updater holds the very SharedPreferences instance that the context
        // returns for __update_settings__.
        assertSame(app.getSharedPreferences("__update_settings__", Context.MODE_PRIVATE), Updater.prefs);

        start();
        assertEquals(1, times());
    }

    @Test
    public void checksOncePerCycleWithCachedConfig() throws Exception {
        cachedConfig(UNKNOWN_TYPE);
        checksOncePerCycle();
    }

    @Test
    public void checksOncePerCycleWithFetch() throws Exception {
        // Nothing is activated beforehand, so the only source of the rule is the file at
        // remoteconfig.url.
        remoteConfig(UNKNOWN_TYPE, "x");
        Updater.initialize(app);
        checksOncePerCycle();
    }

    private void checksOncePerCycle() throws Exception {
        ActivityController<Activity> first = start();
        ActivityController<Activity> second = start();
        // Two starts in one cycle give one check.
        assertEquals(1, times());

        endCycle(first, second);
        start();
        assertEquals(2, times());
    }

    @Test
    public void forceIgnoreNextUpdateSkipsOnlyThisCycle() throws Exception {
        cachedConfig(UNKNOWN_TYPE);
        Updater.forceIgnoreNextUpdate();
        // The flagged cycle runs no check. Ending it is what lets the next start check again,
        // which shows the flag covers only that one cycle.
        endCycle(start());
        assertEquals(0, times());

        start();
        assertEquals(1, times());
    }

    @Test
    public void dialogReferenceIsDroppedWithItsActivity() throws Exception {
        cachedConfig(rule(2, 1, 0, 10, 10, 0));
        ActivityController<Activity> activity = start();
        assertTrue(Updater.isUpdateDialogShowing());

        Updater.updateDialog.findViewById(R.id.btn_update_later).performClick();
        assertFalse(Updater.isUpdateDialogShowing());
        // Dismissing keeps the reference. A dialog holds its activity, so the reference has to be
        // dropped when that activity is destroyed, as the next step checks.
        assertNotNull(Updater.updateDialog);

        endCycle(activity);
        assertNull(Updater.updateDialog);
    }
}
