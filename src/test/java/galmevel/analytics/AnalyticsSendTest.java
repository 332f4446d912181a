/*
 * Checks two pieces together. ThreadPool runs submitted Runnables one after another on its worker.
 * HttpSender.send posts a map as a URL-encoded form and returns the response status. A local
 * HttpServer records each request as method, URI and body, so the exact wire form can be compared.
 * The tasks' results go into a synchronized list that the test polls. After shutdown the pool's
 * take() yields null.
 */
package galmevel.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

/** A record leaves through the pool's worker and reaches the server as a posted form. */
public class AnalyticsSendTest {

    @Test
    public void poolRunsTasksInOrderAndSenderPostsTheForm() throws Exception {
        final List received = Collections.synchronizedList(new ArrayList());
        // Port 0 lets the system choose a free port, which is read back through getAddress() when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the body byte by byte until end of stream, so the recorded line holds the
                // whole form as it was sent.
                for (int b; (b = in.read()) >= 0;) body.write(b);
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
                // A length of -1 sends the 200 with no response body, so the client's read ends at
                // once.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/android.htm";
            // LinkedHashMap keeps insertion order, so the body lists tt before el. The value "a
            // b&c" checks that a space becomes + and & becomes %26.
            final LinkedHashMap map = new LinkedHashMap();
            map.put("tt", "ev");
            map.put("el", "a b&c");
            final List order = Collections.synchronizedList(new ArrayList());
            ThreadPool pool = new ThreadPool("test");
            pool.execute(new Runnable() { public void run() { order.add("first"); } });
            pool.execute(new Runnable() { public void run() { order.add(HttpSender.send(url, map)); } });
            // Polls at most 100 times at 50 ms, about five seconds, until both tasks have added
            // their result.
            for (int i = 0; i < 100 && order.size() < 2; i++) Thread.sleep(50);
            assertEquals("first", order.get(0));
            assertEquals(200, order.get(1));
            assertEquals("POST /android.htm tt=ev&el=a+b%26c", received.get(0));
            pool.shutdown();
            assertNull(pool.take());
            // A connection to port 1 is expected to fail; send reports the failure as -1 rather
            // than throwing.
            assertEquals(-1, HttpSender.send("http://127.0.0.1:1/android.htm", map));
        } finally {
            server.stop(0);
        }
    }
}
