// Stand-in for the app server's paid-material check (POST /v1/iab/material/validate, which
// IabPgService calls), not in the tree: part of LocalServer. It grants a material's download url
// only for a store purchase whose signature verifies with the store's public key.
package com.bravonex.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public final class MaterialValidateEndpoint {
    static final String PATH = "/v1/iab/material/validate";
    /** The system property holding the store's public key (Base64 X.509), the server's setting. */
    public static final String STORE_KEY_PROPERTY = "pg.server.store_public_key";

    public static final int OK = 0;
    public static final int INVALID_PURCHASE = 4001;
    public static final int NOT_PURCHASED = 4002;
    public static final int UNKNOWN_MATERIAL = 4004;

    private MaterialValidateEndpoint() {
    }

    static boolean handles(String path) {
        return PATH.equals(path);
    }

    /**
     * The body names the material (product_id) and the store purchase (purchase_data, signature).
     * Granted when the purchase is signed by the store, is purchased (purchaseState 0 when given),
     * and is either this material's product or a renewing subscription (the premium plan); the
     * answer then holds the material's package url from the served data files.
     */
    static void handle(HttpExchange exchange, byte[][] dataFiles) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        JSONObject rsp = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String productId = body.optString("product_id");
            String purchaseData = body.optString("purchase_data");
            int code;
            String url = null;
            if (!verified(purchaseData, body.optString("signature"))) {
                code = INVALID_PURCHASE;
            } else {
                JSONObject purchase = new JSONObject(purchaseData);
                boolean owned = purchase.optInt("purchaseState", 0) == 0
                        && (productId.equals(purchase.optString("productId")) || purchase.optBoolean("autoRenewing"));
                url = owned && !productId.isEmpty() ? findArchivesUrl(dataFiles, productId) : null;
                code = !owned ? NOT_PURCHASED : url == null ? UNKNOWN_MATERIAL : OK;
            }
            rsp.put("code", code);
            rsp.put("msg", code == OK ? "ok" : "refused");
            if (code == OK) {
                rsp.put("data", new JSONObject().put("url", url));
            }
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

    /** SHA1withRSA over the purchase JSON, with the store's public key; no key set verifies nothing. */
    private static boolean verified(String data, String signature) {
        String key = System.getProperty(STORE_KEY_PROPERTY);
        if (key == null || key.isEmpty() || data.isEmpty() || signature.isEmpty()) {
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** The archivesUrl of the material with this product_id in the served data files, or null. */
    private static String findArchivesUrl(byte[][] dataFiles, String productId) {
        for (byte[] file : dataFiles) {
            if (file == null) {
                continue;
            }
            try {
                String url = find(new JSONObject(new String(file, StandardCharsets.UTF_8)), productId);
                if (url != null) {
                    return url;
                }
            } catch (JSONException e) {
                // not a JSON object: holds no material
            }
        }
        return null;
    }

    private static String find(Object node, String productId) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (productId.equals(object.optString("product_id")) && !object.optString("archivesUrl").isEmpty()) {
                return object.optString("archivesUrl");
            }
            JSONArray names = object.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String url = find(object.opt(names.optString(i)), productId);
                if (url != null) {
                    return url;
                }
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                String url = find(((JSONArray) node).opt(i), productId);
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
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
