package services.migraine.rest.client.migraine

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import services.common.ValidatedEntity
import services.common.Weather
import services.migraine.PainTrigger
import services.migraine.Patient
import services.migraine.healthlog.SymptomVariationLogEntity
import services.migraine.parameters.WizardStepSettingParameters
import services.migraine.rest.client.RestAPIUtils
import services.migraine.rest.client.request.ProgressRequestBody
import services.migraine.rest.client.request.SymptomVariationLogRequest
import services.migraine.rest.client.request.toRequestBody

class MigraineServiceClientImpl : MigraineServiceClient {

    private val service: MigraineServiceRestAPI

    override fun updateSymptomVariationLog(
        patientId: Long,
        logId: Long,
        request: SymptomVariationLogRequest
    ): ValidatedEntity<SymptomVariationLogEntity> {
        // Each method passes its service call to RestAPIUtils.unwrapBlocking and returns whatever
        // that yields.
        return RestAPIUtils.unwrapBlocking {
            service.updateSymptomVariationLog(patientId, logId, request)
        }
    }

    override fun updateTrigger(
        patientId: Long,
        triggerId: Long,
        trigger: PainTrigger<*>
    ): ValidatedEntity<PainTrigger<*>> {
        return RestAPIUtils.unwrapBlocking {
            // The trigger is converted with toRequestBody before sending, while the reply is read
            // back as a PainTrigger<*>.
            service.updateTrigger(patientId, triggerId, trigger.toRequestBody())
        }
    }

    override fun updateWizardStepSetting(
        patientId: Long,
        updateWizardStepSettingParameters: WizardStepSettingParameters
    ): WizardStepSettingParameters {
        return RestAPIUtils.unwrapBlocking {
            service.updateWizardStepSetting(patientId, updateWizardStepSettingParameters)
        }
    }

    override fun uploadProfileImage(
        patientId: Long,
        profileImage: File,
        progressListener: ((Int) -> Unit)?
    ): Patient {
        // The content type is always declared as image/jpeg, whatever the file's real format. The
        // file is read only when the request body is written, so it must still exist until the
        // upload finishes.
        val fileRequestBody: RequestBody =
                profileImage.asRequestBody("image/jpeg".toMediaTypeOrNull())
        // Wrap the file body to report upload progress when a listener is given
        val part: MultipartBody.Part = MultipartBody.Part.createFormData(
                "image",
                profileImage.name,
                progressListener?.let { ProgressRequestBody(fileRequestBody, it) }
                ?: fileRequestBody
        )
        return RestAPIUtils.unwrapBlocking {
            service.uploadProfileImage(patientId, part)
        }
    }

    override fun weatherForecast(
        latitude: Double,
        longitude: Double,
        starTimestamp: Long,
        endTimestamp: Long,
        timezone: Int
    ): Map<Long, Weather> {
        return RestAPIUtils.unwrapBlocking {
            // Coordinates, timestamps and timezone are forwarded unchanged, with no check here
            // that starTimestamp comes before endTimestamp.
            service.weatherForecast(
                    latitude,
                    longitude,
                    starTimestamp,
                    endTimestamp,
                    timezone
            )
        }
    }
}
