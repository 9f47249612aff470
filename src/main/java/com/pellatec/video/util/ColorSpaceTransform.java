package com.pellatec.video.util;

public class ColorSpaceTransform {
    private int w, h;

    public ColorSpaceTransform(int w, int h) {
        this.w = w;
        this.h = h;
    }

    /**
     * Input is planar Y, U, V. Output keeps Y and interleaves chroma as V,U pairs. Requires w*h
     * divisible by 4 and result at least w*h*3/2 bytes. For 4x4: Y is 16 bytes, then 4 V,U pairs
     * fill bytes 16..23.
     */
    public static byte[] interleaveUv(byte[] src, byte[] result, int w, int h) {
        // Image in from src:
        // This image has three planes of 8 bit values.  The Y (luma component)
        // comes first in the array, occupying w * h bytes.  Following the Y
        // component in memory are two planes of w * h / 4 bytes each
        // representing the U then V (Chroma component).

        // Convert to NV21.  Y followed by interleaved VU.
        // This means keeping the Y component the same, then storing
        // V first, then U.

        final int yEndingByte = w * h;
        final int byteOffset = yEndingByte / 4;
        // Copy the Y values, these are already in the destination.
        System.arraycopy(src, 0, result, 0, yEndingByte);

        for (int i = 0; i < byteOffset; ++i) {
            // Even slot takes V from the second chroma plane; odd slot takes U from the first.
            result[yEndingByte + i * 2] = src[yEndingByte + i + byteOffset];
            result[yEndingByte + i * 2 + 1] = src[yEndingByte + i];

        }
        return result;
    }

    /**
     * Same planar input as above; output keeps Y and swaps the order of the two chroma planes,
     * each w*h/4 bytes.
     */
    public static byte[] swapChromaPlanes(byte[] src, byte[] result, int w, int h) {
        // Image in from src:
        // This image has three planes of 8 bit values.  The Y (luma component)
        // comes first in the array, occupying w * h bytes.  Following the Y
        // component in memory are two planes of w * h / 4 bytes each
        // representing the U then V (Chroma component).
        final int yPlane = w * h;
        final int uPlane = w * h / 4;

        // Convert to YV12.  Y followed by V followed by U.
        // This means copying the Y component, then swapping
        // U, for V.

        // Copy the Y values, these are already in the destination.
        System.arraycopy(src, 0, result, 0, yPlane);
        // The V plane goes right after Y.
        System.arraycopy(src, yPlane + uPlane, result, yPlane, uPlane);
        // The U plane goes last.
        System.arraycopy(src, yPlane, result, yPlane + uPlane, uPlane);

        return result;
    }

    public byte[] transform(byte[] data, int colorFormat) {
        // Output always has the input's length; any format other than 19, 20 or 21 is copied
        // unchanged.
        byte[] result = new byte[data.length];
        // 19: YUV420Planar, 20: YUV420PackedPlanar, 21: YUV420SemiPlanar
        if (colorFormat == 19) {
            swapChromaPlanes(data, result, w, h);
        } else if (colorFormat == 20) {
            swapChromaPlanes(data, result, w, h);
        } else if (colorFormat == 21) {
            interleaveUv(data, result, w, h);
        } else {
            System.arraycopy(data, 0, result, 0, data.length);
        }
        return result;
    }
}
