package com.vellerex.intrudercatcher.ui.main.picture.model;

// A folder (or media bucket) row of PicturesAdapter: its name and how many files it holds.
public class PicturesModel {
    private String folder_name;
    private int size;

    public PicturesModel(String folder_name, int size) {
        this.folder_name = folder_name;
        this.size = size;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public int getSize() {
        return size;
    }
}
