/*
 * Carries an optional screen name and a parameter map as serializable extra data. The constructors
 * and setter keep the caller's map itself, so later changes to that map show here, and the map and
 * its values must be serializable for serialization to succeed.
 */
package services.notification;

import java.io.Serializable;
import java.util.Map;

public class InAppExtraData implements Serializable {

    private static final long serialVersionUID = -1045745012123002951L;

    private String screen;
    private Map<String, Object> params;

    public InAppExtraData() {
    }

    public InAppExtraData(Map<String, Object> params) {
        this.params = params;
    }

    public InAppExtraData(String screen, Map<String, Object> params) {
        this.screen = screen;
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getScreen() {
        return screen;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }
}
