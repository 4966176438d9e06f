// Stand-in for the app's backend (http://203.0.113.10/babyhey and http://203.0.113.1/babyhey): an HTTP server on
// 127.0.0.1 that the JVM's proxy settings point the app at. Parses the requests, hands them to Backend and makes
// the placeholder images and emoji packs. Hands the IM stand-in its members' profiles (TIMFriendshipManager.accounts).
package com.ralvoza.babyhey.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.TIMFriendshipManager;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs an HTTP server on a loopback port the system picks and sets the JVM's http and https proxy
 * properties to that port; a second call to start only returns the same port. Before serving,
 * start resets Backend and installs Backend::imAccount as the source of IM accounts. handle strips
 * a leading /babyhey and any leading slashes from the path. It parses the body into a Backend.Req,
 * with the JSON taken from form field json and files from multipart parts. It answers with
 * Backend.api as JSON, else Backend.media bytes typed by extension, else 404, and any exception
 * gives 500.
 */
public final class StandInServer {
    private static HttpServer server;
    private static int port;

    private StandInServer() {
    }

    /** Starts the server once, points http(s).proxyHost/proxyPort at it and returns its port. */
    public static synchronized int start() {
        if (server != null) return port;
        System.setProperty("java.awt.headless", "true");
        Backend.reset();
        TIMFriendshipManager.accounts = Backend::imAccount;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        port = server.getAddress().getPort();
        for (String s : new String[]{"http", "https"}) {
            System.setProperty(s + ".proxyHost", "127.0.0.1");
            System.setProperty(s + ".proxyPort", String.valueOf(port));
        }
        return port;
    }

    /** Puts the state back to data.json (uploads dropped). */
    public static void reset() {
        Backend.reset();
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            String p = ex.getRequestURI().getPath();
            if (p.startsWith("/babyhey")) p = p.substring(8);
            p = p.replaceAll("^/+", "");
            Object answer = Backend.api(p, parse(ex, ex.getRequestBody().readAllBytes()));
            if (answer != null) {
                out = json(answer);
            } else if ((out = Backend.media(p)) != null) {
                type = contentType(p);
            } else {
                code = 404;
                out = json(Backend.fail("Not found: " + p));
            }
        } catch (Exception e) {
            code = 500;
            out = json(Backend.fail(e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private static byte[] json(Object o) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** The JSON comes in form field "json" (Tool.getParams), url-encoded or multipart with file parts. */
    static Backend.Req parse(HttpExchange ex, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        List<Backend.Part> files = new ArrayList<>();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(body, ct, fields, files);
        else form(new String(body, StandardCharsets.UTF_8), fields);
        JsonObject j;
        try {
            j = new JsonParser().parse(fields.getOrDefault("json", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            j = new JsonObject();
        }
        return new Backend.Req(j, files);
    }

    private static void form(String s, Map<String, String> fields) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            fields.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                    e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String ct, Map<String, String> fields, List<Backend.Part> files) {
        String boundary = ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, delim, start), hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || hEnd < 0 || hEnd > next) break;
            String headers = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, next - 2));
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (filename == null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Backend.Part part = new Backend.Part();
                part.name = name;
                part.filename = filename;
                part.data = data;
                files.add(part);
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int k = 0; k < pat.length; k++) if (b[i + k] != pat[k]) continue outer;
            return i;
        }
        return -1;
    }

    private static String format(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".gif") ? "gif" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "jpg" : "png";
    }

    private static String contentType(String path) {
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".html")) return "text/html;charset=utf-8";
        return "image/" + format(path).replace("jpg", "jpeg");
    }

    /** A solid square whose light colour comes from the path, in the format its extension names. */
    static byte[] image(String path, int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int h = path.hashCode();
        int rgb = Color.HSBtoRGB((h & 0xffff) / 65536f, 0.35f + ((h >>> 16) & 0xff) / 1275f, 0.9f);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format(path), out);
        return out.toByteArray();
    }

    /** An emoji pack: 1.gif .. n.gif, the same GIFs that are served at base/i.gif. */
    static byte[] zip(String base, int n) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (int i = 1; i <= n; i++) {
                z.putNextEntry(new ZipEntry(i + ".gif"));
                z.write(image(base + "/" + i + ".gif", 64));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
