package support;

import android.util.Patterns;

/**
 * Tells whether the content handed to the in-app browser as html is in fact a single web address.
 */
public final class UrlExtractor {

    private UrlExtractor() {
    }

    /**
     * Returns the address when the whole text, blanks aside, is one web address; otherwise null,
     * and the text is shown as a page.
     */
    public static String getUrlFromHtml(String html) {
        if (html == null) {
            return null;
        }
        String text = html.trim();
        return Patterns.WEB_URL.matcher(text).matches() ? text : null;
    }
}
