/*
 * Part of the backend stand-in (see BackendStandIn.java): the fitness service, which can't be had.
 * It keeps each device's Health Connect connection (connected, permissions) as the app posts it, and
 * the events the app imports from Health Connect, per user, by event id. Its answers carry no envelope.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Map;

final class Fitness {

    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    /** "user/device/connectionType" → the connection as last posted. */
    private final Map<String, ObjectNode> connections = new LinkedHashMap<>();
    /** user → event id → event. */
    private final Map<Long, Map<String, ObjectNode>> events = new LinkedHashMap<>();

    /** fitness/connections/{p}/{device}/{type} and fitness/events/{p}; null when there is no such call. */
    synchronized JsonNode call(String method, String[] p, JsonNode body, long userId) {
        if (p.length == 5 && p[1].equals("connections")) {
            String key = userId + "/" + p[3] + "/" + p[4];
            if (method.equals("POST")) {
                ObjectNode connection = ((ObjectNode) body).deepCopy();
                connection.put("userId", userId).put("deviceId", p[3]).put("connectionType", p[4]);
                connections.put(key, connection);
                return connection;
            }
            if (method.equals("GET")) {
                ObjectNode connection = connections.get(key);
                if (connection == null) {
                    throw new BackendStandIn.Failure(404, "No connection " + key, null);
                }
                return connection;
            }
        }
        if (p.length == 3 && p[1].equals("events")) {
            Map<String, ObjectNode> mine = events.computeIfAbsent(userId, k -> new LinkedHashMap<>());
            if (method.equals("POST")) {
                for (JsonNode event : body.path("events")) {
                    mine.put(event.path("eventId").asText(), ((ObjectNode) event).deepCopy().put("userId", userId));
                }
                return nodes.objectNode();
            }
            if (method.equals("GET")) {
                ObjectNode reply = nodes.objectNode();
                ArrayNode list = reply.putArray("events");
                mine.values().forEach(list::add);
                return reply;
            }
        }
        return null;
    }
}
