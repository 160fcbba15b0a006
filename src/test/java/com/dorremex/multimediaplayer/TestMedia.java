package com.dorremex.multimediaplayer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

/** Media files made for the tests: real headers with the durations asked for. */
public final class TestMedia {
    private static final int WAV_BYTE_RATE = 100;
    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private TestMedia() {
    }

    /** A mono 8-bit WAV of the given length, at a byte rate kept small so files stay small. */
    public static File wav(File file, int seconds) throws IOException {
        int data = seconds * WAV_BYTE_RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(WAV_BYTE_RATE).putInt(WAV_BYTE_RATE)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(data);
        return write(file, b.array());
    }

    /** An MP4 holding only the boxes that give its duration and its 640x360 size. */
    public static File mp4(File file, int seconds) throws IOException {
        return mp4(file, seconds, 0);
    }

    /** The same with a media data box of that many bytes after it. */
    public static File mp4(File file, int seconds, int mediaBytes) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(1000);
        m.writeInt(seconds * 1000);
        m.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tkhd);
        t.write(new byte[76]);
        t.writeInt(640 << 16);
        t.writeInt(360 << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        byte[] moov = box("moov", concat(box("mvhd", mvhd.toByteArray()), trak));
        byte[] head = concat(box("ftyp", "isom\0\0\2\0".getBytes()), moov);
        return write(file, mediaBytes == 0 ? head : concat(head, box("mdat", new byte[mediaBytes])));
    }

    /** The two videos most tests play: Movies/long.mp4 (95 s) and Movies/trip.mp4 (40 s). */
    public static void movies(File storage) throws IOException {
        mp4(new File(storage, "Movies/long.mp4"), 95);
        mp4(new File(storage, "Movies/trip.mp4"), 40);
    }

    /** That many 30 s-and-up videos, Movies/clipa.mp4, clipb.mp4 ..., each a second longer. */
    public static void clips(File storage, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            mp4(new File(storage, "Movies/clip" + (char) ('a' + i) + ".mp4"), 30 + i);
        }
    }

    public static File png(File file) throws IOException {
        return write(file, Base64.getDecoder().decode(PNG));
    }

    private static byte[] box(String type, byte[] body) {
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(type.getBytes()).put(body).array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
    }

    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
