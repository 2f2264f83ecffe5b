/*
 * Checks Updater.doFetchConfig against rules written to a file that remoteconfig.url names. A good
 * fetch replaces updateInfo and drops the reminder count when updateVer rises, and its argument
 * decides whether the reminder runs after. A fetch that fails leaves the rule and the count as
 * they were.
 */
package com.transsion.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Updater.doFetchConfig. At most five fetches run in this class's JVM. */
public class FetchTest extends UpdaterTestBase {

    @Test
    public void fetchAppliesTheConfigAndRemindsOnlyWhenAsked() throws Exception {
        cachedConfig(rule(9, 0, 0, 10, 10, 0));
        Updater.prefs.edit().putInt("do_update_times", 4).apply();

        // A higher updateVer clears the count, then the reminder counts.
        remoteConfig(rule(9, 1, 0, 10, 10, 0), "x");
        Updater.doFetchConfig(true);
        settle();
        // The count 4 was dropped because updateVer went from 0 to 1, then one reminder passed
        // freq 10 and interval 0, giving 1.
        assertEquals(1, times());

        // False applies the config and reminds no one; its higher updateVer clears the count.
        remoteConfig(rule(9, 2, 0, 10, 10, 0), "x");
        Updater.doFetchConfig(false);
        settle();
        assertEquals(2, Updater.updateInfo.getUpdateVer());
        // The key is removed rather than set to 0, and with false nothing writes it back.
        assertFalse(Updater.prefs.contains("do_update_times"));
    }

    @Test
    public void failedFetchChangesNothing() throws Exception {
        cachedConfig(rule(9, 1, 0, 10, 10, 0));
        UpdateInfo before = Updater.updateInfo;
        // Two failures in turn: first no URL at all, then a URL to a file that does not exist.
        System.clearProperty("remoteconfig.url");
        Updater.doFetchConfig(true);
        settle();
        System.setProperty("remoteconfig.url", "file:/nonexistent/remote-config.json");
        Updater.doFetchConfig(true);
        settle();
        assertSame(before, Updater.updateInfo);
        assertEquals(0, times());
    }
}
