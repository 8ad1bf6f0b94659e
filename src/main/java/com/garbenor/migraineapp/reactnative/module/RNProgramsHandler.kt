/*
 * Provides program cards to React Native as the native module named by MODULE_NAME. Each method
 * returns at once and starts a coroutine on the IO dispatcher. That coroutine loads the whole
 * program list from the migraine service, filters it in memory and settles the promise once. It
 * resolves with card JSON, or logs and rejects with the caught exception. The SupervisorJob keeps
 * one failed request from cancelling the scope for later calls.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.writableArrayOf
import com.garbenor.migraineapp.util.writableMapOf
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.CancellationException

class RNProgramsHandler(reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext), CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {

    companion object {
        private const val TAG = "RNProgramsHandler"
        const val MODULE_NAME = "NativeProgramHandler"
    }

    override fun getName(): String = MODULE_NAME

    @ReactMethod
    fun getCardById(cardId: String?, promise: Promise) {
        launch(Dispatchers.IO) {
            try {
                // The !! turns a null program list into an exception, which the catch logs and
                // rejects. A cardId that matches no program resolves with null. If several
                // programs share the id, only the first is returned.
                MigraineServiceFactory.migraineService.getAllProgramsInfo()!!.filter { it.id == cardId }.firstOrNull()?.let { programInfo ->
                    promise.resolve(programInfo.jsonData)
                } ?: run {
                    promise.resolve(null)
                }
            } catch (ex: Exception) {
                // Cancellation is rethrown so the coroutine can end normally instead of rejecting
                // the promise.
                if (ex is CancellationException) throw ex
                MainApplication.logException(TAG, ex)
                promise.reject(ex)
            }
        }
    }

    @ReactMethod
    fun getCardsByType(cardType: String, promise: Promise) {
        launch(Dispatchers.IO) {
            try {
                MigraineServiceFactory.migraineService.getAllProgramsInfo()!!.filter {
                    it.cardType == cardType
                }.also { programs ->
                    val response = writableArrayOf()
                    // Each element is a one-key map from program id to the card JSON with
                    // sortOrder added, e.g. {"abc": "{...,\"sortOrder\":3}"}. Order follows the
                    // filtered list. Malformed jsonData makes JSONObject throw, which rejects the
                    // whole call.
                    programs.forEach { programInfo ->
                        JSONObject(programInfo.jsonData).apply {
                            put("sortOrder", programInfo.sortOrder)
                            response.pushMap(writableMapOf(programInfo.id to this.toString()))
                        }
                    }
                    promise.resolve(response)
                }
            } catch (ex: Exception) {
                if (ex is CancellationException) throw ex
                MainApplication.logException(TAG, ex)
                promise.reject(ex)
            }
        }
    }
}
