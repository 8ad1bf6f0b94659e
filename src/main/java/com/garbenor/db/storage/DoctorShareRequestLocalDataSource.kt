/*
 * Wraps the doctor share request DAO, converting stored entities to models with toModel on reads
 * and models to entities with toEntity on writes. The Flow read maps each list the DAO emits. The
 * class keeps no state beyond the DAO.
 */
package com.garbenor.db.storage

import com.garbenor.db.dao.DoctorShareRequestDao
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import services.garvodor.DoctorShareRequest
import garvodor.mapping.toEntity
import garvodor.mapping.toModel

class DoctorShareRequestLocalDataSource(
    private val dao: DoctorShareRequestDao,
) {
    fun allDoctorShareRequestsFlow(): Flow<List<DoctorShareRequest>> =
        dao.getAllFlow().map { it.map { entity -> entity.toModel() } }

    suspend fun saveAll(requests: List<DoctorShareRequest>) {
        dao.insertAll(requests.map { request -> request.toEntity() })
    }

    suspend fun deleteById(id: String) {
        dao.deleteById(id)
    }

    /**
     * Unlike the other reads, this is not a suspend function, so the DAO query runs on the
     * caller's thread.
     */
    fun getBetween(start: ZonedDateTime, end: ZonedDateTime): List<DoctorShareRequest> =
        dao.getBetween(start, end).map { it.toModel() }

    suspend fun getAll(): List<DoctorShareRequest> = dao.getAll().map { it.toModel() }

    suspend fun getAllAfter(time: ZonedDateTime): List<DoctorShareRequest> =
        dao.getAllAfter(time).map { it.toModel() }

    /**
     * Yields null when the DAO returns no entity for the id.
     */
    suspend fun getById(id: String): DoctorShareRequest? = dao.getById(id)?.toModel()

    suspend fun insert(request: DoctorShareRequest) {
        dao.insert(request.toEntity())
    }
}
