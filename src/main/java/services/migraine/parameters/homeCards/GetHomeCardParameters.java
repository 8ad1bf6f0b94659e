package services.migraine.parameters.homeCards;

import services.migraine.MigraineEvent;

/**
 * Input used to get the home cards for a user
 */
public class GetHomeCardParameters {

    /**
     * The language the user is using
     */
    private String lang;

    /**
     * A migraine event for the user that could be associated with a home page card
     */
    private MigraineEvent migraineEvent;

    /**
     * There is no explicit constructor, so both fields start null until the setters are called.
     */
    public String getLang() {
        return lang;
    }

    public MigraineEvent getMigraineEvent() {
        return migraineEvent;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMigraineEvent(MigraineEvent migraineEvent) {
        this.migraineEvent = migraineEvent;
    }
}
