/*
 * Represents either an app row, built from a PackageItemInfo and carrying its package name and
 * icon, or a header row that has only a title. Equality and hashing use the package name for apps
 * and the title for headers, and sorting is by descending priority, then by title.
 */
package com.vellerex.intrudercatcher.ui.main.Applock.model;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

// One row of the app-lock list: an app (with its package) or a category header (title only).
public class AppListElement implements Comparable<AppListElement> {
    public String title;
    public String packageName;
    public int priority;
    private PackageItemInfo info;

    public AppListElement(String label, PackageItemInfo info, int priority, boolean locked) {
        this.title = label;
        this.info = info;
        // A non-null packageName makes isApp true; the header constructor leaves it null.
        this.packageName = info.packageName;
        this.priority = priority;
    }

    public AppListElement(String title, int priority) {
        this.title = title;
        this.priority = priority;
    }

    public boolean isApp() {
        return packageName != null;
    }

    public CharSequence getLabel(PackageManager pm) {
        return title;
    }

    public Drawable getIcon(PackageManager pm) {
        // Headers have no info, so they have no icon.
        return info == null ? null : info.loadIcon(pm);
    }

    private String key() {
        return isApp() ? packageName : title;
    }

    @Override
    public boolean equals(Object o) {
        // Two headers with the same title are equal, and so are two app rows for the same package,
        // whatever their titles or priorities.
        return o instanceof AppListElement && ((AppListElement) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    // Higher priority first (each header is one above its apps), then by label.
    @Override
    public int compareTo(AppListElement o) {
        if (priority != o.priority)
            return o.priority - priority;
        return title.compareToIgnoreCase(o.title);
    }
}
