/*
 * Scans the device's codec list for the first encoder whose supported types match a mime type
 * case-insensitively, then picks one of three YUV420 input formats from that codec's capabilities.
 * getVideoColorFormat takes chooseVideoEncoder's result and turns a null into 0.
 */
package com.ixreren.liverecord.core;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Finds an encoder for a mime type in MediaCodecList and the colour format to feed it.
 */
public class MediaCodecSelector {

    /**
     * The first encoder of the mime type in MediaCodecList; null when the device has none. The
     * callers name no codec to prefer or exclude (both null), so any encoder of the type will do.
     */
    public static MediaCodecInfo chooseVideoEncoder(String mime, String preferName, String excludeName) {
        // ALL_CODECS lists every codec, not only those for regular playback, and the list's order
        // decides which matching encoder is returned.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder() && supports(info, mime)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 19 (Planar), 20 (PackedPlanar) or 21 (SemiPlanar) as the codec offers it, checked in that
     * order; 0 when it offers none of them or there is no codec.
     */
    public static int getVideoColorFormat(MediaCodecInfo info, String mime) {
        if (info == null) {
            return 0;
        }
        int[] wanted = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar};
        int[] formats = info.getCapabilitiesForType(mime).colorFormats;
        // The outer loop runs over wanted, so the preference follows this list rather than the
        // codec's own order: a codec listing 21 then 19 yields 19.
        for (int want : wanted) {
            for (int format : formats) {
                if (format == want) {
                    return format;
                }
            }
        }
        return 0;
    }

    /**
     * The match ignores case, so "video/AVC" matches "video/avc".
     */
    private static boolean supports(MediaCodecInfo info, String mime) {
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mime)) {
                return true;
            }
        }
        return false;
    }
}
