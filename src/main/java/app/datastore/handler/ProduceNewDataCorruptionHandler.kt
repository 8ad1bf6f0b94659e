package app.datastore.handler

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/**
 * Wrapper for a lambda function that synchronously produces a new data when the data in a [DataStore]
 * is corrupted.
 */
class ProduceNewDataCorruptionHandler<T>
constructor(private val newDataProducer: (ex: CorruptionException) -> T) : CorruptionHandler<T> {
    /**
     * The producer runs directly in this suspend call, and any exception it throws propagates.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T = newDataProducer(ex)
}
