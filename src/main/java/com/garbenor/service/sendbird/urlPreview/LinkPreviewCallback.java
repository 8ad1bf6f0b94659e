package com.garbenor.service.sendbird.urlPreview;

/**
 * Told by TextCrawler before it fetches a URL and, on its worker thread, with what it found.
 * isNull is true when nothing usable was found.
 */
public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
