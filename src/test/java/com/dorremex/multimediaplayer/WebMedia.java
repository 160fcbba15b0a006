/*
 * Runs the JDK HttpServer on a free loopback port and serves the files of a temporary folder by
 * path name. A missing name gets 404, HEAD gets headers only, and GET gets the bytes in flushed
 * 4096-byte chunks with a sleep of slowness milliseconds after each. Tests write files into
 * folder, build addresses with url and may change slowness between requests; close stops the
 * server at once.
 */
package com.dorremex.multimediaplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Web media served on this machine for the tests: the files of a folder, by name. */
public final class WebMedia implements AutoCloseable {
    private final HttpServer server;
    public final File folder;
    /** Milliseconds of wait after each 4 KB sent, to make a slow origin. */
    public volatile int slowness = 0;

    public WebMedia() throws IOException {
        folder = Files.createTempDirectory("web").toFile();
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash, so /clip.mp4 maps to folder/clip.mp4.
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String name = file.getName();
                // A name without an extension is served with no Content-Type at all.
                if (name.contains(".")) {
                    exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html"
                            : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".wav") ? "audio/x-wav"
                            : name.endsWith(".png") ? "image/png" : "application/octet-stream");
                }
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                // A length of -1 sends no body; otherwise the exact file length is announced.
                exchange.sendResponseHeaders(200, head ? -1 : file.length());
                if (!head) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        byte[] bytes = Files.readAllBytes(file.toPath());
                        // A 200240-byte file goes out as 48 full chunks and a last one of 3632
                        // bytes.
                        for (int at = 0; at < bytes.length; at += 4096) {
                            out.write(bytes, at, Math.min(4096, bytes.length - at));
                            out.flush();
                            sleep(slowness);
                        }
                    } catch (IOException e) {
                        // the reader went away
                    }
                }
            }
            exchange.close();
        });
        server.start();
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the server thread still sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
