/*
 * isBlocking is ignored, so every read sleeps, unlike a non-blocking AudioRecord read, which
 * returns at once.
 */
package standin;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in for the device's microphone: 16-bit mono PCM of a 440 Hz tone at 44.1 kHz, handed out
 * no faster than real time.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 44100;
    private long sample;

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        for (int i = 0; i + 1 < size; i += 2) {
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / RATE));
            data[offset + i] = (byte) value;
            data[offset + i + 1] = (byte) (value >> 8);
        }
        try {
            Thread.sleep(size * 1000L / (RATE * 2));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
