/*
 * Holds one subscription card record read from JSON, with Jackson matching each JSON property to
 * the constructor parameter of the same name.
 */
package cards

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Date
import services.util.KeepAsJsonDeserializer

data class SubscriptionData
/**
 * Jackson calls this constructor directly; jsonData goes through KeepAsJsonDeserializer rather
 * than plain String mapping, and a missing non-null String such as id fails Kotlin's null check.
 */
@JsonCreator
constructor(
    @JsonProperty("id") val id: String,
    @JsonProperty("lang") val lang: String,
    @JsonProperty("archived") val archived: Boolean,
    @JsonProperty("name") val name: String,
    @JsonProperty("description") val description: String?,
    @JsonProperty("cardType") val cardType: String?,
    @JsonProperty("sourceName") val sourceName: String,
    @JsonProperty("jsonData")
    @JsonDeserialize(using = KeepAsJsonDeserializer::class)
    val jsonData: String?,
    @JsonProperty("platform") val platform: String?,
    @JsonProperty("createdTime") val createdTime: Long,
    @JsonProperty("lastModifiedType") val lastModifiedType: Long,
    @JsonProperty("promotionStart") val promotionStart: Date?,
    @JsonProperty("promotionEnd") val promotionEnd: Date?,
    @JsonProperty("unlimitedDiscountPercentage") val unlimitedDiscountPercentage: Int,
    @JsonProperty("offers") val offers: String?
)
