/*
 * Reports the result of saving a migraine: a duration overlap error gets a snackbar tied to the
 * event, and any other result gets a short toast.
 */
package com.garbenor.migraineapp.reactnative.module

import android.app.Activity
import android.widget.Toast
import com.garbenor.migraineapp.util.SnackbarUtil
import com.garbenor.service.migraine.impl.TranslationUtils
import toast.ToastUtils
import services.common.ValidatedEntity
import services.migraine.MigraineEvent

fun showSaveResult(entity: ValidatedEntity<MigraineEvent>, activity: Activity) {
    val error = entity.allErrorMessages
    val message = TranslationUtils.getTranslatedTextForMigraine(entity)

    // Both branches show the same translated text; only the substring check on allErrorMessages
    // chooses the widget.
    if (error.contains("error.durationOverlap")) {
        SnackbarUtil.showMigraineOverlappingSnackBar(
            activity,
            entity.entity as MigraineEvent, message
        )
    } else {
        ToastUtils.getToastInstance(
            activity, message,
            Toast.LENGTH_SHORT
        ).show()
    }
}
