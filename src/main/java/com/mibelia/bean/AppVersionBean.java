/*
 * Carries a version string, a download URL and an okUpdate flag, all read-only. They default to
 * null, null and false until filled.
 */
package com.mibelia.bean;

public class AppVersionBean {
    private String appVersion;
    private String appDownloadUrl;
    private boolean okUpdate;

    public String getAppVersion() { return appVersion; }

    public String getAppDownloadUrl() { return appDownloadUrl; }

    public boolean isOkUpdate() { return okUpdate; }
}
