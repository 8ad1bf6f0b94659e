package com.garbenor.migraineapp.util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.LruCache
import android.util.StateSet
import android.util.TypedValue
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.util.IconResolver
import com.garbenor.migraineapp.view.widget.TextDrawable
import app.resources.R
import services.migraine.NamedPatientCustomizable

/**
 * Factory for generating stateful and stateless letter-based drawables with caching.
 */
object LetterIconFactory {

    /**
     * Entries are keyed only by the letter and the dark flag, so colors and size are fixed by the
     * first build for each key. At most 100 keys are kept.
     */
    private val iconCache = LruCache<String, List<TextDrawable>>(100)

    /**
     * Returns a letter drawable based on the provided text.
     *
     * @param ctx      The context. If null, the current activity of [MainApplication] is used.
     * @param itemName The text for which we obtain the first letter.
     * @param stateful Whether to return a drawable with pressed and selected states.
     * @param dark     Whether to use the dark color scheme.
     * @return the icon as a drawable based on the text first letter.
     */
    @JvmStatic
    fun getLetterIcon(
        ctx: Context?,
        itemName: String,
        stateful: Boolean,
        dark: Boolean
    ): Drawable {
        // Use passed context or fall back to the current activity
        val context = ctx ?: MainApplication.currentActivity!!

        val primary: Int
        val secondary: Int
        val fill: Int
        val secondFill: Int
        val firstTextColor: Int
        val secondTextColor: Int

        if (dark) {
            primary = ContextCompat.getColor(context, R.color.letterIconDark)
            secondary = ContextCompat.getColor(context, R.color.letterIconDarkSelected)
            firstTextColor = ContextCompat.getColor(context, R.color.letterIconDarkText)
            secondTextColor = ContextCompat.getColor(context, R.color.letterIconDarkSelectedText)
            fill = primary
            secondFill = secondary
        } else {
            primary = with(ThemeUtils) {
                context.getColorFromAttr(R.attr.letterIconColor, TypedValue(), true)
            }
            // In light mode both states share the theme color for border and fill and differ only
            // in text color.
            secondFill = with(ThemeUtils) {
                context.getColorFromAttr(R.attr.letterIconColor, TypedValue(), true)
            }
            firstTextColor = 0
            secondary = primary
            fill = primary
            secondTextColor = primary
        }

        // Cached icons are always built at 64 dp, because the size is not part of the cache key.
        return buildIconDrawable(
            itemName,
            true, // useCache
            64, // icon size in dp
            primary, // firstColor
            secondary, // secondColor
            fill, // fillColor
            secondFill, // secondFill
            firstTextColor, // firstTextColor
            secondTextColor, // secondTextColor
            stateful,
            dark
        )
    }

    /**
     * Returns an uncached letter-icon drawable based on the provided text, using the default letter icon color.
     *
     * @param itemName  The text for which we obtain the first letter.
     * @param sizeDp    The size in dp for the icon.
     * @param fillColor Not used; the default letter icon color is applied.
     * @param stateful  Whether to return a drawable with pressed and selected states.
     * @return the icon as a drawable based on the text first letter.
     */
    @JvmStatic
    fun getLetterIcon(
        itemName: String,
        sizeDp: Int,
        fillColor: Int,
        stateful: Boolean
    ): Drawable {
        val ctx = MainApplication.currentContext
        // MainApplication.currentContext must be non-null here, or the !! throws.
        val iconColor = ContextCompat.getColor(ctx!!, R.color.letterIconDefault)
        val secondFill = ContextCompat.getColor(ctx, R.color.letterIconDefault)

        // This path is uncached, so every call builds fresh drawables, and fillColor is never
        // passed on.
        return buildIconDrawable(
            itemName,
            false, // useCache
            sizeDp,
            iconColor, // firstColor
            iconColor, // secondColor
            iconColor, // fillColor
            secondFill, // secondFill
            0, // firstTextColor
            0, // secondTextColor
            stateful,
            false // dark
        )
    }

