// Stand-in for the app's own servers, which are not in the tree: one small HTTP server on this
// machine (127.0.0.1) that serves the app's endpoints from data files beside this class, with
// ETag/304. start() points the app's base URL setting (ServerUrls) at it.
package com.bravonex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalServer {
    /** The system property that ServerUrls reads for the base URL. */
    public static final String BASE_URL_PROPERTY = "pg.server.base_url";

    /** Endpoint path to the data file served for it. */
    private static final Map<String, String> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("/v2/remote/config", "home_config.json");
        ROUTES.put("/v1/sticker", "sticker_list.json");
        ROUTES.put("/v1/search/keywords", "search_keywords.json");
        ROUTES.put("/v1/promotion", "promotion.json");
        ROUTES.put("/v2/font", "font_list.json");
    }

    private static HttpServer server;
    private static String baseUrl;
    private static final AtomicInteger notModified = new AtomicInteger();

    private LocalServer() {
    }

    /** Starts the server once and returns its base URL, which the app then uses. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LocalServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        System.setProperty(BASE_URL_PROPERTY, baseUrl);
        System.setProperty(UNSPLASH_URL_PROPERTY, baseUrl + "unsplash/");
        return baseUrl;
    }

    /** How many requests were answered 304 because the client's copy was current. */
    public static int notModifiedCount() {
        return notModified.get();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (AccountEndpoints.handles(path)) {
            AccountEndpoints.handle(exchange);
            return;
        }
        if (FeedbackEndpoints.handles(path)) {
            FeedbackEndpoints.handle(exchange);
            return;
        }
        if (SearchEndpoints.handles(path)) {
            SearchEndpoints.handle(exchange, withBaseUrl(read("sticker_list.json")));
            return;
        }
        if (MaterialValidateEndpoint.handles(path)) {
            MaterialValidateEndpoint.handle(exchange);
            return;
        }
        if (path.equals(UNSPLASH_PREFIX + "photos")) {
            servePage(exchange, "unsplash_photos.json", 1, 10, "per_page");
            return;
        }
        if (path.equals("/v1/background")) {
            servePage(exchange, "background_list.json", 0, 20, "size");
            return;
        }
        if (path.equals("/v1/filter")) {
            servePage(exchange, "filter_list.json", 0, 20, "size");
            return;
        }
        if (path.startsWith(UNSPLASH_PREFIX + "img/")) {
            serveFile(exchange, "unsplash/" + path.substring(UNSPLASH_PREFIX.length() + 4), "image/png");
            return;
        }
        if (path.startsWith(FONT_PREFIX)) {
            serveFont(exchange, path.substring(FONT_PREFIX.length()));
            return;
        }
        if (path.startsWith(PACKAGE_PREFIX) && path.endsWith(".png")) {
            send(exchange, "image/png", placeholder(path.substring(PACKAGE_PREFIX.length())));
            return;
        }
        if (path.startsWith(PACKAGE_PREFIX) && path.endsWith(".zip")) {
            servePackage(exchange, path.substring(PACKAGE_PREFIX.length(), path.length() - 4));
            return;
        }
        if (path.startsWith(TEMPLATE_PREFIX) && path.endsWith(".zip")) {
            serveTemplate(exchange, path.substring(TEMPLATE_PREFIX.length(), path.length() - 4));
            return;
        }
        String file = ROUTES.get(path);
        byte[] body = file == null ? null : withBaseUrl(read(file));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String etag = "\"" + md5(body) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            notModified.incrementAndGet();
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/json; charset=utf-8", body);
    }

    /** Sends the body with its content type, or 404 when there is none. */
    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The whole request body. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Font files that the font list (/v2/font) names: GET /fonts/<file>, from the data folder fonts/. */
    private static final String FONT_PREFIX = "/fonts/";

    private static void serveFont(HttpExchange exchange, String name) throws IOException {
        send(exchange, "font/ttf", name.isEmpty() || name.contains("/") || name.contains("..") ? null : read("fonts/" + name));
    }

    /** The setting (system property) the app's Unsplash client reads for the API's base URL. */
    public static final String UNSPLASH_URL_PROPERTY = "unsplash.api.base_url";

    /** The Unsplash API as the picker calls it: GET /unsplash/photos, photo files under /unsplash/img/. */
    private static final String UNSPLASH_PREFIX = "/unsplash/";

    /**
     * One page of the array in a data file: the query's page (counted from firstPage) of the size
     * named by sizeKey. The Unsplash photos are paged from 1 (page, per_page), the background list
     * (GET /v1/background, background_list.json) and the filter list (GET /v1/filter,
     * filter_list.json) from 0 (page, size).
     */
    private static void servePage(HttpExchange exchange, String file, int firstPage, int perPage, String sizeKey) throws IOException {
        byte[] data = withBaseUrl(read(file));
        int page = firstPage;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                if (kv.length == 2 && kv[0].equals("page")) {
                    page = Math.max(firstPage, Integer.parseInt(kv[1]));
                } else if (kv.length == 2 && kv[0].equals(sizeKey)) {
                    perPage = Math.max(1, Integer.parseInt(kv[1]));
                }
            } catch (NumberFormatException e) {
                // the default stays
            }
        }
        org.json.JSONArray pageItems = new org.json.JSONArray();
        try {
            org.json.JSONArray all = new org.json.JSONArray(new String(data, java.nio.charset.StandardCharsets.UTF_8));
            for (int i = (page - firstPage) * perPage; i < all.length() && i < (page - firstPage + 1) * perPage; i++) {
                pageItems.put(all.get(i));
            }
        } catch (org.json.JSONException | NullPointerException e) {
            send(exchange, null, null);
            return;
        }
        send(exchange, "application/json; charset=utf-8", pageItems.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A file of the data folder, as it is. */
    private static void serveFile(HttpExchange exchange, String file, String type) throws IOException {
        send(exchange, type, file.contains("..") ? null : read(file));
    }

    /**
     * Material packages: GET /materials/<package>.zip, built from material_packages.json; the
     * pictures the data files name under /materials/ (logos, previews, banners) are placeholders.
     */
    private static final String PACKAGE_PREFIX = "/materials/";

    /**
     * The placeholder art of a picture: a 16x16 PNG in one colour taken from its file name (its
     * folder aside), so that pictures tell apart and a thumbnail has its picture's colour.
     */
    private static byte[] placeholder(String path) throws IOException {
        int colour = new java.util.Random(path.substring(path.lastIndexOf('/') + 1).hashCode()).nextInt(0x1000000);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16 * 16; i++) {
            image.setRGB(i % 16, i / 16, colour);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Data files may name the server as ${BASE_URL}; it becomes this server's base URL. */
    private static byte[] withBaseUrl(byte[] body) {
        if (body == null) {
            return null;
        }
        String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
        return text.replace("${BASE_URL}", baseUrl).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Sends the package as a zip holding a placeholder image for each file the data file lists; a
     * filter pack also holds "filters.json", its filters from filter_packs.json.
     */
    private static void servePackage(HttpExchange exchange, String name) throws IOException {
        byte[] data = read("material_packages.json");
        org.json.JSONArray files = null;
        try {
            files = data == null ? null : new org.json.JSONObject(new String(data, java.nio.charset.StandardCharsets.UTF_8))
                    .optJSONArray(name);
        } catch (org.json.JSONException e) {
            files = null;
        }
        if (files == null) {
            send(exchange, null, null);
            return;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(zipped)) {
            for (int i = 0; i < files.length(); i++) {
                zip.putNextEntry(new java.util.zip.ZipEntry(files.optString(i)));
                zip.write(placeholder(files.optString(i)));
                zip.closeEntry();
            }
            byte[] filterData = read("filter_packs.json");
            org.json.JSONArray filters = null;
            try {
                filters = filterData == null ? null : new org.json.JSONObject(
                        new String(filterData, java.nio.charset.StandardCharsets.UTF_8)).optJSONArray(name);
            } catch (org.json.JSONException e) {
                filters = null;
            }
            if (filters != null) {
                zip.putNextEntry(new java.util.zip.ZipEntry("filters.json"));
                zip.write(filters.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        send(exchange, "application/zip", zipped.toByteArray());
    }

    /** Grid templates: GET /gridtemplates/<name>.zip, built from grid_templates.json. */
    private static final String TEMPLATE_PREFIX = "/gridtemplates/";

    /**
     * Sends the template as a zip holding one file per entry of its object in the data file
     * (work, template, layer, text, sticker...); an entry's text is the file's content, or "@name"
     * for the data file of that name.
     */
    private static void serveTemplate(HttpExchange exchange, String name) throws IOException {
        byte[] data = read("grid_templates.json");
        org.json.JSONObject files = null;
        try {
            files = data == null ? null : new org.json.JSONObject(new String(data, java.nio.charset.StandardCharsets.UTF_8))
                    .optJSONObject(name);
        } catch (org.json.JSONException e) {
            files = null;
        }
        if (files == null) {
            send(exchange, null, null);
            return;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(zipped)) {
            java.util.Iterator<String> keys = files.keys();
            while (keys.hasNext()) {
                String file = keys.next();
                String content = files.optString(file);
                // "@name": the entry is the data file of that name (a picture)
                byte[] bytes = content.startsWith("@") ? read(content.substring(1))
                        : content.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                if (bytes == null) {
                    continue;
                }
                zip.putNextEntry(new java.util.zip.ZipEntry(file));
                zip.write(bytes);
                zip.closeEntry();
            }
        }
        send(exchange, "application/zip", zipped.toByteArray());
    }

    private static byte[] read(String file) throws IOException {
        try (InputStream in = LocalServer.class.getResourceAsStream(file)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
