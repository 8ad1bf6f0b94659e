package services.migraine.insight.surveyResult;

public enum LocalCardType {

    BRAZE("card_type_braze");

    private String name;

    private LocalCardType(String name) {
        this.name = name;
    }

    /**
     * Returns the string key, not Enum.name(), which gives "BRAZE".
     */
    public String getName() {
        return name;
    }
}
