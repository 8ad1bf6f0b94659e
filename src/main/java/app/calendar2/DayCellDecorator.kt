/*
 * Styles one day cell of the month grid and returns the same view. It first sets a background tint
 * on the date text and both event views: a doctor-share colour when any event wraps a
 * DoctorShareRequest, otherwise transparent. It then sets the text colour and typeface from
 * whether the date is today, selected, or in the month being viewed. Finally it writes the
 * day-of-month number. All calendar fields are read in GMT.
 */
package app.calendar2

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.calendar.CalEvent
import app.resources.R
import calendar.cell.events.ViewDecorator
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.LatoFont
import services.garvodor.DoctorShareRequest
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DayCellDecorator : ViewDecorator {

    override fun decorate(view: View, date: Date, events: List<CalEvent>?, isSelected: Boolean, monthBeingViewed: Int): View {
        val gmtTimeZone = TimeZone.getTimeZone("GMT+0000")

        var colorToApply = Color.TRANSPARENT

        if (events != null && !events.isEmpty()) {
            val cal = Calendar.getInstance(gmtTimeZone)
            cal.time = date

            // A transparent default means decorating the same view again clears a tint left from
            // an earlier call.
            if (events.any { e -> e.underlying is DoctorShareRequest }) {
                colorToApply = ContextCompat.getColor(view.context, R.color.doctor_share_day)
            }
        }

        val dateTextView = view.findViewById<TextView>(R.id.grid_day_textView)
        dateTextView.setBackgroundColor(colorToApply)

        // The background set on event2 here is always replaced further down, by either the
        // selector drawable or the default colour.
        val eventView1 = view.findViewById<View>(R.id.event1)
        eventView1.setBackgroundColor(colorToApply)
        val eventView2 = view.findViewById<View>(R.id.event2)
        eventView2.setBackgroundColor(colorToApply)


        val today = DateTimeUtils.getDateInGMT()
        // This uses GMT, like the other calendars.
        val indexedCal = Calendar.getInstance(gmtTimeZone)
        indexedCal.time = date
        val indexedMonth = indexedCal[Calendar.MONTH]

        // Padding is read before any styling and written back unchanged at the end.
        val vPadding = view.paddingTop
        val hPadding = view.paddingLeft
        val vPaddingBottom = view.paddingBottom
        val hPaddingRight = view.paddingRight

        val latoFontType: Typeface?
        val textColor: Int

        // Date equality compares exact milliseconds, so only a date equal to the value from
        // getDateInGMT counts as today. Today is always bold with the today colour, and selection
        // only changes event2's background.
        if (date == today) {
            textColor = dateTextView.context.getColor(R.color.date_textView_today)
            latoFontType = LatoFont.BOLD.typeFace
            dateTextView.setTextColor(textColor)
            dateTextView.typeface = latoFontType
            if (isSelected) {
                eventView2.background = eventView2.context.getDrawable(R.drawable.date_selector)
            } else {
                eventView2.setBackgroundColor(eventView2.context.getColor(R.color.date_textView_default))
            }
        } else {
            // Selection is checked first, so a selected day from a neighbouring month is still
            // bold with the selected colour.
            if (isSelected) {
                textColor = dateTextView.context.getColor(R.color.date_textView_selected)
                latoFontType = LatoFont.BOLD.typeFace
            } else if (indexedMonth == monthBeingViewed - 1 || date.time == today.time) {
                latoFontType = LatoFont.REGULAR.typeFace
                textColor = dateTextView.context.getColor(R.color.date_textView_today_active)
            } else {
                textColor = dateTextView.context.getColor(R.color.date_textView_inactive)
                latoFontType = LatoFont.REGULAR.typeFace
            }
            if (isSelected) {
                eventView2.background = eventView2.context.getDrawable(R.drawable.date_selector)
            } else {
                eventView2.setBackgroundColor(eventView2.context.getColor(R.color.date_textView_default))
            }
            dateTextView.setTextColor(textColor)
            dateTextView.typeface = latoFontType
        }


        val calendar = Calendar.getInstance(gmtTimeZone)
        calendar.time = date
        // The day number is formatted with the default locale, so the digits follow that locale's
        // formatting.
        val displayDate = String.format(Locale.getDefault(), "%d", calendar.get(Calendar.DAY_OF_MONTH))
        dateTextView.text = displayDate

        view.setPadding(hPadding, vPadding, hPaddingRight, vPaddingBottom)

        return view
    }

    companion object
}
