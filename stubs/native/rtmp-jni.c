/*
 * Stand-in for the app's "rtmp-jni" native library, which can't be had: the natives of
 * com.ixreren.test.rtmp written on Debian's librtmp (publish to the URL, FLV tags over RTMP),
 * and VideoEncoder's overlay natives as a plain renderer stand-in (setters return 0, compound
 * copies the frame unchanged).
 *
 * Video buffers are Annex-B H.264: SPS and PPS become the AVC sequence header, other NAL units
 * go length-prefixed in one tag, an IDR marks a key frame. Audio buffers are raw AAC frames,
 * preceded once by the AudioSpecificConfig built from nativeSetAudioInfo. Timestamps come in
 * microseconds and go out in milliseconds.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <librtmp/rtmp.h>
#include <librtmp/log.h>
#include <librtmp/amf.h>

#define NO_ERROR 0
#define ERROR_BUFFER (-1)
#define ERROR_MEMORY (-2)
#define ERROR_NETWORK (-3)
#define CHUNK_SIZE 4096

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static RTMP *rtmp_session;
static char *rtmp_url;
static int absolute_time_ms;
static int video_width, video_height, video_fps;
static int audio_channels, audio_sample_rate, audio_sample_bit;
static unsigned char sps[256], pps[256];
static int sps_len, pps_len;
static int sent_metadata, sent_video_header, sent_audio_header;
static int log_on;

static void say(const char *fmt, const char *arg, long value) {
    if (log_on) {
        fprintf(stderr, "rtmp-jni: ");
        fprintf(stderr, fmt, arg, value);
        fputc('\n', stderr);
    }
}

static void close_session(void) {
    if (rtmp_session) {
        RTMP_Close(rtmp_session);
        RTMP_Free(rtmp_session);
        rtmp_session = NULL;
    }
    free(rtmp_url);
    rtmp_url = NULL;
}

static int send_packet(int type, int channel, uint32_t ts, const unsigned char *body, uint32_t size) {
    RTMPPacket packet;
    int ok;
    RTMPPacket_Reset(&packet);
    if (!RTMPPacket_Alloc(&packet, size)) {
        return ERROR_MEMORY;
    }
    memcpy(packet.m_body, body, size);
    packet.m_packetType = type;
    packet.m_nChannel = channel;
    packet.m_headerType = RTMP_PACKET_SIZE_LARGE;
    packet.m_nTimeStamp = ts;
    packet.m_hasAbsTimestamp = 0;
    packet.m_nInfoField2 = type == RTMP_PACKET_TYPE_CHUNK_SIZE ? 0 : rtmp_session->m_stream_id;
    packet.m_nBodySize = size;
    ok = RTMP_SendPacket(rtmp_session, &packet, FALSE);
    RTMPPacket_Free(&packet);
    return ok ? NO_ERROR : ERROR_NETWORK;
}

#define AVAL(s) {(char *) (s), sizeof(s) - 1}

static int send_metadata(void) {
    char body[512];
    char *p = body, *end = body + sizeof(body);
    AVal set_data_frame = AVAL("@setDataFrame"), on_meta_data = AVAL("onMetaData");
    AVal width = AVAL("width"), height = AVAL("height"), framerate = AVAL("framerate");
    AVal videocodecid = AVAL("videocodecid"), audiocodecid = AVAL("audiocodecid");
    AVal samplerate = AVAL("audiosamplerate"), samplesize = AVAL("audiosamplesize");
    AVal channels = AVAL("audiochannels"), absolute = AVAL("absoluteTimeMs");
    p = AMF_EncodeString(p, end, &set_data_frame);
    p = AMF_EncodeString(p, end, &on_meta_data);
    *p++ = AMF_ECMA_ARRAY;
    p = AMF_EncodeInt32(p, end, 9);
    p = AMF_EncodeNamedNumber(p, end, &width, video_width);
    p = AMF_EncodeNamedNumber(p, end, &height, video_height);
    p = AMF_EncodeNamedNumber(p, end, &framerate, video_fps);
    p = AMF_EncodeNamedNumber(p, end, &videocodecid, 7);
    p = AMF_EncodeNamedNumber(p, end, &audiocodecid, 10);
    p = AMF_EncodeNamedNumber(p, end, &samplerate, audio_sample_rate);
    p = AMF_EncodeNamedNumber(p, end, &samplesize, audio_sample_bit);
    p = AMF_EncodeNamedNumber(p, end, &channels, audio_channels);
    p = AMF_EncodeNamedNumber(p, end, &absolute, absolute_time_ms);
    *p++ = 0;
    *p++ = 0;
    *p++ = AMF_OBJECT_END;
    return send_packet(RTMP_PACKET_TYPE_INFO, 0x04, 0, (unsigned char *) body, p - body);
}

static int send_video_header(uint32_t ts) {
    unsigned char body[16 + sizeof(sps) + sizeof(pps)];
    int i = 0;
    body[i++] = 0x17;                 /* key frame, AVC */
    body[i++] = 0x00;                 /* AVC sequence header */
    body[i++] = 0; body[i++] = 0; body[i++] = 0;
    body[i++] = 0x01;                 /* AVCDecoderConfigurationRecord */
    body[i++] = sps[1];
    body[i++] = sps[2];
    body[i++] = sps[3];
    body[i++] = 0xFF;                 /* 4-byte NAL lengths */
    body[i++] = 0xE1;                 /* one SPS */
    body[i++] = sps_len >> 8; body[i++] = sps_len & 0xFF;
    memcpy(body + i, sps, sps_len); i += sps_len;
    body[i++] = 0x01;                 /* one PPS */
    body[i++] = pps_len >> 8; body[i++] = pps_len & 0xFF;
    memcpy(body + i, pps, pps_len); i += pps_len;
    return send_packet(RTMP_PACKET_TYPE_VIDEO, 0x04, ts, body, i);
}

