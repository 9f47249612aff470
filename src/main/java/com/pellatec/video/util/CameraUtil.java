/*
 * Static helpers for the legacy Camera API: set orientation from the device configuration, size a
 * YUV frame buffer, and choose picture and preview sizes for requested dimensions.
 */
package com.pellatec.video.util;

import android.content.res.Configuration;
import android.hardware.Camera;

import java.util.List;

public class CameraUtil {

    public static void adjustOrientation(
            Configuration config, Camera.Parameters param, Camera camera) {

        // Any orientation other than landscape, including undefined, is treated as portrait and
        // rotated 90 degrees.
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            param.set("orientation", "portrait");
            param.set("rotation", 90);
            camera.setDisplayOrientation(90);
        } else {
            param.set("orientation", "landscape");
            camera.setDisplayOrientation(0);
        }

    }

    public static int getYuvBuffer(Camera.Size size) {
        // The luma stride rounds width up to 16, and each chroma row is half the width rounded up
        // to 16; for 1280x720 this is 921600 + 640*720/2*2 = 1382400.
        return (int) Math.ceil((double) size.width / 16) * 16 * size.height +
                (int) Math.ceil((double) size.width / 32) * 16 * size.height / 2 * 2;
    }

    public static Camera.Size setPreSize(Camera.Parameters param, int w, int h) {
        Camera.Size size1 = null, size;
        List<Camera.Size> sizes = param.getSupportedPictureSizes();
        // The first size whose height equals h is taken, then any later size whose width equals w
        // replaces it; if no height matches, size1 stays null and setPictureSize throws
        // NullPointerException.
        for (int i = 0; i < sizes.size(); i++) {
            size = sizes.get(i);
            if (size1 == null) {
                if (size.height == h)
                    size1 = size;
            } else if (size.width == w)
                size1 = size;
        }
        param.setPictureSize(size1.width, size1.height);


        Camera.Size size2 = null;
        // Preview sizes use the same rule, and the chosen preview size is returned.
        sizes = param.getSupportedPreviewSizes();
        for (int i = 0; i < sizes.size(); i++) {
            size = sizes.get(i);
            if (size2 == null) {
                if (size.height == h)
                    size2 = size;
            } else if (size.width == w)
                size2 = size;
        }
        param.setPreviewSize(size2.width, size2.height);
        return size2;
    }
}
