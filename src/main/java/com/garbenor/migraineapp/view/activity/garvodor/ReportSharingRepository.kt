/*
 * Keeps a local store of doctor share requests in step with a remote client, and answers lookups
 * for admin areas, clinics and doctors from a second client. Methods that change data call the
 * server first and then write to the local store, so the local copy changes only after the remote
 * call has succeeded. The delete, admin-area, clinic, doctor and appointment lookups catch any
 * exception, log it and return false, an empty list or null. The share, sync, update and
 * next-request methods let exceptions reach the caller. Observers read the local store through
 * requestsFlow.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import android.icu.util.TimeZone
import com.garbenor.android.common.Messages
import com.garbenor.db.storage.DoctorShareRequestLocalDataSource
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineService
import report.AdminArea
import report.ClinicItem
import report.DoctorItem
import report.MainReportParam
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import services.migraine.rest.client.migraine.MigraineServiceClient
import services.migraine.rest.client.migrainebuddy.MigraineBuddyClient
import services.migraine.rest.client.request.ImpactReportRequest
import services.migraine.rest.client.request.ListingReportRequest
import services.migraine.rest.client.request.ReportSharingRequest
import services.migraine.rest.client.request.UpdateDoctorShareRequest
import services.migraine.rest.client.response.AdminAreaResponse
import services.migraine.rest.client.response.ClinicResponse
import services.migraine.rest.client.response.DoctorResponse
import services.garvodor.DoctorShareRequest

class ReportSharingRepository(
    private val migraineServiceClient: MigraineServiceClient,
    private val migraineBuddyClient: MigraineBuddyClient,
    private val migraineService: MigraineService,
    private val localDataSource: DoctorShareRequestLocalDataSource
) {

    /**
     * Built once at construction from the local data source, so anyone collecting it reads the
     * local copy, not the server.
     */
    val requestsFlow = localDataSource.allDoctorShareRequestsFlow()

    private fun buildImpactReportRequest(impactFilter: SelectedReportConfig): ImpactReportRequest {
        val timeFrom   = impactFilter.timestampFrom
        val timeTo     = impactFilter.timestampTo
        // Each end of the range gets its own offset in milliseconds for that instant. A range in
        // Europe/Berlin that crosses the spring clock change gets 3600000 at the start and 7200000
        // at the end.
        val tzOffsetFrom = TimeZone.getDefault().getOffset(impactFilter.timestampFrom)
        val tzOffsetTo = TimeZone.getDefault().getOffset(impactFilter.timestampTo)
        val language   = Locale.getDefault().language
        val country    = Locale.getDefault().country
        // A missing MIDAS choice is sent as false.
        val includeMidasScore: Boolean = impactFilter.includeMidasScore ?: false
        // The arguments are positional, so their order must match the request constructor's
        // parameters.
        return ImpactReportRequest(
            timeFrom,
            timeTo,
            tzOffsetFrom,
            tzOffsetTo,
            null,
            language,
            country,
            100,
            includeMidasScore
        )
    }

    /**
     * Nullable note and health-event flags become false. noneAttackTypeSelected is always sent as
     * false from here.
     */
    private fun buildListingReportRequest(filter: SelectedReportConfig): ListingReportRequest {
        return ListingReportRequest(
            startTimeStamp = filter.timestampFrom,
            endTimeStamp = filter.timestampTo,
            timezoneOffset = TimeZone.getDefault().getOffset(filter.timestampFrom),
            endTimezoneOffset = TimeZone.getDefault().getOffset(filter.timestampTo),
            includeNotes = filter.includeNotes ?: false,
            includeHealthHistory = filter.includeHeathEvents ?: false,
            attackTypeFilterName = filter.attackTypeNameId,
            noneAttackTypeSelected = false
        )
    }

    private fun AdminAreaResponse.toAdminAreaItem(i: Int): AdminArea {
        // The index from mapIndexed becomes the item's first field, so each area is numbered by
        // its position in the server's list. The same area gets a different number if the server
        // changes that order.
        return AdminArea(i, country, countryShortName, this.administrativeAreaLevel1ShortName, this.administrativeAreaLevel1, timeZone = timeZone)
    }

    private fun ClinicResponse.toClinicItem(): ClinicItem =
        ClinicItem(id, clinicName, timeZone)

    private fun DoctorResponse.toDoctorItem(): DoctorItem {
        return DoctorItem(
            id,
            name,
            organizationName,
            email,
            administrativeAreaLevel2,
            timeZone
        )
    }

    /**
     * The local row is removed only after the remote delete returns. If the local delete then
     * throws, the request is already gone on the server, but the method still reports false.
     */
    suspend fun deleteDoctorShareRequest(id: String): Boolean {
        return try {
            migraineBuddyClient.deleteDoctorShareRequest(id)
            localDataSource.deleteById(id)
            true
        } catch (e: Exception) {
            MainApplication.logError(ReportSharingRepository::class.java.simpleName, e)
            false
        }
    }

    suspend fun findNexDoctorShareRequest(from: Date): DoctorShareRequest? {
        // The cutoff is pinned to UTC before the local query.
        val fromDate = from.toInstant()
            .atZone(ZoneId.of("UTC"))
        val requests = localDataSource.getAllAfter(fromDate)
        // Returns the request with the earliest appointment after the cutoff, or null when none
        // match.
        return requests.minByOrNull { it.doctorAppointmentTime }
    }

    suspend fun fetchAdminAreas(): List<AdminArea> {
        return try {
            // A failed call gives an empty list, so the caller cannot tell a failure from a server
            // with no areas.
            migraineServiceClient.getListOfAdminAreas().mapIndexed { i, adminArea -> adminArea.toAdminAreaItem(i) }
        } catch (e: Exception) {
            MainApplication.logError(ReportSharingRepository::class.java.simpleName, e)
            emptyList()
        }
    }

    suspend fun getDoctorShareRequests(): List<DoctorShareRequest> {
        return localDataSource.getAll()
    }

    suspend fun suggestClinics(name: String, countryCode: String, administrativeAreaLevel1Code: String): List<ClinicItem> {
        return try {
            migraineServiceClient.suggestClinic(name, countryCode, administrativeAreaLevel1Code).map { clinic -> clinic.toClinicItem() }
        } catch (e: Exception) {
            MainApplication.logError(ReportSharingRepository::class.java.simpleName, e)
            emptyList()
        }
    }

    suspend fun getDoctorAppointmentById(appointmentId: String): DoctorShareRequest? {
        return try {
            // The local copy wins. The server is asked only on a local miss, and that server
            // result is not stored locally.
            localDataSource.getById(appointmentId) ?: migraineBuddyClient.getDoctorShareRequestById(appointmentId)
        } catch (e: Exception) {
            MainApplication.logError(ReportSharingRepository::class.java.simpleName, e)
            null
        }
    }

    suspend fun suggestDoctors(
        name: String,
        clinic: String,
        countryCode: String,
        administrativeAreaLevel1Code: String
    ): List<DoctorItem> {
        return try {
            migraineServiceClient.suggestDoctors(
                name,
                clinic,
                countryCode,
                administrativeAreaLevel1Code
            ).map { doc -> doc.toDoctorItem() }
        } catch (e: Exception) {
            MainApplication.logError(ReportSharingRepository::class.java.simpleName, e)
            emptyList()
        }
    }

    suspend fun shareReport(
        shareReportEntity: MainReportParam,
        appointmentTime: Date?,
        listingFilter: SelectedReportConfig?,
        impactFilter: SelectedReportConfig?
    ) {
        // Exceptions from any step below are not caught here.
        val userId = migraineService.userId
        val appId = Messages.getString("MigraineService.appId")
        val localeLang = Locale.getDefault().language
        val timeZoneId = TimeZone.getDefault().id
        // A doctor id containing "@" is an e-mail address, not an id
        val isEmail = shareReportEntity.doctorId.contains("@")
        // When the entry is an e-mail, the doctor id is sent blank. The address still goes out
        // through the email field.
        val doctorId = if (isEmail) "" else shareReportEntity.doctorId
        val dateFormat = DateTimeFormatter.ISO_INSTANT
        val doctorAppointmentTime: String =
            ZonedDateTime.ofInstant(appointmentTime?.toInstant(), ZoneId.systemDefault())
                .format(dateFormat)
        // Both timestamps are set to the current moment only when health events are shared.
        // Otherwise they are sent as empty strings.
        val loggedInDate = if (shareReportEntity.shareHealthEvents)
            ZonedDateTime.now().format(dateFormat)
        else
            ""
        val healthEventsShareDate = if (shareReportEntity.shareHealthEvents)
            ZonedDateTime.now().format(dateFormat)
        else
            ""
        val listingRequest = listingFilter?.let {
            buildListingReportRequest(it)
        }
        val impactRequest = impactFilter?.let {
            buildImpactReportRequest(it)
        }
        // Positional arguments, so their order must match the ReportSharingRequest constructor.
        val shareRequest = ReportSharingRequest(
            userId,
            appId,
            timeZoneId,
            localeLang,
            doctorId,
            shareReportEntity.state,
            shareReportEntity.name,
            shareReportEntity.email,
            shareReportEntity.clinic,
            shareReportEntity.clinic,
            doctorAppointmentTime,
            shareReportEntity.timeZone,
            loggedInDate,
            healthEventsShareDate,
            shareReportEntity.note,
            listingRequest,
            impactRequest
        )

        // The server's response, not the built request, is stored locally, so the local row
        // carries whatever fields the server filled in.
        val doctorShareRequestDto = migraineBuddyClient.createDoctorShareRequest(shareRequest)
        localDataSource.insert(doctorShareRequestDto)
    }

    suspend fun suggestDoctorsByEmail(email: String): List<DoctorItem> {
        return try {
            migraineServiceClient.suggestDoctorsByEmail(email).map { it.toDoctorItem() }
        } catch (e: Exception) {
            MainApplication.logError(ReportSharingRepository::class.java.simpleName, e)
            emptyList()
        }
    }

    suspend fun syncDoctorShareRequests() {
        // Fetches every request for the current user and hands the whole list to the local store.
        // A network failure propagates and leaves the local data as it was.
        val apiResult = migraineBuddyClient.getAllDoctorShareRequests(migraineService.userId)
        localDataSource.saveAll(apiResult)
    }

    suspend fun updateDoctorShareRequest(id: String, dateTime: Date, doctorTimeZone: String) {
        val dateFormat = DateTimeFormatter.ISO_INSTANT
        val doctorAppointmentTime: String =
            ZonedDateTime.ofInstant(dateTime.toInstant(), ZoneId.systemDefault())
                .format(dateFormat)
        // The device's zone and the doctor's zone are sent separately, next to the UTC appointment
        // string.
        val timeZoneId = TimeZone.getDefault().id
        val request = UpdateDoctorShareRequest(
            doctorAppointmentTime,
            timeZoneId,
            doctorTimeZone
        )

        // The server is updated first. If this throws, the local copy is not touched.
        migraineBuddyClient.updateDoctorShareRequest(
            id,
            request
        )

        // Store the new appointment time in the local copy as well
        val doctorShareRequest = localDataSource.getById(id) ?: return

        // The local row stores a ZonedDateTime in the system zone. It is the same instant that was
        // sent to the server as UTC text.
        val newDate = ZonedDateTime.ofInstant(dateTime.toInstant(), ZoneId.systemDefault())
        localDataSource.insert(
            doctorShareRequest.copy(
                doctorAppointmentTime = newDate
            )
        )
    }
}
