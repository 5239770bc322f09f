package com.vellerex.intrudercatcher.ui.main.detail_view.picture_detail.model;

import java.io.File;

// A hidden picture: its file in the folder and the path it came from (null when not recorded).
public class PicturesViewModel {
    private String file_name;
    private File file_path;
    private String old_path;

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public File getFile_path() {
        return file_path;
    }

    public void setFile_path(File file_path) {
        this.file_path = file_path;
    }

    public String getOld_path() {
        return old_path;
    }

    public void setOld_path(String old_path) {
        this.old_path = old_path;
    }
}
