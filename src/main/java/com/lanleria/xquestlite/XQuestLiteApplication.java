/*
 * Fills the static fields of XQContext when the app process starts: marks a free build, sets the
 * package name, reads the version name and code from the package manager with fixed fallbacks, and
 * copies the share and rating links.
 */
package com.lanleria.xquestlite;

import android.app.Application;

import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestlite.common.XQPrivateConsts;

public class XQuestLiteApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XQContext.isPaidAppVersion = false;
        XQContext.packageName = "com.lanleria.xquestlite";
        try {
            // A versionName of 2.3 is stored as V2.3; any failure instead stores 1.0.0.
            XQContext.appVersion = "V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
            XQContext.appVersion = "1.0.0";
        }
        try {
            XQContext.appVersionNumber = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (Exception ignored) {
            XQContext.appVersionNumber = "100";
        }
        XQContext.shareAppMessage = XQPrivateConsts.SHARE_APP_MESSAGE;
        XQContext.rateUrl = XQPrivateConsts.RATE_URL;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
