/*
 * Part of the backend stand-in (see BackendStandIn.java): reads its CSV data files
 * (weather.csv, doctors.csv), found by a system property or under stubs/backend.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class DataFiles {

    private DataFiles() {
    }

    /** The comma-separated fields of each line that is not blank or a # comment; none without the file. */
    static List<String[]> rows(String property, String name) {
        Path file = Paths.get(System.getProperty(property, "stubs/backend/" + name));
        List<String[]> rows = new ArrayList<>();
        if (!Files.exists(file)) {
            return rows;
        }
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    rows.add(line.split(",", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable data file " + file, e);
        }
        return rows;
    }
}
