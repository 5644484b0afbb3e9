package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the servers the app talks to, on 127.0.0.1 (plain JDK, no Android classes): the
 * update server (version JSON, logic tables, files with HTTP Range, the patch query and bsdiff
 * patches), the event receiver and the crash-report receiver. Every answer is computed from what
 * it was sent and the data folder, laid out as data/<version>/<path>. A zipped node is stored as
 * data/<version>/<path>.zip holding the file as its one entry: its table node has the file's path,
 * md5 and size, and "zip" is the md5 of the zip (read by the app as LogicResource.zipMd5); the
 * zip is served at /res/logic_zip/<version>/<path>.
 */
public class StandInServer {
    private final int requestedPort;
    private final File dataDir;
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final List<String> crashReports = new CopyOnWriteArrayList<String>();
    private volatile boolean refuseCrashReports;
    public PrintStream log;
    private HttpServer server;
    private ExecutorService executor;
    private File patchDir;

    private interface Part {
        void serve(HttpExchange ex, String path, Map<String, String> query) throws Exception;
    }

    public StandInServer(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                new File(args.length > 1 ? args[1] : "."));
        s.log = System.out;
        s.start();
        System.out.println("stand-in server on 127.0.0.1:" + s.port() + " serving " + s.dataDir.getAbsolutePath());
    }

    public void start() throws IOException {
        patchDir = Files.createTempDirectory("standin-patches").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        // update server
        handle("/version/", this::version);
        handle("/res/logic/", this::logic);
        handle("/res/logic_zip/", (ex, path, q) -> sendFile(ex, new File(dataDir, path.substring(15) + ".zip")));
        handle("/query/", this::patchQuery);
        // event and crash-report receivers
        handle("/sa/1.gif", this::event);
        handle("/crash", this::crash);
        // Soda server; GMO login and API servers
        SodaServer.register(server, GmoServer::userIdForToken);
        GmoServer.register(server);
        GmoServer.load(new File(dataDir, "gmo"));
        GmoServer.loadPackages(new File(dataDir, "gmo/packages.txt"));
        handle("/", (ex, path, q) -> send(ex, 404, "not found"));
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private int port() {
        return server.getAddress().getPort();
    }

    /** The raw query strings of the event GETs, in the order they came. */
    public List<String> events() {
        return Collections.unmodifiableList(events);
    }

    /** The bodies of the crash-report POSTs, as UTF-8 text. */
    public List<String> crashReports() {
        return Collections.unmodifiableList(crashReports);
    }

    /** While true, POST /crash answers 500. */
    public void refuseCrashReports(boolean refuse) {
        refuseCrashReports = refuse;
    }

    private void handle(String prefix, Part part) {
        server.createContext(prefix, ex -> {
            try {
                part.serve(ex, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, e.toString());
            }
            if (log != null) {
                log.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
            }
            ex.close();
        });
    }

    // GET /version/<package>?v=&deviceId=&game=&x=
    private void version(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String base = "http://127.0.0.1:" + port();
        send(ex, 200, "{\"code\":\"0\",\"lvlVersion\":\"" + newestVersion() + "\",\"resUrl\":\"" + base
                + "/res\",\"resQueryUrl\":\"" + base + "/query\",\"appVersion\":\"" + q.get("v")
                + "\",\"saUrl\":\"" + base + "/sa/1.gif\"}");
    }

    // GET /res/logic/<N>.lvl, /res/logic/patches/<p>/<c>/<name>.patch, /res/logic/<version>/<path>
    private void logic(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        Matcher table = Pattern.compile("/res/logic/(\\d+)\\.lvl").matcher(path);
        Matcher patch = Pattern.compile("/res/logic/patches/(\\d+)/(\\d+)/(.+)\\.patch").matcher(path);
        Matcher file = Pattern.compile("/res/logic/(\\d+)/(.+)").matcher(path);
        if (table.matches()) {
            send(ex, 200, table(Integer.parseInt(table.group(1))));
        } else if (patch.matches()) {
            sendFile(ex, patch(Integer.parseInt(patch.group(1)), Integer.parseInt(patch.group(2)), patch.group(3)));
        } else if (file.matches()) {
            sendFile(ex, new File(new File(dataDir, file.group(1)), file.group(2)));
        } else {
            send(ex, 404, "not found");
        }
    }

    // GET /query/<package>?v=&deviceId=&name=&currentVersion=&patchVersion=
    private void patchQuery(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        File patch = patch(Integer.parseInt(q.get("patchVersion")), Integer.parseInt(q.get("currentVersion")), q.get("name"));
        // md5 and size describe the file that gets downloaded, the patch (DownloadTask, LogicResource)
        send(ex, 200, patch == null ? "{\"method\":1}"
                : "{\"method\":2,\"md5\":\"" + md5(patch) + "\",\"size\":" + patch.length() + "}");
    }

    // GET /sa/1.gif?app=&launchId=&v=&deviceId=&event=&params=&time=
    private void event(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        events.add(ex.getRequestURI().getRawQuery());
        send(ex, 200, "ok");
    }

    // POST /crash
    private void crash(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        crashReports.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        send(ex, refuseCrashReports ? 500 : 200, refuseCrashReports ? "refused" : "ok");
    }

    private int newestVersion() {
        int newest = 0;
        File[] dirs = dataDir.listFiles();
        for (File d : dirs == null ? new File[0] : dirs) {
            if (d.isDirectory() && d.getName().matches("\\d+")) {
                newest = Math.max(newest, Integer.parseInt(d.getName()));
            }
        }
        return newest;
    }

    /** Logic table N: for each path in a version folder <= N, the newest such folder's file. */
    private String table(int n) throws Exception {
        Map<String, Integer> newest = new TreeMap<String, Integer>();
        for (int v = 0; v <= n; v++) {
            Path dir = new File(dataDir, String.valueOf(v)).toPath();
            if (Files.isDirectory(dir)) {
                final int version = v;
                try (Stream<Path> files = Files.walk(dir)) {
                    files.filter(Files::isRegularFile).forEach(
                            p -> newest.put(dir.relativize(p).toString().replace(File.separatorChar, '/').replaceAll("\\.zip$", ""), version));
                }
            }
        }
        StringBuilder sb = new StringBuilder("{\"version\":" + n + ",\"nodes\":[");
        for (Map.Entry<String, Integer> e : newest.entrySet()) {
            String p = e.getKey();
            String type = p.startsWith("lib/") && p.endsWith(".so") ? "NativeLibrary"
                    : p.endsWith(".dex") || p.endsWith(".jar") ? "Dex" : null;
            if (type == null) {
                continue;
            }
            File f = new File(new File(dataDir, String.valueOf(e.getValue())), p);
            File zipFile = new File(f.getPath() + ".zip");
            byte[] content = Files.readAllBytes((zipFile.isFile() ? zipFile : f).toPath());
            String zip = "";
            if (zipFile.isFile()) {
                zip = md5(content);
                try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(content))) {
                    in.getNextEntry();
                    content = in.readAllBytes();
                }
            }
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"type\":\"").append(type)
                    .append("\",\"path\":\"").append(p.replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"md5\":\"").append(md5(content)).append("\",\"version\":").append(e.getValue())
                    .append(",\"size\":").append(content.length).append(",\"zip\":\"").append(zip).append("\"}");
        }
        return sb.append("]}").toString();
    }

    /** The bsdiff patch from <c>/<name> to <p>/<name>, made once; null unless both exist and differ. */
    private synchronized File patch(int p, int c, String name) throws Exception {
        File oldFile = new File(new File(dataDir, String.valueOf(c)), name);
        File newFile = new File(new File(dataDir, String.valueOf(p)), name);
        if (!oldFile.isFile() || !newFile.isFile() || md5(oldFile).equals(md5(newFile))) {
            return null;
        }
        File patch = new File(patchDir, p + "/" + c + "/" + name + ".patch");
        if (!patch.exists()) {
            patch.getParentFile().mkdirs();
            if (new ProcessBuilder("bsdiff", oldFile.getPath(), newFile.getPath(), patch.getPath())
                    .inheritIO().start().waitFor() != 0) {
                patch.delete();
                throw new IOException("bsdiff failed for " + name);
            }
        }
        return patch;
    }

    /** The whole file (200) or, for "Range: bytes=a-b", that range (206); 404 when missing. */
    private static void sendFile(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "not found");
            return;
        }
        long len = f.length();
        long start = 0;
        long end = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "range not satisfiable");
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String md5(File f) throws Exception {
        return md5(Files.readAllBytes(f.toPath()));
    }

    private static String md5(byte[] bytes) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        return String.format("%032x", new BigInteger(1, digest));
    }
}