/* Next NAL unit after an Annex-B start code at or after *pos; its length, or -1 at the end. */
static int next_nal(const unsigned char *buf, int len, int *pos, int *start) {
    int i = *pos, s = -1;
    for (; i + 2 < len; i++) {
        if (buf[i] == 0 && buf[i + 1] == 0 && buf[i + 2] == 1) {
            s = i + 3;
            break;
        }
    }
    if (s < 0 || s >= len) {
        return -1;
    }
    for (i = s; i + 2 < len; i++) {
        if (buf[i] == 0 && buf[i + 1] == 0 && (buf[i + 2] == 1 || (buf[i + 2] == 0 && i + 3 < len && buf[i + 3] == 1))) {
            break;
        }
    }
    if (i + 2 >= len) {
        i = len;
    }
    *start = s;
    *pos = i;
    return i - s;
}

static int send_video(const unsigned char *buf, int len, uint32_t ts) {
    unsigned char *body = malloc(len * 2 + 16);
    int pos = 0, start, n, size = 5, key = 0, ret = NO_ERROR;
    if (!body) {
        return ERROR_MEMORY;
    }
    while ((n = next_nal(buf, len, &pos, &start)) > 0) {
        int type = buf[start] & 0x1F;
        if (type == 7 || type == 8) {
            if (n <= (int) sizeof(sps)) {
                memcpy(type == 7 ? sps : pps, buf + start, n);
                if (type == 7) sps_len = n; else pps_len = n;
                sent_video_header = 0;
            }
            continue;
        }
        key |= type == 5;
        body[size++] = n >> 24; body[size++] = n >> 16; body[size++] = n >> 8; body[size++] = n;
        memcpy(body + size, buf + start, n);
        size += n;
    }
    if (!sent_video_header && sps_len > 3 && pps_len > 0) {
        ret = send_video_header(ts);
        sent_video_header = ret == NO_ERROR;
    }
    if (ret == NO_ERROR && size > 5) {
        body[0] = key ? 0x17 : 0x27;
        body[1] = 0x01;               /* AVC NALU */
        body[2] = 0; body[3] = 0; body[4] = 0;
        ret = send_packet(RTMP_PACKET_TYPE_VIDEO, 0x04, ts, body, size);
    }
    free(body);
    return ret;
}

