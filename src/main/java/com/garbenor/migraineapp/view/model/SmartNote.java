/*
 * Note segment that keeps the text as written next to the text to show, tagged as either a
 * timestamp or plain notes. All three values can be replaced through setters.
 */
package com.garbenor.migraineapp.view.model;

public class SmartNote {

    /**
     * Only these two kinds exist, so code that branches on the type has exactly two cases.
     */
    public enum SmartNotesType {
        TIMESTAMP,
        NOTES
    }

    private String originalText;
    private String displayText;
    private SmartNotesType type;

    public SmartNote(String originalText, String displayText, SmartNotesType type) {
        this.originalText = originalText;
        this.displayText = displayText;
        this.type = type;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getOriginalText() {
        return originalText;
    }

    public SmartNotesType getType() {
        return type;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public void setType(SmartNotesType type) {
        this.type = type;
    }
}
