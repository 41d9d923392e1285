// Stand-in for the app's material search service (GET /v1/search and /v1/search/autocomplete under
// the base URL), which is not in the tree: part of LocalServer. It searches the served sticker list
// (sticker_list.json) for the request's "keyword": a search finds the stickers whose name or package
// name contains it, autocomplete gives the words of those names that start with it.
package com.bravonex.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TreeSet;

final class SearchEndpoints {
    private static final String SEARCH = "/v1/search";
    private static final String AUTOCOMPLETE = "/v1/search/autocomplete";

    private SearchEndpoints() {
    }

    static boolean handles(String path) {
        return path.equals(SEARCH) || path.equals(AUTOCOMPLETE);
    }

    /** Answers from the sticker list as LocalServer serves it (base URL filled in). */
    static void handle(HttpExchange exchange, byte[] stickerList) throws IOException {
        String keyword = keyword(exchange.getRequestURI().getRawQuery());
        JSONObject rsp = new JSONObject();
        try {
            JSONArray stickers = new JSONObject(new String(stickerList, StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("stickers");
            if (exchange.getRequestURI().getPath().equals(AUTOCOMPLETE)) {
                TreeSet<String> words = new TreeSet<>();
                for (int i = 0; i < stickers.length(); i++) {
                    JSONObject sticker = stickers.getJSONObject(i);
                    String names = sticker.optString("name") + " " + sticker.optString("packageName");
                    for (String word : names.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                        if (!keyword.isEmpty() && word.startsWith(keyword)) {
                            words.add(word);
                        }
                    }
                }
                rsp.put("code", 0).put("data", new JSONObject().put("keywords", new JSONArray(words)));
            } else {
                JSONArray found = new JSONArray();
                for (int i = 0; i < stickers.length(); i++) {
                    JSONObject sticker = stickers.getJSONObject(i);
                    String names = sticker.optString("name") + " " + sticker.optString("packageName");
                    if (!keyword.isEmpty() && names.toLowerCase(Locale.ROOT).contains(keyword)) {
                        found.put(new JSONObject()
                                .put("id", Integer.parseInt(sticker.getString("id")))
                                .put("type", 1)
                                .put("name", sticker.optString("name"))
                                .put("thumbnail", sticker.optString("logoUrl")));
                    }
                }
                rsp.put("code", 0).put("data", found);
            }
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] out = rsp.toString().getBytes(StandardCharsets.UTF_8);
        LocalServer.send(exchange, "application/json; charset=utf-8", out);
    }

    /** The query's "keyword", trimmed and in lower case ("" when absent). */
    private static String keyword(String query) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("keyword")) {
                return URLDecoder.decode(kv[1], "UTF-8").trim().toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }
}
