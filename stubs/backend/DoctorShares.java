/*
 * Part of the backend stand-in (see BackendStandIn.java): the doctor directory and the report
 * sharing service (docbuddy), which can't be had. The directory is its data file
 * (stubs/backend/doctors.csv: states or territories and the doctors in them) plus every doctor a
 * share request has named; /v36/doctors/listAdminAreas, findByEmail and suggestDoctors answer from
 * it. Share requests are kept as posted, with an id, per user; docbuddy answers carry no envelope.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

final class DoctorShares {

    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    /** AdminAreaResponse rows, by "countryShortName/areaShortName". */
    private final Map<String, ObjectNode> areas = new LinkedHashMap<>();
    /** DoctorResponse rows, each with its area's countryShortName and areaShortName. */
    private final List<ObjectNode> doctors = new CopyOnWriteArrayList<>();
    /** Share request id → request as posted, with its id. */
    private final Map<String, ObjectNode> requests = new LinkedHashMap<>();

    /** Reads `country,countryShortName,areaShortName,area,timezone,doctor,organization,email,city`. */
    DoctorShares() {
        for (String[] f : DataFiles.rows("backend.doctors", "doctors.csv")) {
            areas.computeIfAbsent(f[1] + "/" + f[2], k -> nodes.objectNode()
                    .put("country", f[0]).put("countryShortName", f[1])
                    .put("administrativeAreaLevel1ShortName", f[2]).put("administrativeAreaLevel1", f[3])
                    .put("timezone", f[4]));
            if (!f[5].isEmpty()) {
                doctors.add(doctor(f[5], f[6], f[7].isEmpty() ? null : f[7], f[8], f[4], f[1], f[2]));
            }
        }
    }

    private ObjectNode doctor(String name, String organization, String email, String place, String timezone,
                              String country, String area) {
        return nodes.objectNode().put("id", doctors.size() + 1).put("name", name).put("organizationName", organization)
                .put("email", email).put("administrativeAreaLevel2", place).put("timezone", timezone)
                .put("countryShortName", country).put("administrativeAreaLevel1ShortName", area);
    }

    ArrayNode adminAreas() {
        ArrayNode list = nodes.arrayNode();
        areas.values().forEach(list::add);
        return list;
    }

    ArrayNode findByEmail(String email) {
        ArrayNode list = nodes.arrayNode();
        for (ObjectNode d : doctors) {
            if (email.equalsIgnoreCase(d.path("email").asText())) {
                list.add(d);
            }
        }
        return list;
    }

    /** Doctors of the area (when given) whose name and organization contain the given texts. */
    ArrayNode suggest(String name, String clinic, String countryCode, String areaCode) {
        ArrayNode list = nodes.arrayNode();
        for (ObjectNode d : doctors) {
            if (matches(d, "countryShortName", countryCode, true) && matches(d, "administrativeAreaLevel1ShortName", areaCode, true)
                    && matches(d, "name", name, false) && matches(d, "organizationName", clinic, false)) {
                list.add(d);
            }
        }
        return list;
    }

    private static boolean matches(JsonNode d, String field, String wanted, boolean exact) {
        if (wanted == null || wanted.isEmpty()) {
            return true;
        }
        String value = d.path(field).asText("").toLowerCase();
        return exact ? value.equals(wanted.toLowerCase()) : value.contains(wanted.toLowerCase());
    }

    /** docbuddy/doctor-share-requests[/{id}[/reschedule]]; `userId` is the session's account. */
    synchronized JsonNode call(String method, String[] p, Map<String, String> q, JsonNode body, long userId) {
        if (p.length == 2 && method.equals("GET")) {
            ArrayNode data = nodes.arrayNode();
            for (ObjectNode r : requests.values()) {
                if (r.path("userId").asLong() == userId) {
                    data.add(r);
                }
            }
            ObjectNode page = nodes.objectNode();
            page.set("data", data);
            page.putObject("pagination").put("total", data.size()).put("limit", data.size()).put("offset", 0);
            return page;
        }
        if (p.length == 2 && method.equals("POST")) {
            ObjectNode r = ((ObjectNode) body).deepCopy();
            r.put("id", UUID.randomUUID().toString());
            r.put("userId", userId);
            String now = java.time.Instant.now().toString();
            for (String report : new String[]{"migraineListingReport", "migraineImpactReport"}) {
                if (r.path(report).isObject()) {
                    ObjectNode made = (ObjectNode) r.get(report);
                    made.put("id", UUID.randomUUID().toString());
                    if (!made.hasNonNull("lang")) {
                        made.put("lang", r.path("userLang").asText(""));
                    }
                    made.put("createdAt", now).put("updatedAt", now);
                }
            }
            requests.put(r.get("id").asText(), r);
            learn(r);
            return r;
        }
        ObjectNode r = requests.get(p[2]);
        if (r == null || r.path("userId").asLong() != userId) {
            return null;
        }
        if (p.length == 4 && p[3].equals("reschedule") && method.equals("POST")) {
            r.setAll((ObjectNode) body);
            return nodes.nullNode();
        }
        if (p.length == 3 && method.equals("DELETE")) {
            requests.remove(p[2]);
            return nodes.nullNode();
        }
        return p.length == 3 && method.equals("GET") ? r : null;
    }

    /** A doctor first named in a share request joins the directory under the request's area. */
    private void learn(JsonNode r) {
        String name = r.path("doctorFullName").asText("");
        String email = r.path("doctorEmail").asText("");
        for (ObjectNode d : doctors) {
            if (d.path("name").asText().equalsIgnoreCase(name) && d.path("email").asText("").equalsIgnoreCase(email)) {
                return;
            }
        }
        String areaName = r.path("doctorStateOrTerritory").asText("");
        ObjectNode area = null;
        for (ObjectNode a : areas.values()) {
            if (a.path("administrativeAreaLevel1").asText().equalsIgnoreCase(areaName)) {
                area = a;
            }
        }
        doctors.add(doctor(name, r.path("doctorClinic").asText(""), email.isEmpty() ? null : email,
                r.path("doctorPlace").asText(""), r.path("doctorTimeZone").asText(r.path("doctorTimezone").asText("")),
                area == null ? "" : area.path("countryShortName").asText(),
                area == null ? "" : area.path("administrativeAreaLevel1ShortName").asText()));
    }
}
