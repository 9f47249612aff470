/*
 * Drives a real DataSender through a connection that logs each frame as its type and timestamp,
 * feeding hand-built H.264 and audio frames and then polling that log. The first test walks
 * through the start-up rule, the interleaving by timestamp and the dropping of lagging video. The
 * others show that a full audio queue before the first IDR does not block video, and that stop
 * still ends the sending thread while video is being dropped.
 */
package com.ixreren.liverecord.core;

import android.os.Handler;
import android.os.Looper;

import com.ixreren.test.rtmp;
import com.quavotor.gpgame.AppTestBase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** DataSender's rules: IDR first, timestamp order, dropping video that lags audio, and no hang. */
public class DataSenderTest extends AppTestBase {

    /** Records what DataSender hands to the connection: "V<nal type>@ts" or "A@ts". */
    static class RecordingRtmp extends rtmp {
        final List<String> sent = new CopyOnWriteArrayList<>();

        @Override
        public int sendVideo(byte[] buf, long timestamp) {
            // buf[4] & 0x1F is the NAL unit type held in the byte after the 4-byte start code that
            // video() writes.
            sent.add("V" + (buf[4] & 0x1F) + "@" + timestamp);
            return 0;
        }

        @Override
        public int sendAudio(byte[] buf, long timestamp) {
            sent.add("A@" + timestamp);
            return 0;
        }

        @Override
        public void setAudioInfo(int channels, int sampleRate, int sampleBit) {
        }

        @Override
        public void setVideoInfo(int width, int height, int fps) {
        }
    }

    private static Data video(int nalType, long ms) {
        // The start code 0,0,0,1 is followed by the NAL header byte; timestamps are given in ms
        // and stored times 1000, so 40 ms is logged as @40000.
        return new Data(new byte[]{0, 0, 0, 1, (byte) nalType, 9, 9}, ms * 1000);
    }

    private static Data audio(long ms) {
        return new Data(new byte[]{1, 2, 3, 4, 5}, ms * 1000);
    }

    private static void waitForSent(RecordingRtmp rtmp, int count) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s, and returns quietly on timeout, leaving the
        // failure to the assertion that follows.
        for (int i = 0; i < 250 && rtmp.sent.size() < count; i++) {
            Thread.sleep(20);
        }
    }

    /** A sender that has sent an IDR at 0 and audio up to 7 s, holding a video frame at 7 s. */
    private static DataSender sendingSevenSecondsOfAudio(RecordingRtmp rtmp) throws InterruptedException {
        DataSender sender = new DataSender();
        sender.start(rtmp, new Handler(Looper.getMainLooper()));
        sender.addVideoQueue(video(5, 0));
        sender.addVideoQueue(video(1, 7000));
        // Audio every 20 ms from 20 to 7040 ms, which is 352 frames.
        for (long ms = 20; ms <= 7040; ms += 20) {
            sender.addAudioQueue(audio(ms));
        }
        waitForSent(rtmp, 350);
        return sender;
    }

    @Test
    public void idrFirstThenTimestampOrderThenDropLaggingVideo() throws Exception {
        RecordingRtmp rtmp = new RecordingRtmp();
        DataSender sender = new DataSender();
        sender.start(rtmp, new Handler(Looper.getMainLooper()));

        // before the first IDR only SPS and PPS go out; audio queued meanwhile is dropped
        sender.addVideoQueue(video(1, 0));
        sender.addVideoQueue(video(7, 0));
        sender.addVideoQueue(video(8, 0));
        waitForSent(rtmp, 2);
        sender.addAudioQueue(audio(10));
        sender.addVideoQueue(video(5, 40));
        waitForSent(rtmp, 3);
        assertEquals("[V7@0, V8@0, V5@40000]", rtmp.sent.toString());

        // audio and video interleave by timestamp; each goes once its successor is queued
        sender.addAudioQueue(audio(50));
        sender.addVideoQueue(video(1, 80));
        sender.addAudioQueue(audio(70));
        sender.addVideoQueue(video(1, 120));
        sender.addAudioQueue(audio(90));
        sender.addAudioQueue(audio(110));
        waitForSent(rtmp, 7);
        // A110 and V120 stay queued, since each still lacks a successor of its own kind;
        // everything up to 90 ms goes out in timestamp order.
        assertEquals("[A@50000, A@70000, V1@80000, A@90000]", rtmp.sent.subList(3, 7).toString());

        sender.stop();

        // video that falls more than 5 s behind the audio sent is dropped until an IDR within 1 s
        RecordingRtmp rtmp2 = new RecordingRtmp();
        DataSender sender2 = sendingSevenSecondsOfAudio(rtmp2);
        // With audio sent up to 7 s, V1@500 lags by 6.5 s and starts the dropping. V5@2000 is
        // still 5 s behind and is dropped, as is V1@3000. V5@6500 is within 1 s, so it goes out
        // and sending resumes. V1@7000 went out once 500 arrived after it, and V1@6600 has no
        // successor, so it is held.
        for (Data frame : new Data[]{video(1, 500), video(5, 2000), video(1, 3000), video(5, 6500), video(1, 6600)}) {
            sender2.addVideoQueue(frame);
        }
        // A fixed pause instead of polling, because dropped frames leave nothing in the log to
        // wait for.
        Thread.sleep(300);
        sender2.stop();
        List<String> videoSent = new CopyOnWriteArrayList<>();
        for (String item : rtmp2.sent) {
            // Audio entries are filtered out so only the video decisions are compared.
            if (item.startsWith("V")) {
                videoSent.add(item);
            }
        }
        assertEquals("[V5@0, V1@7000000, V5@6500000]", videoSent.toString());
    }

    @Test
    public void audioFillingUpBeforeTheFirstIdrDoesNotHoldUpTheVideo() throws Exception {
        RecordingRtmp rtmp = new RecordingRtmp();
        DataSender sender = new DataSender();
        sender.start(rtmp, new Handler(Looper.getMainLooper()));
        Thread audioProducer = new Thread(() -> {
            try {
                // Sixty audio frames from 20 to 1200 ms are offered on a separate thread, since
                // addAudioQueue blocks once the queue is full.
                for (long ms = 20; ms <= 1200; ms += 20) {
                    sender.addAudioQueue(audio(ms));
                }
            } catch (InterruptedException ignored) {
            }
        });
        // Daemon threads cannot keep the JVM alive if a producer stays blocked after stop.
        audioProducer.setDaemon(true);
        audioProducer.start();
        // the audio queue is full and its producer waits
        Thread.sleep(300);
        Thread videoProducer = new Thread(() -> {
            try {
                // The IDR is added from yet another thread, so even a blocked call leaves the test
                // thread free to reach its wait and assertion.
                sender.addVideoQueue(video(5, 1000));
            } catch (InterruptedException ignored) {
            }
        });
        videoProducer.setDaemon(true);
        videoProducer.start();
        waitForSent(rtmp, 1);
        sender.stop();
        // Only the IDR is logged; none of the queued audio goes out ahead of it.
        assertEquals("[V5@1000000]", rtmp.sent.toString());
    }

    @Test
    public void droppingVideoWithNoNewFrameStillStops() throws Exception {
        DataSender sender = sendingSevenSecondsOfAudio(new RecordingRtmp());
        // two frames far behind the audio, and then no more video
        sender.addVideoQueue(video(1, 500));
        sender.addVideoQueue(video(1, 600));
        Thread.sleep(300);
        // Read before stop so that the thread can still be joined afterwards.
        Thread thread = ReflectionHelpers.getField(sender, "thread");
        sender.stop();
        // join waits at most 2 s, and a thread still alive after that fails the test.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
