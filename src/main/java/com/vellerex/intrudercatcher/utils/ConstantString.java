/*
 * Holds string constants used as Intent extra and argument keys between screens, plus a few fixed
 * values. IMAGES and VIDEOS are the media type tags that moveFile checks, and NOMEDIA is the
 * marker file name that countFiles skips.
 */
package com.vellerex.intrudercatcher.utils;

// Extra/argument keys and fixed values shared by the screens.
public class ConstantString {
    public static final String BUCKET_NAME = "bucket_name";
    public static final String DIRECTORY = "directory";
    public static final String DIRECTORY_NAME = "directory_name";
    public static final String FROM = "from";
    public static final String GALLERY_TYPE = "gallery_type";
    /**
     * moveFile compares against this value exactly; every other type string is treated as video.
     */
    public static final String IMAGES = "images";
    public static final String VIDEOS = "videos";
    public static final String NOMEDIA = ".nomedia";
    public static final String OLD_PATH_ARRAY = "old_path_array";
    public static final String PATH = "path";
    public static final String PATH_ARRAY = "path_array";
    public static final String PLAY = "play";
    public static final String POSITION = "position";
    public static final String SCREEN = "screen";
    public static final String SELECTED_ARRAY_LIST = "selected_array_list";
    public static final String SELECTED_ORG_ARRAY_LIST = "selected_org_array_list";
}
