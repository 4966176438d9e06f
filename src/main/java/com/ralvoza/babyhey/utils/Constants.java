package com.ralvoza.babyhey.utils;

import android.os.Environment;

public class Constants {

    private static final String ROOT = Environment.getExternalStorageDirectory() + "/babyhey";
    /** Folders, created by App on start. */
    public static final String IMAGE_PATH = ROOT + "/image";
    public static final String EMOJ_PATH = ROOT + "/emoj";
    /** Files inside ROOT, which exists once IMAGE_PATH has been made. */
    public static final String ICON_PATH = ROOT + "/share_icon.png";
    public static final String COUNTRY_PATH = ROOT + "/country.plist";
    public static final String COUNTRY_EN_PATH = ROOT + "/country_en.plist";

    public static final String HOME_URL = "http://203.0.113.10/babyhey/";
}
