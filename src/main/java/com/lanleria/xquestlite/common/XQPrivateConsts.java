/*
 * Store links copied into XQContext: a market URI for rating, a web link for sharing.
 */
package com.lanleria.xquestlite.common;

public class XQPrivateConsts {
    public static final String RATE_URL = "market://details?id=com.lanleria.xquestlite";
    public static final String SHARE_APP_MESSAGE = "https://play.google.com/store/apps/details?id=com.lanleria.xquestlite";
}
