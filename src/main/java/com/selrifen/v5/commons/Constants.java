package com.selrifen.v5.commons;

/**
 * Static values only, read as Constants.IMAGES_FILE_NAME.
 */
public class Constants {

    /** The saved images information file under StorageUtil.APP_FOLDER. */
    public static final String IMAGES_FILE_NAME = "images.data";
}
