// Stand-in for the video cache library's HttpProxyCacheServer (not served here; see README).
package com.danikula.videocache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small local caching proxy. getProxyUrl hands out a loopback URL; reading it streams the
 * origin's bytes while writing them to the cache directory as NAME.download, renamed to NAME when
 * complete (NAME: the MD5 of the URL and its extension). Listeners registered for a URL get
 * onCacheAvailable(file, url, percent) on the main thread as the file grows. isCached tells a
 * complete copy, which getProxyUrl then hands out as a file URL.
 */
public class HttpProxyCacheServer {
    private final File cacheDirectory;
    private final ServerSocket serverSocket;
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private HttpProxyCacheServer(File _cacheDirectory) {
        cacheDirectory = _cacheDirectory;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cache proxy cannot start", e);
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptRequests();
            }
        }, "cache-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return cacheFile(url).toURI().toString();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            list.remove(listener);
        }
    }

    private File cacheFile(String url) {
        String path = url.replaceFirst("[?#].*", "");
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(cacheDirectory, String.format("%032x", new BigInteger(1, md5)) + extension);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptRequests() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "cache-proxy-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers one GET: the origin's bytes, written to the cache file as they pass. */
    private void serve(Socket client) {
        try (Socket socket = client) {
            String request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // Only the request line is read, so any Range header is ignored and every answer is a
            // 200 with the whole body from the first byte; the library's proxy answers a range
            // request with 206 Partial Content.
            String url = URLDecoder.decode(request.split(" ")[1].substring(1), "UTF-8");
            HttpURLConnection origin = (HttpURLConnection) new URL(url).openConnection();
            long length = origin.getContentLengthLong();
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + origin.getContentType()
                    + (length >= 0 ? "\r\nContent-Length: " + length : "") + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            cacheDirectory.mkdirs();
            File complete = cacheFile(url);
            File partial = new File(cacheDirectory, complete.getName() + ".download");
            long written = 0;
            int percent = -1;
            try (InputStream in = origin.getInputStream(); FileOutputStream cache = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    cache.write(buffer, 0, n);
                    written += n;
                    if (length > 0 && written < length && written * 100 / length != percent) {
                        percent = (int) (written * 100 / length);
                        notifyListeners(partial, url, percent);
                    }
                    out.write(buffer, 0, n);
                }
            }
            if (length < 0 || written == length) {
                if (partial.renameTo(complete)) {
                    notifyListeners(complete, url, 100);
                }
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // The reader went away or the origin failed: the partial file stays as it is.
        }
    }

    private void notifyListeners(final File file, final String url, final int percent) {
        final List<CacheListener> list = listeners.get(url);
        if (list != null) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    for (CacheListener listener : list) {
                        listener.onCacheAvailable(file, url, percent);
                    }
                }
            });
        }
    }

    public static final class Builder {
        private File cacheDirectory = null;

        /**
         * The context is ignored and no default directory is set, so unless cacheDirectory is
         * called the cache files are resolved against a null parent; the library's Builder instead
         * takes a default cache directory from the context.
         */
        public Builder(Context context) {
        }

        public Builder cacheDirectory(File directory) {
            cacheDirectory = directory;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDirectory);
        }
    }
}
