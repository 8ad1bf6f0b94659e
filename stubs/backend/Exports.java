/*
 * Part of the backend stand-in (see BackendStandIn.java): the migraine listing export
 * (POST /v36/patients/{p}/migraines/export/{type} with ExportParameters). It builds a CSV and an
 * HTML table from the patient's stored migraines in the asked range and attack-type filter, keeps
 * them under a random id, and serves them (GET /exports/{id}/migraines.csv|html, without the app's
 * token, as links in a mail are opened). The advanced reports (GET /v36/patients/{p}/advancedReports)
 * are made the same way: one per month (GMT) with stored migraines, its TRIGGERS_V2 page counting
 * the triggers of that month's migraines (with none, one report without a date).
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Exports {

    /** Export id → file name → bytes. */
    private final Map<String, Map<String, byte[]>> files = new ConcurrentHashMap<>();

    /** Builds the export of `migraines` for `parameters`; fills `links` (LinkType → URL) under `baseUrl`. */
    void export(Collection<ObjectNode> migraines, JsonNode parameters, String baseUrl, ObjectNode links) {
        long from = parameters.path("startTimeStamp").asLong(0);
        long to = parameters.path("endTimeStamp").asLong(Long.MAX_VALUE);
        String attackType = parameters.path("attackTypeFilterName").asText(null);
        boolean noneSelected = parameters.path("noneAttackTypeSelected").asBoolean(false);
        boolean notes = parameters.path("includeNotes").asBoolean(true);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // the offset (ms) the app sends for the range start, as the dates the user sees
        format.setTimeZone(new SimpleTimeZone(parameters.path("timezoneOffset").asInt(0), "export"));

        List<ObjectNode> chosen = new ArrayList<>();
        for (ObjectNode m : migraines) {
            long start = m.path("startTime").asLong();
            if ("DESTROYED".equals(m.path("syncState").asText()) || start < from || start > to) {
                continue;
            }
            List<String> types = m.path("attackTypes").findValuesAsText("name");
            if (noneSelected ? !types.isEmpty() : attackType != null && !types.contains(attackType)) {
                continue;
            }
            chosen.add(m);
        }
        chosen.sort((a, b) -> Long.compare(a.path("startTime").asLong(), b.path("startTime").asLong()));

        StringBuilder csv = new StringBuilder("Start,End,Duration (hours),Attack types" + (notes ? ",Notes" : "") + "\n");
        StringBuilder html = new StringBuilder("<html><body><table><tr><th>Start</th><th>End</th><th>Duration (hours)</th><th>Attack types</th>"
                + (notes ? "<th>Notes</th>" : "") + "</tr>\n");
        for (ObjectNode m : chosen) {
            long start = m.path("startTime").asLong();
            String end = m.hasNonNull("endTime") ? format.format(new Date(m.get("endTime").asLong())) : "";
            String hours = m.hasNonNull("endTime") ? String.format("%.1f", (m.get("endTime").asLong() - start) / 3_600_000.0) : "";
            String types = String.join(" / ", m.path("attackTypes").findValuesAsText("name"));
            String note = m.path("userNotes").asText("");
            String[] cells = notes ? new String[]{format.format(new Date(start)), end, hours, types, note}
                    : new String[]{format.format(new Date(start)), end, hours, types};
            List<String> quoted = new ArrayList<>();
            html.append("<tr>");
            for (String c : cells) {
                quoted.add("\"" + c.replace("\"", "\"\"") + "\"");
                html.append("<td>").append(c.replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
            }
            csv.append(String.join(",", quoted)).append("\n");
            html.append("</tr>\n");
        }
        html.append("</table></body></html>\n");

        String id = UUID.randomUUID().toString();
        Map<String, byte[]> made = new ConcurrentHashMap<>();
        made.put("migraines.csv", csv.toString().getBytes(StandardCharsets.UTF_8));
        made.put("migraines.html", html.toString().getBytes(StandardCharsets.UTF_8));
        files.put(id, made);
        links.put("CSV", baseUrl + "exports/" + id + "/migraines.csv");
        links.put("HTML", baseUrl + "exports/" + id + "/migraines.html");
    }

    /** Fills `reports` with one AdvancedReport per month (GMT) of `migraines`, oldest first, links under `baseUrl`. */
    void monthlyReports(Collection<ObjectNode> migraines, String baseUrl, ArrayNode reports) {
        Map<Long, Map<String, Integer>> months = new TreeMap<>();
        Calendar month = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        for (ObjectNode m : migraines) {
            if ("DESTROYED".equals(m.path("syncState").asText())) {
                continue;
            }
            month.setTimeInMillis(m.path("startTime").asLong());
            month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
            month.set(Calendar.MILLISECOND, 0);
            Map<String, Integer> counts = months.computeIfAbsent(month.getTimeInMillis(), k -> new TreeMap<>());
            for (JsonNode relation : m.path("triggers")) {
                counts.merge(relation.path("name").asText("?"), 1, Integer::sum);
            }
        }
        if (months.isEmpty()) {
            // no data: one report without a date, which the app shows as "no report"
            reports.addObject();
        }
        for (Map.Entry<Long, Map<String, Integer>> entry : months.entrySet()) {
            StringBuilder html = new StringBuilder("<html><body><table><tr><th>Trigger</th><th>Migraines</th></tr>\n");
            entry.getValue().forEach((trigger, count) -> html.append("<tr><td>")
                    .append(trigger.replace("&", "&amp;").replace("<", "&lt;")).append("</td><td>").append(count).append("</td></tr>\n"));
            html.append("</table></body></html>\n");
            String id = UUID.randomUUID().toString();
            files.put(id, Map.of("triggers.html", html.toString().getBytes(StandardCharsets.UTF_8)));
            ObjectNode report = reports.addObject();
            report.put("date", entry.getKey());
            report.putObject("urls").put("TRIGGERS_V2", baseUrl + "exports/" + id + "/triggers.html");
        }
    }

    /** The bytes of /exports/{id}/{name}; null when there is no such file. */
    byte[] file(String id, String name) {
        Map<String, byte[]> made = files.get(id);
        return made == null ? null : made.get(name);
    }
}
