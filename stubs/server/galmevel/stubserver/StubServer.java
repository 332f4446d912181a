/*
 * Serves HTTP on two local ports, plain and TLS, by reading each request with Request.read,
 * routing it by its Host header to the microblog handlers in Weibo, the SMS number reply, the
 * analytics recorder or AppServer.handle, and writing back a Response with an exact length. start
 * calls reset before it opens either port, so the data are loaded before any Acceptor thread can
 * take a connection. stop closes both listening sockets and every connection still listed in open,
 * which ConnectionTask adds to and removes from. Routing and the public accessors all hold LOCK,
 * so a request and a test call never interleave on the shared state of AppServer and Weibo. JSON
 * results are copies made by reparsing, so changing them leaves that state as it was.
 */
package galmevel.stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for every outside server the app talks to, all on this machine: the app's own server
 * (galmevel.example, see AppServer), the Sina and Tencent microblog APIs (see Weibo), the sign-in
 * pages, the SMS number service (https, api.weibo.cn) and the analytics sink (analytics.example).
 * stubs/hosts points those host names at 127.0.0.1, where this plain HTTP/1.1 server listens on
 * port 80 and, with the certificate in stubs/tls, on 443. It is written on JDK sockets because
 * com.sun.net.httpserver sends "Content-length", a spelling the app's own NIO downloader does not
 * find. Data files are read from stubs/server/data (relative to the project root); state is kept
 * in memory until reset() or stop().
 */
public final class StubServer {

    static final File DATA = new File("stubs/server/data");
    static final Object LOCK = new Object();
    private static ServerSocket plain;
    private static ServerSocket secure;
    private static final Set<Socket> open = new HashSet<Socket>();
    private static final List<Map<String, String>> analytics = new ArrayList<Map<String, String>>();

    private StubServer() {
    }

    /** Starts both ports and loads the data; a second call while running does nothing. */
    public static synchronized void start() throws IOException {
        if (plain != null) {
            return;
        }
        reset();
        plain = new ServerSocket();
        plain.setReuseAddress(true);
        plain.bind(new InetSocketAddress("127.0.0.1", 80));
        try {
            char[] pass = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("JKS");
            FileInputStream in = new FileInputStream("stubs/tls/server.jks");
            keys.load(in, pass);
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            secure = ssl.getServerSocketFactory().createServerSocket();
            secure.setReuseAddress(true);
            secure.bind(new InetSocketAddress("127.0.0.1", 443));
        } catch (IOException e) {
            stop();
            throw e;
        } catch (Exception e) {
            stop();
            throw new IOException(e);
        }
        new Acceptor(plain).start();
        new Acceptor(secure).start();
    }