static int send_audio(const unsigned char *buf, int len, uint32_t ts) {
    static const int rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
    unsigned char flags = 0xA0 | 0x0C | (audio_sample_bit == 8 ? 0 : 0x02) | (audio_channels > 1 ? 1 : 0);
    unsigned char *body;
    int ret = NO_ERROR;
    if (!sent_audio_header) {
        int index = 4, i;
        unsigned char header[4];
        for (i = 0; i < 12; i++) {
            if (rates[i] == audio_sample_rate) index = i;
        }
        header[0] = flags;
        header[1] = 0x00;             /* AAC sequence header */
        header[2] = (2 << 3) | (index >> 1);       /* AAC LC */
        header[3] = ((index & 1) << 7) | ((audio_channels > 0 ? audio_channels : 1) << 3);
        ret = send_packet(RTMP_PACKET_TYPE_AUDIO, 0x04, ts, header, sizeof(header));
        sent_audio_header = ret == NO_ERROR;
    }
    if (ret != NO_ERROR) {
        return ret;
    }
    body = malloc(len + 2);
    if (!body) {
        return ERROR_MEMORY;
    }
    body[0] = flags;
    body[1] = 0x01;                   /* raw AAC */
    memcpy(body + 2, buf, len);
    ret = send_packet(RTMP_PACKET_TYPE_AUDIO, 0x04, ts, body, len + 2);
    free(body);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ixreren_test_rtmp_nativeConnect(JNIEnv *env, jobject thiz, jstring url) {
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    int ret = NO_ERROR;
    unsigned char chunk[4] = {CHUNK_SIZE >> 24, CHUNK_SIZE >> 16, CHUNK_SIZE >> 8, CHUNK_SIZE & 0xFF};
    pthread_mutex_lock(&lock);
    close_session();
    rtmp_url = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);
    RTMP_LogSetLevel(log_on ? RTMP_LOGINFO : RTMP_LOGCRIT);
    rtmp_session = RTMP_Alloc();
    if (!rtmp_session || !rtmp_url) {
        ret = ERROR_MEMORY;
    } else {
        RTMP_Init(rtmp_session);
        rtmp_session->Link.timeout = 5;
        if (!RTMP_SetupURL(rtmp_session, rtmp_url)) {
            ret = ERROR_BUFFER;
        } else {
            RTMP_EnableWrite(rtmp_session);
            if (!RTMP_Connect(rtmp_session, NULL) || !RTMP_ConnectStream(rtmp_session, 0)) {
                ret = ERROR_NETWORK;
            } else if (send_packet(RTMP_PACKET_TYPE_CHUNK_SIZE, 0x02, 0, chunk, 4) == NO_ERROR) {
                rtmp_session->m_outChunkSize = CHUNK_SIZE;
            }
        }
    }
    if (ret != NO_ERROR) {
        close_session();
    }
    sps_len = pps_len = 0;
    sent_metadata = sent_video_header = sent_audio_header = 0;
    pthread_mutex_unlock(&lock);
    say("connect%s: %ld", "", ret);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ixreren_test_rtmp_nativeSetAbsoluteTimeMs(JNIEnv *env, jobject thiz, jint ms) {
    absolute_time_ms = ms;
    return rtmp_session ? NO_ERROR : ERROR_NETWORK;
}

JNIEXPORT jint JNICALL Java_com_ixreren_test_rtmp_nativeDisconnect(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    close_session();
    pthread_mutex_unlock(&lock);
    return NO_ERROR;
}

JNIEXPORT jint JNICALL Java_com_ixreren_test_rtmp_nativeSend(JNIEnv *env, jobject thiz, jbyteArray data, jint type, jlong timestamp) {
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *buf;
    uint32_t ts = (uint32_t) (timestamp / 1000);
    int ret;
    if (len < 5) {
        return ERROR_BUFFER;
    }
    buf = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&lock);
    if (!rtmp_session || !RTMP_IsConnected(rtmp_session)) {
        ret = ERROR_NETWORK;
    } else {
        ret = NO_ERROR;
        if (!sent_metadata) {
            ret = send_metadata();
            sent_metadata = ret == NO_ERROR;
        }
        if (ret == NO_ERROR) {
            ret = type == 1 ? send_video((unsigned char *) buf, len, ts) : send_audio((unsigned char *) buf, len, ts);
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ixreren_test_rtmp_nativeSetAudioInfo(JNIEnv *env, jobject thiz, jint channels, jint rate, jint bits) {
    audio_channels = channels;
    audio_sample_rate = rate;
    audio_sample_bit = bits;
    return NO_ERROR;
}

JNIEXPORT jint JNICALL Java_com_ixreren_test_rtmp_nativeSetVideoInfo(JNIEnv *env, jobject thiz, jint width, jint height, jint fps) {
    video_width = width;
    video_height = height;
    video_fps = fps;
    return NO_ERROR;
}

JNIEXPORT jint JNICALL Java_com_ixreren_test_rtmp_nativeEnableLogAndDump(JNIEnv *env, jobject thiz, jint open_log, jint open_dump) {
    log_on = open_log;
    return NO_ERROR;
}

/* VideoEncoder's overlay: a plain renderer stand-in. */
#define OVERLAY(name, ...) \
    JNIEXPORT jint JNICALL Java_com_ixreren_liverecord_core_VideoEncoder_##name(JNIEnv *env, jobject thiz, ##__VA_ARGS__) { return 0; }
OVERLAY(nativeConvertInit, jint in, jint out, jint w, jint h)
OVERLAY(nativeConvertUninit)
OVERLAY(nativeSetFontPFInfo, jstring file, jint color, jint size, jfloat ratio)
OVERLAY(nativeSetFontMisoBoldInfo, jstring file, jint color, jint size, jfloat ratio)
OVERLAY(nativeSetScoreboardParameter, jint id, jstring p1, jstring p2, jint s1, jint s2)
OVERLAY(nativeSetLogoFile, jstring file)
OVERLAY(nativeSetEventString, jstring text)
OVERLAY(nativeSetEventFile, jstring file)
OVERLAY(nativeSetScoreboardFile, jstring file)
OVERLAY(nativeSetLogoRect, jint l, jint t, jint r, jint b)
OVERLAY(nativeSetScoreboardRect, jint l, jint t, jint r, jint b)
OVERLAY(nativeSetEventRect, jint l, jint t, jint r, jint b)

JNIEXPORT jint JNICALL Java_com_ixreren_liverecord_core_VideoEncoder_nativeCompound(JNIEnv *env, jobject thiz, jint scoreboard, jint event, jbyteArray src, jbyteArray dst) {
    jsize len = (*env)->GetArrayLength(env, src), dst_len = (*env)->GetArrayLength(env, dst);
    jbyte *buf = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, dst, 0, len < dst_len ? len : dst_len, buf);
    (*env)->ReleaseByteArrayElements(env, src, buf, JNI_ABORT);
    return 0;
}
