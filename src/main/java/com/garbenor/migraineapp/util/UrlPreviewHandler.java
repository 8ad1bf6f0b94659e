package com.garbenor.migraineapp.util;

/**
 * Run by WebUtils.refreshUrlPreviews once the requested link previews are available (or the wait
 * timed out).
 */
public interface UrlPreviewHandler {

    void execute();
}
