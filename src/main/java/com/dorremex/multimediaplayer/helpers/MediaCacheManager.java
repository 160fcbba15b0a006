/*
 * Manages on-disk caching for streamed media: it owns one shared HttpProxyCacheServer that writes
 * into the URL cache directory, and it reports free space and cache sizes and clears the URL and
 * thumbnail cache folders. Every size is counted in bytes and shown through Res.formatSize, and a
 * cache budget is measured in 100 MB blocks. Each directory getter creates its folder on demand,
 * so the size and clear methods can be called before anything has been cached.
 */
package com.dorremex.multimediaplayer.helpers;

import android.content.Context;
import android.os.Environment;

import com.danikula.videocache.HttpProxyCacheServer;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Res;

import java.io.File;

public class MediaCacheManager {

    public static final int CACHE_PROGRESS_COMPLETE = 100;
    public static final int CACHE_SIZE_BLOCK = 100;  // = 100 MB
    public static final int MAX_CACHE_BLOCKS = 50; // = 50 blocks * 100MB
    /**
     * Multiplier from megabytes to bytes, also used as the divisor that turns a byte count into
     * whole megabytes.
     */
    private static final int TO_BYTES = 1024 * 1024;           // 1MB = 1024KB * 1024B

    //---------------------
    private static HttpProxyCacheServer instance = null;
    //---------------------
    public synchronized static HttpProxyCacheServer getProxy(Context ctx) {
        // Lazy singleton under the class lock, so only the first Context passed ever builds the
        // proxy and later Contexts are ignored.
        if (instance == null) {
            instance = initProxy(ctx);
        }
        return instance;
    }

    public static long getAllowedSize(int numOfBlocks) {
        // The long cast comes before the products so they are computed in long: 50 blocks gives 50
        // * 100 * 1048576 = 5,242,880,000 bytes, which would overflow int.
        return (long) numOfBlocks * CACHE_SIZE_BLOCK * TO_BYTES;
    }
    //---------------------
    //---------------------
    public static boolean hasExternalStorage() {
        String state = Environment.getExternalStorageState();
        Res.logger("storage state is "+state);
        boolean writable = false;
        // Writability is only probed when the state is mounted; every other state returns false
        // without touching the file system.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            writable = checkFsWritable();
            Res.logger("storage writable is "+writable);
        }
        return writable;
    }

    private static boolean checkFsWritable() {
        File directory = new File(Constants.URL_CACHE_DIRECTORY);
        if (!directory.isDirectory()) {
            // mkdirs also creates missing parent folders; when it fails the storage counts as not
            // writable.
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return directory.canWrite();
    }

    //---------------------
    private static HttpProxyCacheServer initProxy(Context ctx) {
        return new HttpProxyCacheServer.Builder(ctx)
            .cacheDirectory(getURLCacheDirectory())
            .build();
    }

    //---------------------
    private static File getURLCacheDirectory() {
        File f = new File(Constants.URL_CACHE_DIRECTORY);
        if (!f.exists() || !f.isDirectory()) {
            // mkdir creates only the last path level, and the File is returned whether or not
            // creation worked.
            if (f.mkdir()) {
                Res.logger("URL_CACHE_DIRECTORY directory created");
            }
        }
        return f;
    }

    private static File getThumbsCacheDirectory() {
        File f = new File(Constants.THUMB_CACHE_DIRECTORY);
        if (!f.exists() || !f.isDirectory()) {
            if (f.mkdir()) {
                Res.logger("THUMB_CACHE_DIRECTORY directory created");
            }
        }
        return f;
    }
    //---------------------
    public static boolean isEnoughSpace(Context ctx) {
        long freeSpace = getExternalFreeSpace();

        Res.logger("isEnoughSpace "+Res.formatSize(ctx, freeSpace)+
                " - "+freeSpace+" | "+freeSpace/TO_BYTES);

        Res.logger("getURLCacheSize " + getURLCacheSizeFormatted(ctx));

        // Integer division truncates to whole megabytes, so 150 MB free gives 150 >= 100 and true,
        // while 99.9 MB gives 99 and false.
        return freeSpace / TO_BYTES >= CACHE_SIZE_BLOCK;
    }



    public static long getExternalFreeSpace() {
        File fileRoot = new File(Constants.ROOT_EXTERNAL_DIRECTORY);
        return fileRoot.getFreeSpace();
    }

    public static String getExternalFreeSpaceFormatted(Context ctx) {
        return Res.formatSize(ctx, getExternalFreeSpace());
    }

    //---------------------
    public static long getURLCacheSize() {
        return getFolderSize(getURLCacheDirectory());
    }

    public static long getThumbsCacheSize() {
        return getFolderSize(getThumbsCacheDirectory());
    }

    private static long getFolderSize(File f) {
        long size = 0;
        // listFiles returns null when the path is not a readable directory, which is reported as
        // size 0.
        File[] filesRead = f.listFiles();
        if (filesRead == null) {
            size = 0;
        } else {
            for (File cachedFile : filesRead) {
                // Sums only the direct entries; nested folders are not walked.
                size += cachedFile.length();
            }
        }
        return size;
    }

    public static String getURLCacheSizeFormatted(Context ctx) {
        return Res.formatSize(ctx, getURLCacheSize());
    }

    public static String getThumbsCacheSizeFormatted(Context ctx) {
        return Res.formatSize(ctx, getThumbsCacheSize());
    }

    public static void clearURLCache() {
        clearDirectory(getURLCacheDirectory());
    }

    public static void clearThumbsCache() {
        clearDirectory(getThumbsCacheDirectory());
    }

    private static void clearDirectory(File f){
        Res.logger("deleting cache folder: "+f.getName());
        File[] filesRead = f.listFiles();
        if (filesRead == null) {
            return;
        }
        // Only direct entries are deleted, and File.delete fails on a non-empty subfolder;
        // failures are logged, never thrown.
        for (File cachedFile : filesRead) {
            if (cachedFile != null) {
                if (!cachedFile.delete()) {
                    Res.logger("cachedFile "+cachedFile.getName()+" not deleted");
                }
            }
        }

    }

}
