/*
 * Holds an image's sdcard and remote paths plus a selection flag.
 */
package com.mitalio.pick;

public class CustomGallery {

    public String sdcardPath;
    public String remotePath;
    public boolean isSeleted = false;

}
