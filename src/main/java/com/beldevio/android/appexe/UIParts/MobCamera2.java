package com.beldevio.android.appexe.UIParts;

/**
 * Holds the file path of the last picture the camera part saved. ContProperty reads its EXIF
 * orientation from this path when it shows that picture, then clears it.
 */
public class MobCamera2 {

	public static String lastpath = "";

}
