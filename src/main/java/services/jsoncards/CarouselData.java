/*
 * Holds one card record bound from JSON by Jackson, with the "id" property mapped onto cardId. The
 * jsonData value is read through KeepAsJsonDeserializer into a String rather than bound to
 * objects. Only jsonData has a getter, and toString renders every field.
 */
package services.jsoncards;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;


import services.util.KeepAsJsonDeserializer;

public class CarouselData {


    @JsonProperty("id")
    private String cardId;

    private String language;
    private boolean archived;
    private String name;
    private String description;
    private String cardType;
    private String sourceName;

    @JsonProperty( "jsonData")
    @JsonDeserialize(using = KeepAsJsonDeserializer.class)
    private String jsonData;

    private String platform;
    private long createdTime;
    private long lastModifiedTime;

    public String getJsonData() {
        return jsonData;
    }

    @Override
    public String toString() {
        // Labels language as lang and lastModifiedTime as lastModifiedType, and prints jsonData
        // unquoted, so the output keys differ from the JSON property names and field names.
        return "CarouselData{" +
                "id='" + cardId + '\'' +
                ", lang='" + language + '\'' +
                ", archived=" + archived +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", cardType='" + cardType + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", jsonData=" + jsonData +
                ", platform='" + platform + '\'' +
                ", createdTime=" + createdTime +
                ", lastModifiedType=" + lastModifiedTime +
                '}';
    }
}
