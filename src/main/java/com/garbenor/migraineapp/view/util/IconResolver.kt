package com.garbenor.migraineapp.view.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.LetterIconFactory
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableCategory
import services.migraine.DailyPainTrigger
import services.migraine.NamedPatientCustomizable
import services.migraine.PainTrigger
import services.migraine.migrainerel.BaseNPCRelation

/**
 * The icon of a customizable item (trigger, symptom, relief...) comes from its category: a
 * category with a bundled drawable gives that drawable, any other item a letter icon.
 */
object IconResolver {

    /**
     * The bundled drawable for the item's category, or 0 when it has none.
     */
    @JvmStatic
    fun getIconResourceId(item: NamedPatientCustomizable<*>?, dark: Boolean): Int {
        val category = item?.category ?: return 0
        return NamedPatientCustomizableCategory.getValueOf(category).resourceId ?: 0
    }

    @JvmStatic
    fun getIconDrawable(item: NamedPatientCustomizable<*>, dark: Boolean): Drawable? {
        val context = MainApplication.getAppContext()
        val resId = getIconResourceId(item, dark)
        return if (resId > 0 && context != null) {
            ContextCompat.getDrawable(context, resId)
        } else {
            LetterIconFactory.getLetterIcon(context, item.name ?: "", false, dark)
        }
    }

    /**
     * The class that names the item's kind: a relation's base item class, with daily triggers
     * counted as triggers.
     */
    @JvmStatic
    fun getItemClass(item: NamedPatientCustomizable<*>): Class<*> {
        val base: Any = if (item is BaseNPCRelation<*, *>) item.baseNPC else item
        return if (base is DailyPainTrigger) PainTrigger::class.java else base.javaClass
    }

    /** Draws the drawable into a bitmap of its intrinsic size. */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap = drawable.toBitmap()
}
