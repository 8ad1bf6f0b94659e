package com.garbenor.service.migraine;

/** The same settings bundle as com.garbenor.android.common.Messages, under this package's name. */
public final class Messages {
    private Messages() {
    }

    public static String getString(String key) {
        return com.garbenor.android.common.Messages.getString(key);
    }
}
