/*
 * Part of the backend stand-in (see BackendStandIn.java): the weather the app's weather service
 * would give, which can't be had. It holds hourly readings per place: those of its data file
 * (stubs/backend/weather.csv, one typical day per place, repeated every day) and those a test
 * posts (POST /stand-in/weather/readings, at their own times). A query is answered from the place
 * nearest to the asked coordinate, with the readings in the asked time window.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class WeatherReadings {

    static final long HOUR = 3_600_000L;
    static final long DAY = 24 * HOUR;

    /** One hourly reading: at `time` (for a data-file place, the hour of the day, UTC, in ms). */
    static final class Reading {
        final double latitude;
        final double longitude;
        final long time;
        final double pressure;
        final double temperature;
        final double humidity;
        final String icon;
        final boolean daily;

        Reading(double latitude, double longitude, long time, double pressure, double temperature,
                double humidity, String icon, boolean daily) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.time = time;
            this.pressure = pressure;
            this.temperature = temperature;
            this.humidity = humidity;
            this.icon = icon;
            this.daily = daily;
        }

        Reading at(long time) {
            return new Reading(latitude, longitude, time, pressure, temperature, humidity, icon, false);
        }
    }

    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    private final List<Reading> readings = new CopyOnWriteArrayList<>();

    /** Reads the data file: `place,latitude,longitude,hourUtc,pressureHpa,temperatureC,humidity,icon`. */
    WeatherReadings() {
        for (String[] f : DataFiles.rows("backend.weather", "weather.csv")) {
            readings.add(new Reading(Double.parseDouble(f[1]), Double.parseDouble(f[2]),
                    Long.parseLong(f[3]) * HOUR, Double.parseDouble(f[4]), Double.parseDouble(f[5]),
                    Double.parseDouble(f[6]), f[7], true));
        }
    }

    /** Adds posted readings: [{latitude, longitude, timestamp, pressure, temperature, humidity, icon}]. */
    int add(JsonNode list) {
        for (JsonNode r : list) {
            readings.add(new Reading(r.path("latitude").asDouble(), r.path("longitude").asDouble(),
                    r.path("timestamp").asLong(), r.path("pressure").asDouble(), r.path("temperature").asDouble(),
                    r.path("humidity").asDouble(), r.path("icon").asText(null), false));
        }
        return list.size();
    }

    /** The readings of the place nearest to (latitude, longitude) with from <= time < to, by time. */
    List<Reading> between(double latitude, double longitude, long from, long to) {
        Reading nearest = null;
        double best = Double.MAX_VALUE;
        double scale = Math.cos(Math.toRadians(latitude));
        for (Reading r : readings) {
            double dLat = r.latitude - latitude;
            double dLon = (r.longitude - longitude) * scale;
            double d = dLat * dLat + dLon * dLon;
            if (d < best) {
                best = d;
                nearest = r;
            }
        }
        List<Reading> found = new ArrayList<>();
        if (nearest == null) {
            return found;
        }
        for (Reading r : readings) {
            if (r.latitude != nearest.latitude || r.longitude != nearest.longitude) {
                continue;
            }
            if (!r.daily) {
                if (r.time >= from && r.time < to) {
                    found.add(r);
                }
                continue;
            }
            // a data-file reading stands for its hour on every day of the window
            long first = Math.floorDiv(from, DAY) * DAY + r.time;
            for (long t = first; t < to; t += DAY) {
                if (t >= from) {
                    found.add(r.at(t));
                }
            }
        }
        found.sort((a, b) -> Long.compare(a.time, b.time));
        return found;
    }

    /** Weather: {icon, temperature, pressure, humidity, coordinate, timestamp}. */
    ObjectNode weather(Reading r) {
        ObjectNode w = nodes.objectNode();
        w.put("icon", r.icon);
        w.putObject("temperature").put("value", r.temperature).put("measurementSystem", "METRIC");
        w.set("pressure", pressure(r));
        w.put("humidity", r.humidity);
        w.putObject("coordinate").put("latitude", r.latitude).put("longitude", r.longitude);
        w.put("timestamp", r.time);
        return w;
    }

    ObjectNode pressure(Reading r) {
        return nodes.objectNode().put("value", r.pressure).put("measurementSystem", "METRIC");
    }

    /** The reading nearest to `time` within an hour, as Weather; null when there is none. */
    ObjectNode weatherAt(double latitude, double longitude, long time) {
        Reading best = null;
        for (Reading r : between(latitude, longitude, time - HOUR, time + HOUR + 1)) {
            if (best == null || Math.abs(r.time - time) < Math.abs(best.time - time)) {
                best = r;
            }
        }
        return best == null ? null : weather(best);
    }

    /** {epochMs: Weather} (or {epochMs: Pressure} when onlyPressure) for the window. */
    ObjectNode series(double latitude, double longitude, long from, long to, boolean onlyPressure) {
        ObjectNode map = nodes.objectNode();
        for (Reading r : between(latitude, longitude, from, to)) {
            map.set(String.valueOf(r.time), onlyPressure ? pressure(r) : weather(r));
        }
        return map;
    }

    /**
     * [{timestamp, migraineRisk}], one per day of the window that has readings. The stand-in's own
     * rule (the app holds none): the day's pressure spread in hPa, 8 hPa or more being a risk of
     * 100 (the app's own pressure rating calls more than 6 hPa a strong variation).
     */
    ArrayNode risk(double latitude, double longitude, long from, long to) {
        ArrayNode list = nodes.arrayNode();
        for (long day = from; day < to; day += DAY) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (Reading r : between(latitude, longitude, day, day + DAY)) {
                min = Math.min(min, r.pressure);
                max = Math.max(max, r.pressure);
            }
            if (max >= min) {
                list.addObject().put("timestamp", day).put("migraineRisk", Math.min(100, Math.round((max - min) * 100 / 8)));
            }
        }
        return list;
    }
}
