/*
 * Starts a JDK HttpServer on an ephemeral loopback port with two paths, one answering 200 and one
 * answering 404. The tests check what HttpHelper keeps after requestUrl for an OK answer, a
 * non-200 answer and a refused connection, and what HttpParser.parsingLocalIp extracts. The server
 * is created fresh before each test and stopped after it, and its handlers count requests in hits.
 */
package com.alsavik.mm.sng.tuna.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpHelper.requestUrl + HttpParser against a small server of the test's own on 127.0.0.1. */
public class HttpHelperTest {
    private HttpServer server;
    /**
     * Counts requests that reached a handler; JUnit builds a new test instance per test, so it
     * starts at zero each time.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, which tests read back through
        // getAddress().getPort(); backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body has a line break inside the JSON; the test at 104 expects it back without that
        // break, so the kept response loses line breaks.
        answer("/ip", 200, "{\"ip\":\n\"10.1.2.3\"}");
        answer("/gone", 404, "{\"ip\":\"10.9.9.9\"}");
        server.start();
    }

    private void answer(String path, int code, String body) {
        server.createContext(path, exchange -> {
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Passing the exact byte length sends a fixed-length body; 0 here would switch the
            // exchange to chunked encoding.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String fetch(int port, String path) {
        HttpHelper http = new HttpHelper();
        http.requestUrl("http://127.0.0.1:" + port + path);
        return http.getHttpConnResponse();
    }

    @Test
    public void okAnswerIsKeptAndParsedToTheIp() {
        HttpHelper http = new HttpHelper();
        http.requestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ip");
        assertEquals("{\"ip\":\"10.1.2.3\"}", http.getHttpConnResponse());
        assertEquals("10.1.2.3", http.getParser().parsingLocalIp(http.getHttpConnResponse()));
    }

    @Test
    public void non200AnswerIsNotKept() {
        assertEquals("", fetch(server.getAddress().getPort(), "/gone"));
        // One hit shows the request did reach the server, so the empty answer comes from the 404
        // status and not from a failed connection.
        assertEquals(1, hits.get());
    }

    @Test
    public void refusedPortLeavesNoAnswer() throws Exception {
        int port;
        // Binding and closing a socket yields a port that is very likely unused, so the connection
        // is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertEquals("", fetch(port, "/ip"));
    }

    @Test
    public void malformedJsonGivesEmptyIp() {
        // Truncated JSON yields an empty string rather than an exception.
        assertEquals("", new HttpParser().parsingLocalIp("{\"ip\":"));
    }
}
