/*
 * Unlike a device, which sizes codec buffers from the configured format, both encoders get fixed
 * buffers here: 1920x1088x3/2 bytes in and 64 KB out for video, and 8 KB each way for audio, so a
 * larger frame does not fit.
 */
package standin;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Installs the device's stand-ins into Robolectric: a back camera, the H.264 and AAC encoders
 * (in MediaCodecList, as a device lists them) and the microphone. The camera and the surface
 * also need the shadows StandInCamera and StandInSurfaceView in the run's config.
 */
public class Device {
    public static final String AVC_ENCODER = "standin.avc.encoder";
    public static final String AAC_ENCODER = "standin.aac.encoder";

    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        // registered by type and by name: createEncoderByType and createByCodecName find them
        ShadowMediaCodec.CodecConfig avc = new ShadowMediaCodec.CodecConfig(1920 * 1088 * 3 / 2, 64 * 1024, new AvcEncoder());
        ShadowMediaCodec.CodecConfig aac = new ShadowMediaCodec.CodecConfig(8 * 1024, 8 * 1024, new AacEncoder());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, avc);
        ShadowMediaCodec.addEncoder(AVC_ENCODER, avc);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, aac);
        ShadowMediaCodec.addEncoder(AAC_ENCODER, aac);
        ShadowMediaCodecList.addCodec(encoder(AVC_ENCODER, MediaFormat.MIMETYPE_VIDEO_AVC,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar));
        ShadowMediaCodecList.addCodec(encoder(AAC_ENCODER, MediaFormat.MIMETYPE_AUDIO_AAC));

        ShadowAudioRecord.setSource(new Microphone());
    }

    private static MediaCodecInfo encoder(String name, String mime, int... colorFormats) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).setColorFormats(colorFormats).build())
                .build();
    }
}
