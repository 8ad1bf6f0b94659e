/*
 * Holds one program entry bound from JSON by Jackson, each field named by an explicit
 * @JsonProperty that matches its JSON key. jsonData goes through KeepAsJsonDeserializer into a
 * String, and getters expose only id, cardType, jsonData and sortOrder.
 */
package services.jsoncards;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import services.util.KeepAsJsonDeserializer;

public class ProgramInfo {

    @JsonProperty("id")
    private String id;

    @JsonProperty("programId")
    private String programId;

    @JsonProperty("cardType")
    private String cardType;

    /**
     * Primitive fields stay false or 0 when the JSON omits them, so a missing sortOrder reads the
     * same as an explicit 0.
     */
    @JsonProperty("archived")
    private boolean archived;

    @JsonProperty("sortOrder")
    private int sortOrder;

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    @JsonProperty("jsonData")
    @JsonDeserialize(using = KeepAsJsonDeserializer.class)
    private String jsonData;

    @JsonProperty("createdTime")
    private long createdTime;
    @JsonProperty("lastModifiedTime")
    private long lastModifiedTime;

    public String getCardType() {
        return cardType;
    }

    public String getId() {
        return id;
    }

    public String getJsonData() {
        return jsonData;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String toString() {
        // Prints every field, and unlike CarouselData it wraps jsonData in quotes.
        return "ProgramInfo{" +
                "id='" + id + '\'' +
                ", programId='" + programId + '\'' +
                ", cardType='" + cardType + '\'' +
                ", archived=" + archived +
                ", sortOrder=" + sortOrder +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", jsonData='" + jsonData + '\'' +
                ", createdTime=" + createdTime +
                ", lastModifiedTime=" + lastModifiedTime +
                '}';
    }
}
