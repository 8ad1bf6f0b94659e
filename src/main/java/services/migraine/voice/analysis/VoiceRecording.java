/*
 * Holds the stored fields of one recording: user id, link, original text, language, duration, app
 * id and event client id, on top of the created and last-modified times inherited from
 * AbstractTimeBaseIdentifiable. deepEquals and deepHashCode extend the superclass versions over
 * the same seven fields, so the two stay consistent.
 */
package services.migraine.voice.analysis;

import java.util.Date;

import services.common.AbstractTimeBaseIdentifiable;

public class VoiceRecording extends AbstractTimeBaseIdentifiable<VoiceRecording> {

    public static final String TABLE_NAME = "VOICE_RECORDINGS";

    /**
     * Each column constant equals the Java field name it maps, e.g. LANGUAGE_COLUMN_NAME is "lang"
     * for the field lang, so renaming a field means updating its constant too.
     */
    public static final String APP_ID_COLUMN_NAME = "appId";
    public static final String DURATION_COLUMN_NAME = "duration";
    public static final String EVENT_CLIENT_ID_COLUMN_NAME = "eventClientId";
    public static final String LANGUAGE_COLUMN_NAME = "lang";
    public static final String LINK_COLUMN_NAME = "link";
    public static final String ORIGINAL_TEXT_COLUMN_NAME = "originalText";
    public static final String USER_ID_COLUMN_NAME = "userId";

    private static final long serialVersionUID = -8611417078702852082L;

    private long userId;
    private String link;
    private String originalText;
    private String lang;
    private int duration;
    private String appId;
    private String eventClientId;

    /**
     * Every field keeps its Java default (0 or null) until setters run.
     */
    public VoiceRecording() {

    }

    /**
     * Leaves createdTime and lastModifiedTime as the superclass sets them; use the longer
     * constructor to supply both.
     */
    public VoiceRecording(long userId, String link, String originalText, String lang, int duration, String appId, String eventClientId) {
        this.userId = userId;
        this.link = link;
        this.originalText = originalText;
        this.lang = lang;
        this.duration = duration;
        this.appId = appId;
        this.eventClientId = eventClientId;
    }

    /**
     * Same as the shorter constructor, but it also assigns the inherited createdTime and
     * lastModifiedTime fields directly.
     */
    public VoiceRecording(long userId,
                          String link,
                          String originalText,
                          String lang,
                          int duration,
                          String appId,
                          String eventClientId,
                          Date createdTime,
                          Date lastModifiedTime) {
        this.userId = userId;
        this.link = link;
        this.originalText = originalText;
        this.lang = lang;
        this.duration = duration;
        this.appId = appId;
        this.eventClientId = eventClientId;
        this.createdTime = createdTime;
        this.lastModifiedTime = lastModifiedTime;
    }

    @Override
    public int deepHashCode() {
        // Starts from the superclass deep hash so inherited state counts, then folds in the seven
        // fields deepEquals compares, multiplying by 31 at each step; a null string adds 0.
        int result = super.deepHashCode();
        // Folds the 64-bit id into 32 bits by XOR of its halves: userId 5 gives 5, and userId
        // 1L<<32 gives 1 after the int cast.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (originalText != null ? originalText.hashCode() : 0);
        result = 31 * result + (lang != null ? lang.hashCode() : 0);
        result = 31 * result + duration;
        result = 31 * result + (appId != null ? appId.hashCode() : 0);
        result = 31 * result + (eventClientId != null ? eventClientId.hashCode() : 0);
        return result;

    }

    @Override
    public boolean deepEquals(VoiceRecording o) {
        if (this == o) return true;
        // The exact-class check means a subclass instance never equals a VoiceRecording, which
        // keeps the comparison symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited fields are compared first, and a mismatch there ends the check before any
        // local field is read.
        if (!super.deepEquals(o)) {
            return false;
        }

        if (userId != o.userId) return false;
        if (duration != o.duration) return false;

        // Each string field matches when both are null or both hold equal strings.
        if (link != null ? !link.equals(o.link) : o.link != null) return false;
        if (originalText != null ? !originalText.equals(o.originalText) : o.originalText != null) return false;
        if (lang != null ? !lang.equals(o.lang) : o.lang != null) return false;
        if (appId != null ? !appId.equals(o.appId) : o.appId != null) {
            return false;
        }
        return eventClientId != null ? eventClientId.equals(o.eventClientId) : o.eventClientId == null;
    }

    public String getAppId() {
        return appId;
    }

    public int getDuration() {
        return duration;
    }

    public String getEventClientId() {
        return eventClientId;
    }

    public String getLang() {
        return lang;
    }

    public String getLink() {
        return link;
    }

    public String getOriginalText() {
        return originalText;
    }

    public long getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEventClientId(String eventClientId) {
        this.eventClientId = eventClientId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
