/*
 * Checks a user-entered name for a customizable parameter before it is accepted. The checks run in
 * order: an empty name, a name equal to one of four reserved strings, a name that is too long, and
 * then an offline device. The first failing check shows a short toast and returns false, so only
 * one problem is reported at a time. True means every check passed.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.widget.Toast
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters
import toast.ToastUtils

object PatientParamsValidator {

    @JvmStatic
    fun validateNamedPatientCustomizableParams(
        context: Context,
        newOptionParams: NamedPatientCustomizableParameters): Boolean {

        val name = newOptionParams.name
        newOptionParams.category
        // This value only fills the limit shown in the length message; the check below compares
        // against its own literal 30.
        val currentMaxId = 30
        return when {
            // The double-bang on name throws if it is null. Toasts here use the application
            // context, which is also unwrapped with double-bang.
            name!!.isEmpty() -> {
                val app = MainApplication.getAppContext()!!
                ToastUtils.getToastInstance(app, R.string.str_empty_name, Toast.LENGTH_SHORT).show()
                false
            }
            // The names are compared ignoring case, so a reserved string typed with different
            // capitals is still rejected.
            name.equals(context.getString(R.string.already_exist_migraine), ignoreCase = true)
                    || name.equals(context.getString(R.string.already_exist_asymptomatic), ignoreCase = true)
                    || name.equals(context.getString(R.string.already_exist_symptom), ignoreCase = true)
                    || name.equals(context.getString(R.string.already_exist_relief), ignoreCase = true) -> {
                val msg = context.getString(R.string.str_pal_already_exist_system_other, name)
                val app = MainApplication.getAppContext()!!
                ToastUtils.getToastInstance(app, msg, Toast.LENGTH_SHORT).show()
                false
            }
            // A name of 30 characters is rejected and one of 29 is accepted.
            name.length >= 30 -> {
                val msg = context.getString(R.string.str_customize_option_validation, currentMaxId)
                val app = MainApplication.getAppContext()!!
                ToastUtils.getToastInstance(app, msg, Toast.LENGTH_SHORT).show()
                false
            }
            // Connectivity is checked last, so an invalid name reports its own problem even when
            // the device is offline. This toast uses the passed context, not the application one.
            !DeviceInfo.getDeviceInfoFetcher(context).isOnline() -> {
                val msg = context.getString(R.string.manage_tag_not_connected)
                ToastUtils.getToastInstance(context, msg, Toast.LENGTH_SHORT).show()
                false
            }
            else -> true
        }
    }
}
