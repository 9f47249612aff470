/*
 * Checks that stopping an audio encoder right after starting it lets its worker thread end within
 * two seconds; the thread is taken from the private workThread field before stop.
 */
package com.ixreren.liverecord.core;

import com.quavotor.gpgame.AppTestBase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;

public class AudioEncoderTest extends AppTestBase {

    @Test
    public void aStopRightAfterStartEndsTheWorker() throws Exception {
        AudioEncoder encoder = new AudioEncoder(null);
        encoder.init(44100, 1, 16);
        encoder.start();
        Thread worker = ReflectionHelpers.getField(encoder, "workThread");
        encoder.stop();
        worker.join(2000);
        assertFalse(worker.isAlive());
    }
}
