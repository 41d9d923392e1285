// Stand-in for the app server's paid-material check (POST /v1/iab/material/validate, which
// IabPgService calls), not in the tree: part of LocalServer. The store's key is not in this
// build, so no purchase verifies: it refuses every check.
package com.bravonex.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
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
            new JSONObject(new String(LocalServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            rsp.put("code", INVALID_PURCHASE);
            rsp.put("msg", "refused");
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] out = rsp.toString().getBytes(StandardCharsets.UTF_8);
        LocalServer.send(exchange, "application/json; charset=utf-8", out);
    }
}
