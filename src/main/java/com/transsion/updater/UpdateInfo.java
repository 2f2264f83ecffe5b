/*
 * Holds the update rule parsed from the update_rule config JSON, filled by JsonMapper through the
 * set methods, plus update_content set on its own. @Keep keeps field and method names through code
 * shrinking, which both the name-based setter lookup and Gson rely on.
 */
package com.transsion.updater;

import android.support.annotation.Keep;

@Keep
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class UpdateInfo {

    @Keep
    private int updateType;

    // Compared on each config apply; a higher value resets the stored prompt count.
    @Keep
    private int updateVer;

    // updateMinVer and updateMaxVer bound, inclusively, the installed versionCode that gets
    // prompted.
    @Keep
    private int updateMinVer;

    @Keep
    private int updateMaxVer;

    // Compared with the installed versionCode by hasNewVersion.
    @Keep
    private int updateLatestVer;

    // Maximum prompts counted in do_update_times; 0 means no prompt is ever shown.
    @Keep
    private int updateFreq;

    // Days between prompts, turned into milliseconds in doUpdate.
    @Keep
    private int updateInterval;

    @Keep
    private String updateContent;

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public int getUpdateMinVer() {
        return updateMinVer;
    }

    public void setUpdateMinVer(int updateMinVer) {
        this.updateMinVer = updateMinVer;
    }

    public int getUpdateMaxVer() {
        return updateMaxVer;
    }

    public void setUpdateMaxVer(int updateMaxVer) {
        this.updateMaxVer = updateMaxVer;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(int updateInterval) {
        this.updateInterval = updateInterval;
    }

    public int getUpdateVer() {
        return updateVer;
    }

    public void setUpdateVer(int updateVer) {
        this.updateVer = updateVer;
    }

    public int getUpdateFreq() {
        return updateFreq;
    }

    public void setUpdateFreq(int updateFreq) {
        this.updateFreq = updateFreq;
    }

    public int getUpdateLatestVer() {
        return updateLatestVer;
    }

    public void setUpdateLatestVer(int updateLatestVer) {
        this.updateLatestVer = updateLatestVer;
    }

}
