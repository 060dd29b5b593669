/*
 * One static flag, set only from this package, tells whether the camera is open; any class can
 * read it.
 */
package com.jaltavia.superpocket.camera;

/**
 * Keeps whether CameraManager2 holds the camera open.
 */
public final class CameraStateHelper {
    private static boolean open;

    private CameraStateHelper() {
    }

    static void onOpened() {
        open = true;
    }

    static void onClosed() {
        open = false;
    }

    public static boolean isOpen() {
        return open;
    }
}
