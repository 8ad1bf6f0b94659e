/*
 * Turns a URL into a SourceContent for a link preview. makePreview calls onPre on the caller's
 * thread, runs crawl on a shared pool and reports to onPos from the worker thread. crawl either
 * marks an image URL as an image-only preview or reads the start of the page and hands its text to
 * parse. Any failure leaves content that holds only the URL and is not available.
 */
package com.garbenor.service.sendbird.urlPreview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a web page and reads its link preview: Open Graph title, description and image, with the
 * page title and description meta tag as fallbacks. Only the first 256 KB of a page are read.
 */
public class TextCrawler {

    /**
     * Shared by every instance, so at most two crawls run at once and further requests wait in the
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final int MAX_BYTES = 256 * 1024;
    /**
     * Each match is one whole meta tag up to its first '>', searched afterwards by attribute.
     */
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** cacheType is accepted for the callers' sake; previews are cached by the caller. */
    public void makePreview(LinkPreviewCallback callback, String url, int cacheType) {
        // Runs before the crawl is queued, so it always precedes onPos.
        callback.onPre();
        EXECUTOR.execute(() -> {
            SourceContent content = crawl(url);
            // Called on the pool thread, not the caller's; isNull is exactly the negation of
            // isAvailable.
            callback.onPos(content, !content.isAvailable());
        });
    }

    /**
     * Never throws, since every exception is caught; the returned content carries the URL as
     * given, not the normalised one.
     */
    SourceContent crawl(String url) {
        SourceContent content = new SourceContent();
        content.setUrl(url);
        HttpURLConnection connection = null;
        try {
            String fullUrl = url.matches("(?i)^https?://.*") ? url : "http://" + url;
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);
            // HttpURLConnection follows no redirect from http to https or back: that one is
            // followed here.
            String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            if (location != null) {
                fullUrl = new URL(new URL(fullUrl), location).toString();
                connection.disconnect();
                connection = (HttpURLConnection) new URL(fullUrl).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
            }
            String type = connection.getContentType();
            // Any status of 400 or more ends with the URL only, so the preview is not available.
            if (connection.getResponseCode() >= 400) {
                return content;
            }
            if (type != null && type.toLowerCase().startsWith("image/")) {
                // The stored image is the URL after the redirect, and such content is available
                // without any title.
                content.getImages().add(fullUrl);
                content.setImageOnly(true);
                content.setAvailable(true);
                return content;
            }
            parse(readHead(connection.getInputStream()), content);
        } catch (Exception e) {
            // no preview for this URL
        } finally {
            if (connection != null) connection.disconnect();
        }
        return content;
    }

    /**
     * The first value of each key wins: og:title "A" then "B" gives "A". A page with og:image but
     * no title still gets its image yet stays unavailable.
     */
    static void parse(String html, SourceContent content) {
        String title = null, description = null, image = null, metaDescription = null;
        Matcher m = META.matcher(html);
        while (m.find()) {
            String tag = m.group();
            String key = attribute(tag, "property");
            if (key == null) key = attribute(tag, "name");
            String value = attribute(tag, "content");
            // Tags such as <meta charset="utf-8"> lack a key or content and are skipped.
            if (key == null || value == null) continue;
            // Only the key is lowercased, so "OG:Title" matches; the value is kept as written.
            key = key.toLowerCase();
            if (key.equals("og:title") && title == null) title = value;
            else if (key.equals("og:description") && description == null) description = value;
            else if (key.equals("og:image") && image == null) image = value;
            else if (key.equals("description") && metaDescription == null) metaDescription = value;
        }
        if (title == null) {
            Matcher t = TITLE.matcher(html);
            if (t.find()) title = t.group(1).trim();
        }
        if (description == null) description = metaDescription;
        if (title != null) content.setTitle(title);
        if (description != null) content.setDescription(description);
        if (image != null) content.getImages().add(image);
        content.setAvailable(title != null && !title.isEmpty());
    }

    /**
     * The value must be in double or single quotes, so an unquoted one gives null, and empty
     * quotes give an empty string. The name must follow whitespace, so "property" does not match
     * inside "data-property".
     */
    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')",
                Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static String readHead(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The size is checked before each read, so the limit can be passed by up to one buffer
            // less a byte: at 262143 bytes another read of 8192 is still allowed.
            while (out.size() < MAX_BYTES && (n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
