// Stand-in for the app server's paid-material check (POST /v1/iab/material/validate, which
// IabPgService calls), not in the tree: part of LocalServer. The store's key is not in this
// build, so no purchase verifies: it refuses every check.
package com.bravonex.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class MaterialValidateEndpoint {
    static final String PATH = "/v1/iab/material/validate";
    public static final int INVALID_PURCHASE = 4001;

    private MaterialValidateEndpoint() {
    }

    static boolean handles(String path) {
        return PATH.equals(path);
    }

    /**
     * The body names the material (product_id) and the store purchase (purchase_data, signature).
     * The purchase cannot be verified here, so the answer is always the refusal code.
     */
    static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        JSONObject rsp = new JSONObject();
        try {
            new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            rsp.put("code", INVALID_PURCHASE);
            rsp.put("msg", "refused");
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] out = rsp.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
