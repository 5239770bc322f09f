/*
 * Holds one installed app's icon, package name and display label for the flip-action app list;
 * plain setters and getters with no checks or derived values.
 */
package com.vellerex.intrudercatcher.ui.main.settings.flip_action_applist;

import android.graphics.drawable.Drawable;

// An installed app offered for the "open app" flip action.
public class ModelAppList {
    private Drawable appIcon;
    private String appPackage;
    private String appName;

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
