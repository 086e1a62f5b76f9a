/*
 * Plain static fields with no setup logic of their own: MusicManager and ScreenManager test
 * settings for null, while MusicManager uses packageName directly to find music resources.
 */
package com.lanleria.xquestbase.common;

import com.lanleria.xquestbase.domain.GameSettings;

/**
 * Application-wide configuration, filled by the application class and the first screen.
 */
public class XQContext
{
    public static GameSettings settings;
    public static boolean isPaidAppVersion = false;
    public static String packageName;
    public static String appVersion;
    public static String appVersionNumber;
    public static String shareAppMessage;
    public static String rateUrl;
}
