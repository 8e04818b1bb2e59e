/* Stand-in backend for tests and local runs: the request and reply types every handler uses. */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Request and reply of one call, and the JSON helpers around them. */
final class Http {

    static final ObjectMapper JSON = new ObjectMapper();

    private Http() {
    }

    static ObjectNode obj() {
        return JSON.createObjectNode();
    }

    /** Text of a body key, or null when absent or JSON null. */
    static String text(JsonNode node, String key) {
        JsonNode value = node == null ? null : node.get(key);
        return value == null || value.isNull() ? null : value.asText();
    }

    /** One incoming call: method, host (without port), path, query, JSON body, session cookie. */
    static final class Request {
        final String method;
        final String host;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> params = new HashMap<>();
        /** The JSON body; an empty object when none was sent. */
        final JsonNode body;
        final boolean badBody;
        final String sessionToken;
        /** The session's user, set by the router; null without a valid session. */
        ObjectNode user;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
            String rawPath = exchange.getRequestURI().getPath();
            path = rawPath.length() > 1 && rawPath.endsWith("/") ? rawPath.substring(0, rawPath.length() - 1) : rawPath;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            byte[] raw;
            try (InputStream in = exchange.getRequestBody()) {
                raw = in.readAllBytes();
            }
            JsonNode parsed = null;
            boolean bad = false;
            if (raw.length > 0) {
                try {
                    parsed = JSON.readTree(raw);
                } catch (IOException e) {
                    bad = true;
                }
            }
            body = parsed != null ? parsed : JSON.createObjectNode();
            badBody = bad;
            sessionToken = cookie(exchange.getRequestHeaders().getFirst("Cookie"), BackendServer.COOKIE);
        }

        private static String cookie(String header, String name) {
            if (header == null) return null;
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }

        String param(String name) {
            return params.get(name);
        }

        /** A path parameter as int; -1 when it is not a number. */
        int intParam(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        String text(String key) {
            return Http.text(body, key);
        }

        int userId() {
            return user == null ? 0 : user.path("id").asInt();
        }
    }

    /** What goes back: status, JSON body and extra headers. */
    static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;
        final List<String[]> headers = new ArrayList<>();

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply json(int status, JsonNode node) {
            try {
                return new Reply(status, JSON.writeValueAsBytes(node), "application/json; charset=utf-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply ok(JsonNode node) {
            return json(200, node);
        }

        /** 200 {"success":true}. */
        static Reply done() {
            return ok(obj().put("success", true));
        }

        /** A refused operation: 200 {"success":false,"message":code}. */
        static Reply fail(String code) {
            return ok(obj().put("success", false).put("message", code));
        }

        /** An HTTP error status with {"success":false,"message":message}. */
        static Reply error(int status, String message) {
            return json(status, obj().put("success", false).put("message", message));
        }

        static Reply unauthorized() {
            return error(401, "unauthorized");
        }

        static Reply forbidden() {
            return error(403, "NO_HAS_PERMISSION");
        }

        static Reply notFound() {
            return error(404, "NOT_FOUND");
        }

        Reply header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        void send(HttpExchange exchange) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            for (String[] h : headers) {
                exchange.getResponseHeaders().add(h[0], h[1]);
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }
}
