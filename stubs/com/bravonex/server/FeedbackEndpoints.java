// Stand-in for the app's feedback server (POST /v1/feedback, which FeedbackSender calls), which is
// not in the tree: part of LocalServer. It keeps each received feedback form in memory.
package com.bravonex.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackEndpoints {
    private static final List<String> received = new ArrayList<>();

    private FeedbackEndpoints() {
    }

    static boolean handles(String path) {
        return "/v1/feedback".equals(path);
    }

    /** The multipart bodies of the feedback posts received so far, oldest first. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.startsWith("multipart/form-data")) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] body = LocalServer.readAll(exchange.getRequestBody());
        synchronized (FeedbackEndpoints.class) {
            received.add(new String(body, StandardCharsets.ISO_8859_1));
        }
        byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
        LocalServer.send(exchange, "application/json; charset=utf-8", answer);
    }
}
