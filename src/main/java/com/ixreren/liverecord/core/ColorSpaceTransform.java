/*
 * Each subclass handles one pair of preview format and encoder format with a fixed pipeline: a
 * layout change into planar form, the overlay pass, then a final layout change. The steps are
 * ordered so that the overlay always receives the planar type the encoder was set up with.
 * Intermediate frames pass through one scratch array per instance, which is reused while the frame
 * size stays the same. The NV21 pipelines for formats 20 and 21 also pass frames through src
 * itself.
 */
package com.ixreren.liverecord.core;

import static com.pellatec.video.util.ColorSpaceTransform.interleaveUv;
import static com.pellatec.video.util.ColorSpaceTransform.swapChromaPlanes;

/**
 * Turns a camera preview frame (YV12 or NV21) into the encoder's colour format, result in dst.
 * On the way the frame passes once through VideoEncoder.compound (the overlay) as a planar buffer
 * of the type VideoEncoder gave convertInit: I420 for Planar targets, YV12 for the others. src may
 * be overwritten: the caller reuses it as the next dst.
 */
public abstract class ColorSpaceTransform {
    protected final VideoEncoder encoder;
    protected final int width;
    protected final int height;
    /**
     * Starts empty, so the first frame allocates it.
     */
    private byte[] planar = new byte[0];

    protected ColorSpaceTransform(VideoEncoder encoder, int width, int height) {
        this.encoder = encoder;
        this.width = width;
        this.height = height;
    }

    public abstract void transform(byte[] src, byte[] dst);

    /** Scratch frame as long as src. */
    protected byte[] planar(byte[] src) {
        // Reallocates only when the frame size changes, so a preview of steady size allocates once
        // and then reuses the same array.
        if (planar.length != src.length) {
            planar = new byte[src.length];
        }
        return planar;
    }

    /**
     * NV21 (Y, then V/U pairs) to planar: I420 (U plane first) or YV12 (V plane first).
     */
    protected void nv21ToPlanar(byte[] src, byte[] dst, boolean uFirst) {
        // Y takes width*height bytes and each chroma plane a quarter of that; for 4x2 that is
        // ySize 8, qSize 2 and chroma bytes 8 to 11.
        int ySize = width * height;
        int qSize = ySize / 4;
        System.arraycopy(src, 0, dst, 0, ySize);
        // With uFirst the U plane starts right after Y (I420); otherwise V does (YV12).
        int vPlane = uFirst ? ySize + qSize : ySize;
        int uPlane = uFirst ? ySize : ySize + qSize;
        for (int i = 0; i < qSize; i++) {
            // Even offsets after Y hold V and odd offsets hold U, so the V,U pairs 20,10,21,11
            // become the I420 chroma 10,11,20,21.
            dst[vPlane + i] = src[ySize + 2 * i];
            dst[uPlane + i] = src[ySize + 2 * i + 1];
        }
    }

    /** YV12 to I420 (19): swap the chroma planes. */
    public static class YV12toYUV420Planar extends ColorSpaceTransform {
        public YV12toYUV420Planar(VideoEncoder encoder, int width, int height) {
            super(encoder, width, height);
        }

        @Override
        public void transform(byte[] src, byte[] dst) {
            byte[] i420 = planar(src);
            // Swapping YV12's V and U planes gives the I420 the overlay expects here, and because
            // format 19 is itself I420 the overlay writes straight into dst.
            swapChromaPlanes(src, i420, width, height);
            encoder.compound(i420, dst);
        }
    }

    /** YV12 to PackedPlanar (20), laid out as I420. */
    public static class YV12toYUV420PackedPlanar extends ColorSpaceTransform {
        public YV12toYUV420PackedPlanar(VideoEncoder encoder, int width, int height) {
            super(encoder, width, height);
        }

        @Override
        public void transform(byte[] src, byte[] dst) {
            byte[] yv12 = planar(src);
            // Here the overlay takes the YV12 frame as it is; the chroma planes are swapped into
            // I420 order in dst only afterwards.
            encoder.compound(src, yv12);
            swapChromaPlanes(yv12, dst, width, height);
        }
    }

    /** YV12 to SemiPlanar (21, NV12): Y, then U/V pairs. */
    public static class YV12toYUV420SemiPlanar extends ColorSpaceTransform {
        public YV12toYUV420SemiPlanar(VideoEncoder encoder, int width, int height) {
            super(encoder, width, height);
        }

        @Override
        public void transform(byte[] src, byte[] dst) {
            byte[] yv12 = planar(src);
            // The overlay again works on YV12, and only its result is interleaved into NV12 form.
            encoder.compound(src, yv12);
            // interleaveUv pairs the second plane (U in YV12) with the first (V): U,V
            interleaveUv(yv12, dst, width, height);
        }
    }

    /** NV21 to I420 (19). */
    public static class NV21toYUV420Planar extends ColorSpaceTransform {
        public NV21toYUV420Planar(VideoEncoder encoder, int width, int height) {
            super(encoder, width, height);
        }

        @Override
        public void transform(byte[] src, byte[] dst) {
            byte[] i420 = planar(src);
            // uFirst true builds I420 directly, which then needs no further step after the
            // overlay.
            nv21ToPlanar(src, i420, true);
            encoder.compound(i420, dst);
        }
    }

    /** NV21 to PackedPlanar (20), laid out as I420. */
    public static class NV21toYUV420PackedPlanar extends ColorSpaceTransform {
        public NV21toYUV420PackedPlanar(VideoEncoder encoder, int width, int height) {
            super(encoder, width, height);
        }

        @Override
        public void transform(byte[] src, byte[] dst) {
            byte[] yv12 = planar(src);
            // YV12 is built here because this pipeline's overlay type is YV12.
            nv21ToPlanar(src, yv12, false);
            // The overlay writes its result into src, which is free at this point because its NV21
            // bytes have already been copied to the scratch array; the swap then writes I420 into
            // dst.
            encoder.compound(yv12, src);
            swapChromaPlanes(src, dst, width, height);
        }
    }

    /** NV21 to SemiPlanar (21, NV12). */
    public static class NV21toYUV420SemiPlanar extends ColorSpaceTransform {
        public NV21toYUV420SemiPlanar(VideoEncoder encoder, int width, int height) {
            super(encoder, width, height);
        }

        @Override
        public void transform(byte[] src, byte[] dst) {
            byte[] yv12 = planar(src);
            nv21ToPlanar(src, yv12, false);
            // Same reuse of src as in the PackedPlanar case, with interleaving in place of the
            // plane swap.
            encoder.compound(yv12, src);
            interleaveUv(src, dst, width, height);
        }
    }

    /** Any other pair of formats: the frame goes through the overlay unchanged. */
    public static class Unknown extends ColorSpaceTransform {
        public Unknown(VideoEncoder encoder, int width, int height) {
            super(encoder, width, height);
        }

        @Override
        public void transform(byte[] src, byte[] dst) {
            // src and dst keep whatever layout the preview had, with no conversion.
            encoder.compound(src, dst);
        }
    }
}
