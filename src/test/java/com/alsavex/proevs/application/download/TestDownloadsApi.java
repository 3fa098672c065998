package com.alsavex.proevs.application.download;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

// An HTTP server on the port that downloads.properties names, answering every request as told
public final class TestDownloadsApi implements AutoCloseable {
    private final HttpServer server;
    private volatile int status = 200;
    private volatile byte[] body = new byte[0];

    public TestDownloadsApi() throws IOException {
        int port = URI.create(new DownloadService().getBaseUrl()).getPort();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = body;
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public void answer(int status, String body) {
        this.status = status;
        this.body = body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
