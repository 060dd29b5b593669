package com.jaltavia.superpocket.util;

import com.jaltavia.superpocket.camera.CameraManager2;
import com.jaltavia.superpocket.camera.CameraStateHelper;

/**
 * Releases what the app holds for the whole process before it ends.
 */
public class AppCleaner {

    /**
     * The camera that CameraManager2 keeps is the only such thing: it is released if it is open.
     */
    public static void cleanUp() {
        if (CameraStateHelper.isOpen()) {
            CameraManager2.getInstance().stopPreview();
            CameraManager2.getInstance().closeCamera();
        }
    }
}
