// Stand-in for the app's own server (see README): answers the calls the app makes, on loopback.
package com.dorremex.multimediaplayer.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The server behind WebFunctionsManager.getServerURL. php/functions-check-url-response.php answers
 * 200; php/functions-mobile.php reads the posted multipart form: check_version answers the version
 * code and whether it is required, feedback appends the message to the feedback file as a JSON
 * line, and any other action answers ajax_status 0.
 *
 * <p>Run alone: {@code java -cp target/test-classes com.dorremex.multimediaplayer.host.AppServer
 * PORT VERSION_CODE REQUIRED(0|1) FEEDBACK_FILE}.
 */
public class AppServer {
    private final HttpServer server;
    private final int versionCode;
    private final boolean required;
    private final File feedbackFile;

    public AppServer(int port, int versionCode, boolean required, File feedbackFile) throws IOException {
        this.versionCode = versionCode;
        this.required = required;
        this.feedbackFile = feedbackFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/php/functions-check-url-response.php", exchange -> answer(exchange, 200, ""));
        server.createContext("/php/functions-mobile.php", this::mobileFunctions);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                "1".equals(args[2]), new File(args[3]));
        System.out.println("serving on " + server.baseUrl());
    }

    /** The address to give the app's server setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public File feedbackFile() {
        return feedbackFile;
    }

    public void stop() {
        server.stop(0);
    }

    private void mobileFunctions(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseMultipart(exchange);
        String action = form.get("ajax_action_tag");
        String reply = "{\"ajax_status\":0}";
        if ("check_version".equals(action)) {
            reply = "{\"ajax_status\":1,\"value\":" + versionCode + ",\"required\":" + (required ? 1 : 0) + "}";
        } else if ("feedback".equals(action)) {
            storeFeedback(form);
            reply = "{\"ajax_status\":1}";
        }
        answer(exchange, 200, reply);
    }

    private synchronized void storeFeedback(Map<String, String> form) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(feedbackFile, true), StandardCharsets.UTF_8)) {
            w.write("{\"name\":" + quote(form.get("name")) + ",\"value\":" + quote(form.get("value"))
                    + ",\"extra\":" + quote(form.get("extra")) + "}\n");
        }
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    /** The fields of a multipart/form-data body, by name. */
    private static Map<String, String> parseMultipart(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return fields;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps every byte as one char, so the parts can be cut and decoded as UTF-8.
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4, part.lastIndexOf("\r\n"));
            fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
        exchange.close();
    }
}
