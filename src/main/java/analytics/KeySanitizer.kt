/*
 * Rewrites analytics keys into names that start with a letter and contain only letters, digits and
 * underscores, and trims attribute maps to length and count limits. sanitizeAttributes cleans each
 * key through sanitizeKey and drops entries whose key ends up empty.
 */
package analytics

object KeySanitizer {
    fun sanitizeKey(key: String?, maxKeyLength: Int): String {
        // A null key becomes an empty string, which sanitizeAttributes then drops.
        if (key == null) return ""

        // Truncation happens before characters are removed, so the result can be shorter than the
        // limit. Example with limit 20: "-9 My-Key!" becomes "-9My-Key", then "_9My_Key", then
        // "My_Key".
        var sanitizedKey = key.take(maxKeyLength)

        // Replace all invalid characters with empty string
        sanitizedKey = sanitizedKey.replace("[^a-zA-Z0-9_-]".toRegex(), "")

        // Replace all remaining dashes with underscores
        sanitizedKey = sanitizedKey.replace("-".toRegex(), "_")

        // Trim until first alphabetical character is found
        var firstCharIndex = 0
        // Leading digits and underscores are dropped, so a key such as "123" becomes empty.
        while (firstCharIndex < sanitizedKey.length && !sanitizedKey[firstCharIndex].isLetter()) {
            firstCharIndex++
        }

        return sanitizedKey.substring(firstCharIndex)
    }

    fun sanitizeAttributes(
        attributes: Map<String, String?>,
        maxKeyLength: Int,
        maxValueLength: Int,
        maxNumberOfAttributes: Int
    ): Map<String, String?> {
        val attributeMap = mutableMapOf<String, String?>()

        for ((key, value) in attributes) {
            // The limit counts stored entries, not input entries, so dropped keys do not use it
            // up. Two keys that clean to the same name overwrite each other, and a limit of 0
            // returns an empty map.
            if (attributeMap.size == maxNumberOfAttributes) {
                // Stop once the limit is reached
                break
            } else {
                val limitedKey = sanitizeKey(key, maxKeyLength)
                // Null values are kept as null, and longer values are cut to maxValueLength
                // characters.
                val limitedValue = value?.take(maxValueLength)

                if (limitedKey.isNotEmpty() && limitedKey[0].isLetter()) {
                    attributeMap[limitedKey] = limitedValue
                }
            }
        }

        return attributeMap
    }
}
