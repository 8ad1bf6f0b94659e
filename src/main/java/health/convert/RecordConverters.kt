/*
 * Converts a TimeInterval into its protobuf message and copies only the non-null fields. Instants
 * become epoch milliseconds and local times become their toString text.
 */
package health.convert

import androidx.health.platform.client.proto.a3_2
import time.TimeInterval

fun TimeInterval.toProto(): a3_2 {
    val builder = a3_2.newBuilder()
    startTime?.let { builder.E(it.toEpochMilli()) }
    endTime?.let { builder.C(it.toEpochMilli()) }
    localStartTime?.let { builder.D(it.toString()) }
    localEndTime?.let { builder.A(it.toString()) }
    return builder.build()
}
