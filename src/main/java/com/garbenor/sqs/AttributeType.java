/*
 * Enumerates the message-attribute data types, pairing each type name with its UTF-8 byte length
 * and with flags saying whether values are string, numeric or binary. The byte length is computed
 * once while the constants are built, and fromString maps a name back to its constant.
 */
package com.garbenor.sqs;

import services.common.Constants;

public enum AttributeType {
    /**
     * Each constant sets exactly one flag, and its byte size is that of the name itself; for
     * example, "String.JSON" is 11 ASCII characters, so 11 bytes.
     */
    STRING("String", getSizeInBytes("String"), true, false, false),
    BINARY("Binary", getSizeInBytes("Binary"), false, false, true),
    NUMBER("Number", getSizeInBytes("Number"), false, true, false),
    STRING_JSON("String.JSON", getSizeInBytes("String.JSON"), true, false, false),
    BINARY_GZIPPED_JSON("Binary.GZIP_JSON", getSizeInBytes("Binary.GZIP_JSON"), false, false, true)
    ;

    private final String typeName;
    private final int typeNameByteSize;
    private final boolean string;
    private final boolean numeric;
    private final boolean binary;

    private AttributeType(String typeName, int typeNameByteSize, boolean string, boolean numeric, boolean binary) {
        // Rejects a constant with no flag set; setting more than one flag is not checked.
        if (!string && !numeric && !binary) {
            throw new IllegalArgumentException("DataType should be or string or numeric or binary");
        } else {
            this.typeName = typeName;
            this.typeNameByteSize = typeNameByteSize;
            this.string = string;
            this.numeric = numeric;
            this.binary = binary;
        }
    }

    /**
     * Does a linear, case-sensitive match on the exact type name; an unknown name or null gives
     * null rather than an exception.
     */
    public static AttributeType fromString(String typeName) {
        AttributeType[] types = values();

        for (AttributeType dataType : types) {
            if (dataType.getTypeName().equals(typeName)) {
                return dataType;
            }
        }

        return null;
    }

    private static int getSizeInBytes(String typeName) {
        return typeName.getBytes(Constants.UTF_8).length;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTypeNameByteSize() {
        return typeNameByteSize;
    }

    public boolean isBinary() {
        return binary;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public boolean isString() {
        return string;
    }

}
