/*
 * JUnit rule that runs a real HTTP server on localhost:8080 around each test. before renders the
 * PNG into memory and registers one handler for every path; after stops the server at once. The
 * first item uses description and author, and the second uses content:encoded and dc:creator, so
 * both sides of HandleXML's fallbacks get exercised. The second item also carries an iframe, a
 * table and two images, the second of which answers 404. waitFor lets a test poll for results of
 * the app's AsyncTasks.
 */
package com.valbeza.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;

/** Serves, while a test runs, a two-item feed at rssurl (localhost:8080/feed) and a 40x20 image at /img.png. */
class FeedServer extends ExternalResource {
    static final String FIRST = "http://localhost:8080/first";
    static final String SECOND = "http://localhost:8080/second";
    static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>News</title>"
            + "<item><title>First</title><link>" + FIRST + "</link><description>&lt;p&gt;One&lt;/p&gt;"
            + "</description><author>Ann</author><pubDate>Mon, 05 Jan 2026</pubDate></item>"
            + "<item><title>Second</title><link>" + SECOND + "</link><content:encoded><![CDATA[<p>Two</p>"
            + "<iframe src=\"https://www.youtube.com/embed/v\"></iframe><table><tr><td>A</td><td>B</td></tr></table>"
            + "<img src=\"http://localhost:8080/img.png\"><img src=\"http://localhost:8080/gone.png\">]]>"
            + "</content:encoded><dc:creator>Bob</dc:creator><pubDate>Tue, 06 Jan 2026</pubDate></item>"
            + "</channel></rss>";

    private HttpServer server;

    @Override
    protected void before() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // A port already in use makes create throw, failing the test before its body runs.
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/feed") ? FEED.getBytes(StandardCharsets.UTF_8)
                    : path.equals("/img.png") ? png.toByteArray() : null;
            // A length of -1 tells HttpServer there is no body, which is what 404 answers use; the
            // stream is still closed to end the exchange.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** Runs the main looper until the background work that the app started makes the condition true. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Idling the main looper lets callbacks
        // posted to it, such as onPostExecute, run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