    /** Closes the ports and the open connections; safe to call when stopped. */
    public static synchronized void stop() {
        close(plain);
        close(secure);
        plain = null;
        secure = null;
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
            open.clear();
        }
    }

    /** Reloads the data files and forgets all state: posts, follows, payments, overrides, hits. */
    public static void reset() throws IOException {
        synchronized (LOCK) {
            analytics.clear();
            try {
                AppServer.reset();
                Weibo.reset(AppServer.data);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    /** Marks an app user (UserUtils.userId) as having paid, so paid channels get their URLs. */
    public static void markPaid(int userId) {
        synchronized (LOCK) {
            AppServer.paid.add(Integer.valueOf(userId));
        }
    }

    /** Serves body at an app server path (e.g. "/xml/version.xml", "/api/user") instead of its normal answer. */
    public static void override(String path, String body) {
        synchronized (LOCK) {
            AppServer.overrides.put(path, body);
        }
    }

    /** Makes an app server or SMS service path (e.g. "/live/news-one-sd.ts", "/api/blog") answer 404. */
    public static void fail(String path) {
        override(path, null);
    }

    /** What the analytics sink received, one parameter map per request. */
    public static List<Map<String, String>> analyticsHits() {
        synchronized (LOCK) {
            return new ArrayList<Map<String, String>>(analytics);
        }
    }

    /** The app server's posts (getPostList entries), each with its "comments" array. */
    public static JSONArray appPosts() throws Exception {
        synchronized (LOCK) {
            return new JSONArray(new JSONArray(AppServer.posts).toString());
        }
    }

    /** The micro video clips cut so far: id, channel and the chosen frames. */
    public static JSONArray clips() throws Exception {
        synchronized (LOCK) {
            return new JSONArray(new JSONArray(AppServer.clips).toString());
        }
    }

    /** The statuses, comments and reposts a microblog account (e.g. "alice") wrote. */
    public static JSONArray microblogPosts(String account) throws Exception {
        synchronized (LOCK) {
            return new JSONArray(Weibo.postsBy(account).toString());
        }
    }

    /** What the app server was told of a signed-in user (userInfo: nick, head), by app user id; null if nothing. */
    public static JSONObject appUser(String userId) throws Exception {
        synchronized (LOCK) {
            JSONObject p = AppServer.profiles.get(userId);
            return p == null ? null : new JSONObject(p.toString());
        }
    }

    /** The accounts that a microblog account follows. */
    public static List<String> following(String account) {
        synchronized (LOCK) {
            return Weibo.following(account);
        }
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on 127.0.0.1:80 and :443, data from " + DATA.getAbsolutePath());
        System.out.println("Give the client JVM -Djdk.net.hosts.file=stubs/hosts"
                + " -Djavax.net.ssl.trustStore=stubs/tls/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit");
        Thread.currentThread().join();
    }

    private static void close(ServerSocket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
        }
    }

    static Response route(Request r) throws Exception {
        if (r.host.equals("open.t.qq.com")) {
            return Weibo.tencent(r);
        }
        if (r.host.endsWith("t.sina.com.cn")) {
            return Weibo.sina(r);
        }
        if (r.host.equals("api.weibo.cn") && !AppServer.overrides.containsKey(r.path)) {
            // SMS number service: the number that sign-up texts go to
            String number = AppServer.data.getJSONObject("sms").getString("cmcc");
            return new Response(200, "text/xml; charset=UTF-8",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sms><cmcc>" + number + "</cmcc></sms>");
        }
        if (r.host.equals("analytics.example")) {
            analytics.add(r.params);
            return new Response(200, "text/plain", "OK");
        }
        return AppServer.handle(r);
    }

    /** Accepts connections on one port, each served on its own thread. */
    private static final class Acceptor extends Thread {
        private final ServerSocket server;

        Acceptor(ServerSocket server) {
            super("stub-accept-" + server.getLocalPort());
            this.server = server;
            setDaemon(true);
        }

        public void run() {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    synchronized (open) {
                        open.add(s);
                    }
                    Thread t = new Thread(new ConnectionTask(s), "stub-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Answers the requests of one keep-alive connection in turn. */
    private static final class ConnectionTask implements Runnable {
        private final Socket socket;

        ConnectionTask(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                Request r;
                while ((r = Request.read(in)) != null) {
                    Response res;
                    synchronized (LOCK) {
                        try {
                            res = route(r);
                        } catch (Exception e) {
                            e.printStackTrace();
                            res = new Response(500, "text/plain", "stub error: " + e);
                        }
                    }
                    res.write(out, r);
                    if (!r.keepAlive) {
                        break;
                    }
                }
            } catch (IOException e) {
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                }
                synchronized (open) {
                    open.remove(socket);
                }
            }
        }
    }

    /** One parsed request: host without port, path, query and form/multipart parameters. */
    static final class Request {
        private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
        String method;
        String host = "";
        String path;
        final Map<String, String> headers = new HashMap<String, String>();
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        byte[] body = new byte[0];
        boolean keepAlive;

        String param(String name) {
            return params.get(name);
        }

        static Request read(InputStream in) throws IOException {
            String line = line(in);
            while (line != null && line.length() == 0) {
                line = line(in);
            }
            if (line == null) {
                return null;
            }
            String[] start = line.split(" ");
            Request r = new Request();
            r.method = start[0];
            String target = start.length > 1 ? start[1] : "/";
            while ((line = line(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    r.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String connection = r.header("connection");
            r.keepAlive = start.length > 2 && start[2].equals("HTTP/1.1") ? !connection.equalsIgnoreCase("close")
                    : connection.equalsIgnoreCase("keep-alive");
            if (r.header("transfer-encoding").equalsIgnoreCase("chunked")) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int size;
                while ((size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0) {
                    body.write(readBytes(in, size));
                    line(in);
                }
                while ((line = line(in)) != null && line.length() > 0) {
                }
                r.body = body.toByteArray();
            } else if (r.header("content-length").length() > 0) {
                r.body = readBytes(in, Integer.parseInt(r.header("content-length")));
            }
            if (target.startsWith("http://") || target.startsWith("https://")) {
                target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
            }
            r.host = r.header("host").replaceFirst(":\\d+$", "").toLowerCase();
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                form(target.substring(q + 1), r.params);
            }
            String type = r.header("content-type").toLowerCase();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(r.body, StandardCharsets.ISO_8859_1), r.params);
            } else if (type.startsWith("multipart/form-data")) {
                r.multipart(r.header("content-type").replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
            return r;
        }

        String header(String name) {
            String v = headers.get(name);
            return v == null ? "" : v;
        }

        private void multipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (!m.find()) {
                    continue;
                }
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) {
                    files.put(m.group(1), bytes);
                } else {
                    params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static void form(String text, Map<String, String> into) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.length() > 0) {
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readBytes(InputStream in, int n) throws IOException {
            byte[] b = in.readNBytes(n);
            if (b.length < n) {
                throw new IOException("short body");
            }
            return b;
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    b.write(c);
                }
            }
            return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
        }
    }

    /** A complete reply, always sent with an exact Content-Length and never chunked. */
    static final class Response {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Response(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=UTF-8", json.toString());
        }

        static Response redirect(String url) {
            Response r = new Response(302, "text/html", "<a href=\"" + url + "\">continue</a>");
            r.location = url;
            return r;
        }

        void write(OutputStream out, Request r) throws IOException {
            // Statuses other than 200, 302, 401, 400 and 404 get the reason phrase "Error" here,
            // where standard HTTP uses its own phrase for each code, for example "Internal Server
            // Error" for 500; clients normally act on the number alone.
            String reason = status == 200 ? "OK" : status == 302 ? "Found" : status == 404 ? "Not Found"
                    : status == 401 ? "Unauthorized" : status == 400 ? "Bad Request" : "Error";
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason)
                    .append("\r\nContent-Type: ").append(type)
                    .append("\r\nContent-Length: ").append(body.length)
                    .append("\r\nConnection: ").append(r.keepAlive ? "keep-alive" : "close").append("\r\n");
            if (location != null) {
                head.append("Location: ").append(location).append("\r\n");
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!r.method.equals("HEAD")) {
                all.write(body);
            }
            out.write(all.toByteArray());
            out.flush();
        }
    }
}
