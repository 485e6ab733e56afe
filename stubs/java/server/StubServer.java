// Stand-in for the app's servers: one JDK HTTP server on 127.0.0.1:80 and :1180 for every host in stubs/hosts.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {
    /** Upload reply: {"code":"200","file0":url,"file1":url,...}, one key per uploaded file in order. */
    public static final String UPLOAD_CODE_KEY = "code";
    public static final String UPLOAD_FILE_KEY = "file";
    public static final String FILES_PATH = "/filesystem/files/";
    public static final String FILES_URL = "http://files.example" + FILES_PATH;
    static final int[] PORTS = {80, 1180};

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_FILE = new AtomicLong(1);
    private static byte[] tone;
    private static byte[] png;
    private static boolean started;
    /** An empty zip archive: what the stand-in serves for an app's APK. */
    private static final byte[] EMPTY_ZIP = {0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private StubServer() {
    }

    /** An uploaded file part. */
    public static final class Upload {
        public final String field;
        public final String filename;
        public final byte[] bytes;

        Upload(String field, String filename, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** A request: query and form/multipart fields in one map (body over query), and uploaded files. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final List<Upload> files = new ArrayList<>();

        Request(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        public String get(String name) {
            return params.get(name);
        }
    }

    /** A raw reply (status, content type, bytes) for what is not JSON. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=utf-8",
                    Data.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Starts the server once per JVM; its threads are daemons, so it never holds the JVM open. */
    public static synchronized void start() {
        if (started) return;
        tone = toneWav();
        png = solidPng();
        final ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        final Exception[] failure = new Exception[1];
        // HttpServer's dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(() -> {
            try {
                for (int port : PORTS) {
                    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                    s.createContext("/", StubServer::exchange);
                    s.setExecutor(pool);
                    s.start();
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("stub server failed to start", failure[0]);
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on 127.0.0.1:" + Arrays.toString(PORTS));
        Thread.currentThread().join();
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = answer(read(ex));
        } catch (Exception e) {
            Map<String, Object> m = Handlers.reply(500);
            m.put("msg", String.valueOf(e));
            reply = Reply.json(500, m);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Reply answer(Request r) throws Exception {
        String h = r.get("h");
        if (h != null) {
            Handlers.Handler handler = Handlers.BY_NAME.get(h);
            if (handler == null) return notFound("unknown handler");
            return toReply(handler.handle(r));
        }
        if (r.path.endsWith("file.s")) return Reply.json(200, upload(r));
        for (Map.Entry<String, Handlers.Handler> e : Handlers.BY_PATH.entrySet()) {
            if (r.path.startsWith(e.getKey()) || (r.host + r.path).startsWith(e.getKey())) {
                return toReply(e.getValue().handle(r));
            }
        }
        if (r.path.startsWith(FILES_PATH)) {
            byte[] b = FILES.get(r.path.substring(FILES_PATH.length()));
            if (b != null) return new Reply(200, type(r.path), b);
        }
        String p = r.path.toLowerCase();
        // Any audio path gets the same half-second WAV tone, sent as audio/wav even for mp3, pcm
        // or aac, unlike a file host, which serves the stored file.
        if (p.matches(".*\\.(mp3|wav|pcm|aac)")) return new Reply(200, "audio/wav", tone);
        // Any image path gets the same 16x16 PNG, sent as image/png even for jpg or gif, unlike a
        // file host, which serves the stored image.
        if (p.matches(".*\\.(png|jpg|jpeg|gif)")) return new Reply(200, "image/png", png);
        // Any APK path gets an empty zip archive, not an installable package.
        if (p.endsWith(".apk")) return new Reply(200, "application/vnd.android.package-archive", EMPTY_ZIP);
        return notFound("not found");
    }

    private static Reply notFound(String msg) {
        Map<String, Object> m = Handlers.reply(404);
        m.put("msg", msg);
        return Reply.json(404, m);
    }

    private static Reply toReply(Object o) {
        return o instanceof Reply ? (Reply) o : Reply.json(200, o);
    }

    /** Keeps each uploaded file under a new name and replies with its URL as file0, file1, ... */
    private static Map<String, Object> upload(Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(UPLOAD_CODE_KEY, "200");
        for (int i = 0; i < r.files.size(); i++) {
            Upload u = r.files.get(i);
            String base = u.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            String name = NEXT_FILE.getAndIncrement() + "-" + (base.isEmpty() ? "file" : base);
            FILES.put(name, u.bytes);
            m.put(UPLOAD_FILE_KEY + i, FILES_URL + name);
        }
        return m;
    }

    private static String type(String path) {
        String t = URLConnection.guessContentTypeFromName(path);
        return t != null ? t : "application/octet-stream";
    }

    private static Request read(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        Request r = new Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath());
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().contains("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (m.find()) parseMultipart(body, m.group(1), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the delimiter and its CRLF (or the closing "--")
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = NAME.matcher(head);
            Matcher file = FILENAME.matcher(head);
            if (file.find()) {
                r.files.add(new Upload(name.find() ? name.group(1) : "", file.group(1), data));
            } else if (name.find()) {
                r.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** 0.5 s of 440 Hz, 8 kHz mono 16-bit PCM in a WAV file. */
    static byte[] toneWav() {
        int rate = 8000;
        int n = rate / 2;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        }
        return b.array();
    }

    /** A 16x16 solid light-blue PNG. */
    static byte[] solidPng() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) img.setRGB(x, y, 0x90C8F0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
