/*
 * Unlike a real encoder's output, this is not playable video: only the SPS and PPS are valid
 * H.264, and the bytes after each slice's NAL header are sampled input, not coded pictures.
 */
package standin;

import android.media.MediaFormat;
import android.media.MediaCrypto;
import android.view.Surface;

import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Stand-in for the device's H.264 encoder (video/avc): the first output buffer is SPS+PPS with
 * start codes (baseline, the configured size), then one access unit per input frame, an IDR
 * (NAL type 5) every GOP (frame rate x I-frame interval), else type 1. The payload is sampled
 * from the input frame, a few KB, with no zero bytes so no start code appears inside it.
 */
public class AvcEncoder implements ShadowMediaCodec.CodecConfig.Codec {
    private static final int PAYLOAD = 3000;
    private int width = 1280;
    private int height = 720;
    private int gop = 40;
    private int frameNo;

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE) && format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
            gop = Math.max(1, format.getInteger(MediaFormat.KEY_FRAME_RATE) * format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        }
        frameNo = 0;
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        // A real encoder also codes the first frame, but here that frame yields only the parameter
        // sets, so the output holds one access unit fewer than there are input frames.
        if (frameNo++ == 0) {
            out.put(new byte[]{0, 0, 0, 1}).put(sps());
            out.put(new byte[]{0, 0, 0, 1}).put(pps());
            return;
        }
        boolean idr = (frameNo - 2) % gop == 0;
        out.put(new byte[]{0, 0, 0, 1, (byte) (idr ? 0x65 : 0x41)});
        int length = in.remaining();
        int step = Math.max(1, length / PAYLOAD);
        for (int i = 0; i < PAYLOAD && i * step < length; i++) {
            byte b = in.get(in.position() + i * step);
            out.put(b == 0 ? 1 : b);
        }
    }

    private byte[] sps() {
        int widthMbs = (width + 15) / 16;
        int heightMbs = (height + 15) / 16;
        Bits bits = new Bits();
        bits.u(8, 0x67).u(8, 66).u(8, 0xC0).u(8, 31);   // baseline, level 3.1
        bits.ue(0).ue(0).ue(2).ue(1).u(1, 0);          // sps id, frame num, poc type 2, 1 ref
        bits.ue(widthMbs - 1).ue(heightMbs - 1).u(1, 1).u(1, 1);
        boolean crop = widthMbs * 16 != width || heightMbs * 16 != height;
        bits.u(1, crop ? 1 : 0);
        if (crop) {
            bits.ue(0).ue((widthMbs * 16 - width) / 2).ue(0).ue((heightMbs * 16 - height) / 2);
        }
        return bits.u(1, 0).end();                     // no VUI
    }

    private byte[] pps() {
        Bits bits = new Bits();
        bits.u(8, 0x68).ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0);
        return bits.se(0).se(0).se(0).u(1, 1).u(1, 0).u(1, 0).end();
    }

    /** Bit writer for the parameter sets, Exp-Golomb codes included. */
    private static class Bits {
        private final StringBuilder bits = new StringBuilder();

        Bits u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                bits.append((value >> i) & 1);
            }
            return this;
        }

        Bits ue(int value) {
            int n = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(n - 1, 0).u(n, value + 1);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        byte[] end() {
            bits.append('1');
            while (bits.length() % 8 != 0) {
                bits.append('0');
            }
            byte[] bytes = new byte[bits.length() / 8];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
            }
            return bytes;
        }
    }
}
