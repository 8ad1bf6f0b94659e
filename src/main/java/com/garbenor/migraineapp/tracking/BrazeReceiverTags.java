/*
 * Holds the simple name of BrazeInAppNotificationReceiver, read through Kotlin class reflection.
 */
package com.garbenor.migraineapp.tracking;

import kotlin.jvm.internal.Reflection;

public abstract class BrazeReceiverTags {
    static final String receiverClassName = Reflection.getOrCreateKotlinClass(BrazeInAppNotificationReceiver.class).getSimpleName();
}
