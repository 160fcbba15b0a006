// Part of the device's media stand-in (see README): what a phone's media framework reads from a file.
package com.dorremex.multimediaplayer.host;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Reads a media file's duration (WAV and MP4 headers; other formats read as 0) and a video's size
 * from the file itself, and hands them to Robolectric's MediaPlayer and MediaMetadataRetriever,
 * which know nothing of a file's content.
 */
public final class MediaFileInfo {
    /** How long MediaPlayer.prepareAsync takes, as on a phone reading a local file. */
    public static final int PREPARATION_DELAY_MS = 50;

    public final long durationMs;
    public final int width;
    public final int height;

    private MediaFileInfo(long durationMs, int width, int height) {
        this.durationMs = durationMs;
        this.width = width;
        this.height = height;
    }

    public static MediaFileInfo read(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[4];
            in.readFully(head);
            if ("RIFF".equals(new String(head, "ISO-8859-1"))) {
                return readWav(in);
            }
            return readMp4(in, 0, in.length(), new long[3]);
        } catch (IOException e) {
            return new MediaFileInfo(0, 0, 0);
        }
    }

    /** WAV: the data chunk's size over the fmt chunk's byte rate. */
    private static MediaFileInfo readWav(RandomAccessFile in) throws IOException {
        long byteRate = 0;
        long pos = 12;
        while (pos + 8 <= in.length()) {
            in.seek(pos);
            String id = fourCC(in);
            long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
            if ("fmt ".equals(id)) {
                in.skipBytes(8);
                byteRate = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
            } else if ("data".equals(id) && byteRate > 0) {
                return new MediaFileInfo(size * 1000 / byteRate, 0, 0);
            }
            pos += 8 + size + (size & 1);
        }
        return new MediaFileInfo(0, 0, 0);
    }

    /**
     * MP4: walks the boxes; mvhd gives the duration over its time scale, a track's tkhd its
     * width and height (16.16 fixed point). found holds duration ms, width, height.
     */
    private static MediaFileInfo readMp4(RandomAccessFile in, long start, long end, long[] found) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = Integer.toUnsignedLong(in.readInt());
            String type = fourCC(in);
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                break;
            }
            if ("moov".equals(type) || "trak".equals(type)) {
                readMp4(in, pos + header, pos + size, found);
            } else if ("mvhd".equals(type)) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = Integer.toUnsignedLong(in.readInt());
                long duration = version == 1 ? in.readLong() : Integer.toUnsignedLong(in.readInt());
                found[0] = timescale > 0 ? duration * 1000 / timescale : 0;
            } else if ("tkhd".equals(type) && found[1] == 0) {
                in.seek(pos + size - 8);
                found[1] = in.readInt() >> 16;
                found[2] = in.readInt() >> 16;
            }
            pos += size;
        }
        return new MediaFileInfo(found[0], (int) found[1], (int) found[2]);
    }

    private static String fourCC(RandomAccessFile in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, "ISO-8859-1");
    }

    /**
     * Robolectric's MediaPlayer gets each file's duration from the file when it is set; a web
     * source is fetched, as a phone's player streams it.
     */
    public static void serveMediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(
                (int) read(local(sourceOf(dataSource))).durationMs, PREPARATION_DELAY_MS));
    }

    private static File local(String source) {
        if (!source.startsWith("http")) {
            return new File(source);
        }
        try (InputStream in = new URL(source).openStream()) {
            File copy = File.createTempFile("stream", null);
            copy.deleteOnExit();
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy;
        } catch (IOException e) {
            return new File(source);
        }
    }

    /** Registers what MediaMetadataRetriever reports for this file, by path and by file Uri. */
    public static void serveRetriever(Context ctx, File file) {
        MediaFileInfo info = read(file);
        for (DataSource source : new DataSource[]{DataSource.toDataSource(file.getAbsolutePath()),
                DataSource.toDataSource(ctx, Uri.fromFile(file))}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(info.durationMs));
            if (info.width > 0) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                        String.valueOf(info.width));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                        String.valueOf(info.height));
            }
        }
    }

    /** The path or URL a DataSource was made from; Robolectric keeps it private. */
    static String sourceOf(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