    /**
     * Returns the upper-cased first code point of [itemName], or "?" when it is null or blank.
     */
    private fun firstLetter(itemName: String?): String {
        if (itemName == null || itemName.trim { it <= ' ' }.isEmpty()) {
            return "?"
        }
        // codePointAt keeps a surrogate pair together, so a character outside the BMP stays whole.
        // Leading whitespace is not skipped, so " ab" yields " ".
        return String(Character.toChars(itemName.codePointAt(0))).uppercase()
    }

    /**
     * Builds (or retrieves from cache) two TextDrawables (normal and pressed/alternate)
     * and assembles them into a [StateListDrawable] (if [stateful] is true) or
     * returns the base drawable.
     */
    private fun buildIconDrawable(
        itemName: String,
        useCache: Boolean,
        sizeDp: Int,
        firstColor: Int,
        secondColor: Int,
        fillColor: Int,
        secondFill: Int,
        firstTextColor: Int,
        secondTextColor: Int,
        stateful: Boolean,
        dark: Boolean
    ): Drawable {
        val letter = firstLetter(itemName)
        // The "_dark" suffix keeps dark and light variants in separate cache entries.
        val cacheKey = if (dark) letter + "_dark" else letter

        var drawables: List<TextDrawable>? =
            if (useCache) iconCache[cacheKey] else null

        if (drawables == null) {
            val resolvedFillColor =
                if (fillColor == 0) {
                    // A fill of 0 means "use the default", so fully transparent black cannot be
                    // requested as a fill.
                    ContextCompat.getColor(MainApplication.currentContext!!, R.color.letterIconDefault)
                } else {
                    fillColor
                }
            // For example, 64 dp at a density of 2.625 gives 168 px.
            val sizePx = (sizeDp * Resources.getSystem().displayMetrics.density).toInt()

            val baseDrawable = TextDrawable.builder()
                .rect()
                .width(sizePx)
                .height(sizePx)
                .borderColor(firstColor)
                .color(resolvedFillColor)
                .font(PoppinsFont.REGULAR.typeFace)
                .withText()
                .buildFor(letter, firstTextColor)

            val pressedDrawable = TextDrawable.builder()
                .rect()
                .width(sizePx)
                .height(sizePx)
                .borderColor(secondColor)
                .color(secondFill)
                .font(PoppinsFont.REGULAR.typeFace)
                .withText()
                .buildFor(letter, secondTextColor)

            drawables = listOf(baseDrawable, pressedDrawable)
            if (useCache) {
                iconCache.put(cacheKey, drawables)
            }
        }

        if (stateful) {
            // Cached TextDrawable instances are shared by every icon returned for the same key.
            // Only this wrapper is new.
            val stateList = StateListDrawable()
            // Add state-specific drawables
            stateList.addState(
                intArrayOf(android.R.attr.state_pressed),
                drawables[1]
            )
            // StateListDrawable uses the first matching entry, so the wildcard fallback must be
            // added last.
            stateList.addState(
                intArrayOf(android.R.attr.state_selected),
                drawables[1]
            )
            // Fallback state
            stateList.addState(StateSet.WILD_CARD, drawables[0])
            return stateList
        } else {
            return drawables[0]
        }
    }

    fun resolveIconAndUrl(
        context: Context,
        item: NamedPatientCustomizable<*>
    ): Pair<String?, Drawable?> {
        // ── 1) Figure out which URL we should load (iconUrl first, else category if valid URL)
        val iconUrl: String? = item.iconUrl
            ?.takeIf { it.isNotEmpty() }
            ?: item.category
                ?.takeIf { it.isNotEmpty() && URLUtil.isValidUrl(it) }

        // ── 2) Figure out a local placeholder/fallback Drawable:
        val internalResId = IconResolver.getIconResourceId(item, false)
        // Only a positive resource id counts as a bundled icon.
        val placeholder = if (internalResId > 0) {
            ContextCompat.getDrawable(context, internalResId)
        } else {
            // This is the uncached 120 dp overload, which ignores the color argument.
            getLetterIcon(item.name, 120, 0xFFCCCCCC.toInt(), false)
        }

        // Either element may be null: there may be no URL, and getDrawable may return null.
        return iconUrl to placeholder
    }
}
