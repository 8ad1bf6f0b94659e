/*
 * Holds an HTML link and a PDF link as a value object whose equals and hashCode both cover the two
 * strings.
 */
package services.migraine;

@Deprecated
public class ExportLinks {
    private String htmlLink;
    private String pdfLink;

    public ExportLinks() {
    }

    public ExportLinks(String htmlLink, String pdfLink) {
        this.htmlLink = htmlLink;
        this.pdfLink = pdfLink;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExportLinks that = (ExportLinks) o;

        // Each link is compared null-safely: two null links match, while a null and a non-null
        // link do not.
        if (htmlLink != null ? !htmlLink.equals(that.htmlLink) : that.htmlLink != null) return false;
        return pdfLink != null ? pdfLink.equals(that.pdfLink) : that.pdfLink == null;

    }

    public String getHtmlLink() {
        return htmlLink;
    }

    public String getPdfLink() {
        return pdfLink;
    }

    @Override
    public int hashCode() {
        // A null link contributes 0, and the HTML hash is multiplied by 31 before the PDF hash is
        // added, so swapping the two links usually changes the result.
        int result = htmlLink != null ? htmlLink.hashCode() : 0;
        result = 31 * result + (pdfLink != null ? pdfLink.hashCode() : 0);
        return result;
    }

    public void setHtmlLink(String htmlLink) {
        this.htmlLink = htmlLink;
    }

    public void setPdfLink(String pdfLink) {
        this.pdfLink = pdfLink;
    }

}
