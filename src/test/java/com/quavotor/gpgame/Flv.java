/*
 * Parses an FLV recording into its tags so tests can check what the RTMP server received. It skips
 * the 13 leading bytes, which are the 9-byte FLV header and the 4-byte size of the previous tag.
 * It then reads each 11-byte tag header, copies out the body, and steps over the trailing 4-byte
 * size of the previous tag.
 */
package com.quavotor.gpgame;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The tags of a recorded FLV file, to check what reached the RTMP server. */
class Flv {
    /**
     * Type 8 is audio and 9 is video in FLV. timestamp is in ms, and body holds the tag data
     * without its 11-byte header.
     */
    static class Tag {
        final int type;
        final int timestamp;
        final byte[] body;

        Tag(int type, int timestamp, byte[] body) {
            this.type = type;
            this.timestamp = timestamp;
            this.body = body;
        }
    }

    static List<Tag> read(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        List<Tag> tags = new ArrayList<>();
        int pos = 13;
        while (pos + 11 <= data.length) {
            // The low five bits are the tag type; the upper bits are flags that are ignored here.
            int type = data[pos] & 0x1F;
            int size = u24(data, pos + 1);
            // The 24-bit timestamp gets the extension byte as its top 8 bits. Bytes 00 01 F4 with
            // extension 00 give 500 ms.
            int timestamp = u24(data, pos + 4) | (data[pos + 7] & 0xFF) << 24;
            // A last tag cut off by the end of the file is dropped rather than read past the
            // array.
            if (pos + 11 + size > data.length) {
                break;
            }
            byte[] body = new byte[size];
            System.arraycopy(data, pos + 11, body, 0, size);
            tags.add(new Tag(type, timestamp, body));
            // Steps over the header (11), the body and the trailing 4-byte size of the previous
            // tag.
            pos += 11 + size + 4;
        }
        return tags;
    }

    private static int u24(byte[] data, int pos) {
        // Reads a big-endian unsigned 24-bit value, masking each byte so negative bytes don't
        // sign-extend.
        return (data[pos] & 0xFF) << 16 | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF);
    }
}
