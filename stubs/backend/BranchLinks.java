/*
 * Stand-in for the Branch link service (the Branch SDK's API server), served by BackendStandIn's
 * HTTP server under /branch/ once the SDK is pointed there (Branch.setAPIUrl(base + "branch/")).
 * It starts sessions (v1/install, v1/open), makes short links (v1/url) that keep the data they
 * carry, and answers a session opened from one of its links with that link's data as the
 * referring params, as a click on the link gives them. Other v1 calls get an empty answer.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BranchLinks {
    private static final Pattern LINK = Pattern.compile("/branch/migraine-buddy/([0-9a-f]+)");

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, ObjectNode> links = new ConcurrentHashMap<>();

    /** The data a short link carries, or null for a url that is not one of its links. */
    public JsonNode data(String url) {
        Matcher m = LINK.matcher(url);
        return m.find() ? links.get(m.group(1)) : null;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        JsonNode body = in.length == 0 ? json.createObjectNode() : json.readTree(in);
        ObjectNode reply = json.createObjectNode();
        if (path.endsWith("/v1/url")) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            JsonNode data = body.path("data");
            links.put(id, data.isTextual() ? (ObjectNode) json.readTree(data.asText()) : data.isObject() ? (ObjectNode) data : json.createObjectNode());
            reply.put("url", "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/branch/migraine-buddy/" + id);
        } else if (path.endsWith("/v1/install") || path.endsWith("/v1/open")) {
            reply.put("session_id", UUID.randomUUID().toString());
            reply.put("link", "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/branch/migraine-buddy/");
            reply.put("randomized_bundle_token", body.path("randomized_bundle_token").asText(UUID.randomUUID().toString()));
            reply.put("randomized_device_token", body.path("randomized_device_token").asText(UUID.randomUUID().toString()));
            // the link the app was opened with, under whichever key the SDK sent it
            Matcher m = LINK.matcher(body.toString().replace("\\/", "/"));
            ObjectNode data = m.find() && links.containsKey(m.group(1)) ? links.get(m.group(1)).deepCopy() : json.createObjectNode();
            data.put("+clicked_branch_link", m.find(0) && links.containsKey(m.group(1)));
            data.put("+is_first_session", path.endsWith("/v1/install"));
            reply.put("data", data.toString());
        }
        byte[] out = json.writeValueAsBytes(reply);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }
}
