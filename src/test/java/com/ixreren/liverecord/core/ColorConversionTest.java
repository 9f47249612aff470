/*
 * Runs a 4x2 NV21 frame through a started VideoEncoder and compares the bytes it produces, then
 * checks the library transform for format 20 on an I420 frame.
 */
package com.ixreren.liverecord.core;

import android.graphics.ImageFormat;

import com.quavotor.gpgame.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class ColorConversionTest extends AppTestBase {

    @Test
    public void nv21PreviewBecomesThePlanarFrameTheEncoderTakes() {
        // the stand-in AVC encoder offers YUV420Planar (19), so an NV21 preview is turned into I420
        VideoEncoder encoder = new VideoEncoder(null);
        encoder.init(4, 2, ImageFormat.NV21, 15, 512, false);
        encoder.start();
        byte[] nv21 = {1, 2, 3, 4, 5, 6, 7, 8, /* V,U pairs */ 20, 10, 21, 11};
        byte[] out = new byte[nv21.length];
        encoder.transform(nv21, out);
        encoder.stop();
        // The eight Y bytes pass unchanged, and the V,U pairs (20,10),(21,11) become the U plane
        // 10,11 followed by the V plane 20,21.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 20, 21}, out);

        // YUV420PackedPlanar (20) is planar too: the chroma planes swap, as for 19
        byte[] planar = {1, 2, 3, 4, 5, 6, 7, 8, /* U */ 10, 11, /* V */ 20, 21};
        // The U bytes 10,11 and the V bytes 20,21 trade places, so the result is in YV12 order.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 20, 21, 10, 11},
                new com.pellatec.video.util.ColorSpaceTransform(4, 2).transform(planar, 20));
    }
}
