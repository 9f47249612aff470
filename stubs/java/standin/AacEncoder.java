/*
 * Unlike real AAC, these frames are raw PCM bytes that no decoder can play.
 */
package standin;

import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Stand-in for the device's AAC encoder (audio/mp4a-latm): one raw frame per PCM buffer, a
 * tenth of its size, sampled from the PCM.
 */
public class AacEncoder implements ShadowMediaCodec.CodecConfig.Codec {
    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        int length = in.remaining();
        for (int i = 0; i < Math.max(8, length / 10); i++) {
            out.put(length == 0 ? 0 : in.get(in.position() + (i * 10) % length));
        }
    }
}
