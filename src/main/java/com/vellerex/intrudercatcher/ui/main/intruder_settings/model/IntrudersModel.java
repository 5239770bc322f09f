package com.vellerex.intrudercatcher.ui.main.intruder_settings.model;

// One intruder photo: bare file name, formatted date and app name.
public class IntrudersModel implements Comparable<IntrudersModel> {
    private String photoPath, date, app_name;

    public String getPhotoPath() { return photoPath; }
    public void setPhotoPath(String photoPath) { this.photoPath = photoPath; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getApp_name() { return app_name; }
    public void setApp_name(String app_name) { this.app_name = app_name; }

    // newest first; the yyyy-MM-dd_HH-mm-ss date sorts as text
    @Override
    public int compareTo(IntrudersModel o) {
        return o.date.compareTo(date);
    }
}
