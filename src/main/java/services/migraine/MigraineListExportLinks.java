/*
 * Holds at most one export link string for each format (HTML, PDF or CSV) in a map. Equality and
 * hash code depend only on that map.
 */
package services.migraine;

import java.util.HashMap;
import java.util.Map;

public class MigraineListExportLinks {

    public enum LinkType {
        HTML, PDF, CSV
    }

    /**
     * Starts empty. getLink returns null for a format that was never set, and setLink replaces any
     * earlier link for the same format.
     */
    private Map<LinkType, String> links = new HashMap<LinkType, String>();

    public MigraineListExportLinks() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MigraineListExportLinks that = (MigraineListExportLinks) o;

        if (links != null ? !links.equals(that.links)
                : that.links != null)
            return false;

        return true;
    }

    public String getLink(LinkType linkType) {
        return links.get(linkType);
    }

    public Map<LinkType, String> getLinks() {
        return links;
    }

    @Override
    public int hashCode() {
        return links != null ? links.hashCode()
                : 0;
    }

    public void setLink(LinkType linkType, String link) {
        links.put(linkType, link);
    }

    /**
     * Replaces the map itself rather than its entries; getLink and setLink need it to be non-null.
     */
    public void setLinks(Map<LinkType, String> links) {
        this.links = links;
    }
}
