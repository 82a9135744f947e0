/*
 * Checks whether any installed application's package name contains a given string; it also defines
 * the Twitter and Instagram package names.
 */
package com.telririo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

public class PackageManager {

    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    public static boolean hasDevicePackage(Context context, String packageName) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(android.content.pm.PackageManager.GET_META_DATA);
        if (!packages.isEmpty()) {
            for (ApplicationInfo packageInfo : packages) {
                // Only the installed names are lowercased, so the argument must be lowercase; a
                // longer name that contains it also matches.
                if (packageInfo.packageName.toLowerCase().contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
