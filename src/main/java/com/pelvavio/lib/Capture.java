/*
 * Declares static entry points implemented in a native library, which is loaded along with its C++
 * runtime when the class is first initialized.
 */
package com.pelvavio.lib;

public class Capture {
    static {
        // The shared C++ runtime loads first so the library below, which depends on it, can link.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("Capture");
    }

    public static native void draw();

    public static native void frame(byte[] data, int width, int height, int rotation, boolean flipImage);

    public static native void onCreate(Object context, Object assets, String directory);

    public static native void onMenuTouch(int x, int y, int touchStatus);
    
    public static native void save(byte[] data, String path, int rotation, boolean flipImage, String previewPath, int previewSize);

    public static native void surface(int width, int height, int densityDpi);
}
