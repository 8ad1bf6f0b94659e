/*
 * Bridges preventive medications between React Native JavaScript and the migraine service.
 * JavaScript can list stored medications, list name suggestions with usage counts, or create a new
 * medication. Each call runs in its own coroutine on the IO dispatcher and settles the promise it
 * was given, resolving with a map or array or rejecting with a message. Medication forms cross the
 * bridge as fixed strings, and two private mappers convert in each direction.
 */
package com.garbenor.migraineapp.reactnative.module

import android.widget.Toast
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.garbenor.javax.ws.rs.UnprocessableEntityException
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toast.ToastUtils
import resources.R
import services.common.MedicationForm
import services.migraine.NameFrequency
import services.migraine.PreventiveMedicationEntity
import di.DependencyInjection

/**
 * The SupervisorJob keeps one failed launch from cancelling the scope, so later bridge calls can
 * still run.
 */
class NativePreventiveMedicationHandler(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {

  private val migraineService: MigraineService by DependencyInjection.inject(MigraineService::class.java)

  companion object {
    private const val MODULE_NAME = "NativePreventiveMedicationHandler"
    private const val ORAL = "ORAL"
    private const val INJECTION = "INJECTION"
    private const val INHALATION_SPRAY = "INHALATION_SPRAY"
    private const val SUPPOSITORY = "SUPPOSITORY"
    private const val CREAM_LOTION = "CREAM_LOTION"
    private const val PATCH = "PATCH"
    private const val POWDER = "POWDER"
    private const val OTHER = "OTHER"
  }

  /**
   * JavaScript finds the module in NativeModules by this name.
   */
  override fun getName(): String {
    return MODULE_NAME
  }

  private fun toStringRepresentation(form: MedicationForm): String {
    return when (form) {
      MedicationForm.ORAL -> ORAL
      MedicationForm.INJECTION -> INJECTION
      MedicationForm.INHALATION_SPRAY -> INHALATION_SPRAY
      MedicationForm.SUPPOSITORY -> SUPPOSITORY
      MedicationForm.CREAM_LOTION -> CREAM_LOTION
      MedicationForm.PATCH -> PATCH
      MedicationForm.POWDER -> POWDER
      MedicationForm.OTHER -> OTHER
    }
  }

  /**
   * Null or unrecognised strings become OTHER, so "TABLET" is stored as OTHER. Strings produced by
   * toStringRepresentation map back to the same form.
   */
  private fun getFormFromStringRepresentation(value: String?): MedicationForm {
    return when (value) {
      ORAL -> MedicationForm.ORAL
      INJECTION -> MedicationForm.INJECTION
      INHALATION_SPRAY -> MedicationForm.INHALATION_SPRAY
      SUPPOSITORY -> MedicationForm.SUPPOSITORY
      CREAM_LOTION -> MedicationForm.CREAM_LOTION
      PATCH -> MedicationForm.PATCH
      POWDER -> MedicationForm.POWDER
      else -> MedicationForm.OTHER
    }
  }

  /**
   * Accepts a JSON number or a numeric string, so 2 and "2.5" give 2.0 and 2.5. A missing key,
   * null or a non-numeric string such as "abc" gives null.
   */
  private fun getStrength(props: ReadableMap): Double? {
    if(props.hasKey("strength") && !props.isNull("strength")){
      if(props.getType("strength") == ReadableType.Number) {
        return props.getDouble("strength")
      }
      else {
        props.getString("strength")?.let {
          return it.toDoubleOrNull()
        }
      }
    }
    return null
  }

  private fun toEntity(props: ReadableMap): PreventiveMedicationEntity {
    return PreventiveMedicationEntity().apply {
      // A missing name throws here, inside the caller's try, so creation is rejected with the
      // generic error toast.
      this.name = requireNotNull(props.getString("name"))
      this.strength = getStrength(props)
      this.unit = props.getString("unit")
      this.form = getFormFromStringRepresentation(props.getString("form"))
    }
  }

  private fun toWritableMap(entity: PreventiveMedicationEntity): WritableMap {
    return Arguments.createMap().apply {
      putString("clientId", entity.clientId)
      putString("name", entity.getLocalizedName())
      // A null strength is sent as 0.0, so JavaScript cannot tell it apart from a real zero.
      putDouble("strength", entity.strength?.toDouble() ?: 0.0)
      putString("unit", entity.unit)
      putString("form", entity.form?.let { toStringRepresentation(it) })
    }
  }

  private fun toWritableMap(obj: NameFrequency): WritableMap {
    return Arguments.createMap().apply {
      putString("name", obj.name)
      // The category must be the exact name of a MedicationForm constant, or valueOf throws and
      // the whole suggestion list is rejected.
      putString("form", toStringRepresentation(MedicationForm.valueOf(obj.category)))
      putDouble("strength", obj.strength)
      putString("unit", obj.unit?:"")
      putLong("usedCounts", obj.frequency)
    }
  }

  @ReactMethod
  fun loadPreventiveMedicationList(promise: Promise) {
    // The promise is settled from the IO thread. No result passes back through the launch call.
    launch(Dispatchers.IO) {
      try {
        val resultArray = Arguments.createArray()
        migraineService.findPreventiveMedications().forEach { med ->
          resultArray.pushMap(toWritableMap(med))
        }
        promise.resolve(resultArray)
      } catch (exception: Exception) {
        MainApplication.logException(NativePreventiveMedicationHandler::class.java.simpleName, exception)
        promise.reject("Failed to load preventive medications", exception.message)
      }
    }
  }

  @ReactMethod
  fun loadSuggestedMedicationList(promise: Promise) {
    launch(Dispatchers.IO) {
      try {
        val resultArray = Arguments.createArray()
        migraineService.findNameSuggestions("", PreventiveMedicationEntity::class.java,1000).forEach { med ->
          resultArray.pushMap(toWritableMap(med.key as NameFrequency))
        }
        promise.resolve(resultArray)
      } catch (exception: Exception) {
        MainApplication.logException(NativePreventiveMedicationHandler::class.java.simpleName, exception)
        promise.reject("Failed to load suggestions", exception.message)
      }
    }
  }

  @ReactMethod
  fun createPreventiveMedication(props: ReadableMap?, promise: Promise) {
    // A null payload is rejected at once and never starts a coroutine.
    if(props == null) {
      promise.reject("Failed to create preventive medications", "payload is null")
      return
    }

    launch(Dispatchers.IO) {
      try {
        val result = migraineService.createPreventiveMedication(toEntity(props))
        // Validation failures that come back in the result only reject the promise. Thrown
        // exceptions also show a toast.
        if(result.isValid) promise.resolve(toWritableMap(result.entity))
        else promise.reject("Failed to create preventive medications", result.allErrorMessages)
      } catch (exception: Exception) {
        MainApplication.logException(NativePreventiveMedicationHandler::class.java.simpleName, exception)
        // An UnprocessableEntityException passes its validation messages through. Any other
        // exception uses the localized generic error string.
        val message =
          if (exception is UnprocessableEntityException) exception.validatedEntity.allErrorMessages
          else reactApplicationContext.applicationContext.getString(R.string.genericError)
        // A toast needs a looper: it is shown on the main thread.
        withContext(Dispatchers.Main) {
          ToastUtils.getToastInstance(reactApplicationContext.applicationContext, message, Toast.LENGTH_SHORT)
            .show()
        }
        // withContext suspends until the toast has been shown, so the rejection always follows the
        // toast.
        promise.reject("Failed to create preventive medications", message)
      }
    }
  }
}
