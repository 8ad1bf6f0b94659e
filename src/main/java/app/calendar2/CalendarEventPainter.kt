/*
 * Splits one calendar cell's events into migraine and sleep events and paints them as two stacked
 * bands: migraines in the top half, sleeps in the bottom half. Each event's underlying object
 * decides which list it joins. Migraine colours come from a table keyed by pain intensity, and
 * sleep uses one fixed colour. Both painters live in the companion object and are built once, on
 * first use of the class. That build reads colour resources through MainApplication.getInstance(),
 * so the application instance must exist before the class is first touched.
 */
package app.calendar2

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import app.calendar.CalEvent
import app.resources.R
import calendar.cell.events.AbstractEventDrawer
import calendar.cell.events.CellBounds
import calendar.cell.events.EventDrawer
import com.garbenor.migraineapp.controller.MainApplication
import java.util.Date
import services.migraine.MigraineEvent
import services.sleep.SleepEvent

class CalendarEventPainter : EventDrawer {
    override fun draw(date: Date, view: View, cell: Canvas, boundedBox: CellBounds, calEvents: List<CalEvent>?) {
        // With a null or empty list nothing is drawn, so neither half of the cell is painted.
        if (calEvents != null && !calEvents.isEmpty()) {
            // Half the input size is only a starting capacity; the lists still grow if one type
            // makes up most of the events.
            val migraines = ArrayList<CalEvent>(calEvents.size / 2)
            val sleeps = ArrayList<CalEvent>(calEvents.size / 2)

            // The two type checks are independent, and an event whose underlying object is neither
            // type is left out of both bands.
            for (calEvent in calEvents) {
                if (calEvent.underlying is SleepEvent) {
                    sleeps.add(calEvent)
                }
                if (calEvent.underlying is MigraineEvent) {
                    migraines.add(calEvent)
                }
            }

            // For example, top 0 and bottom 100 give halfHeight 50, so migraines get 0..50 and
            // sleeps get 50..100.
            val boundsHeight = boundedBox.bottom - boundedBox.top
            val halfHeight = boundsHeight / 2
            intensityPainter.draw(date,
                    view,
                    cell,
                    CellBounds(boundedBox.left, boundedBox.top, boundedBox.right, boundedBox.top + halfHeight), migraines)
            singlePainter.draw(date,
                    view,
                    cell,
                    CellBounds(boundedBox.left, boundedBox.top + halfHeight, boundedBox.right, boundedBox.bottom), sleeps)
        }

    }

    /**
     * Picks a Paint per migraine event by looking up its pain intensity in the shared map.
     */
    private class PainIntensityPainter(private val map: Map<Int?, Paint>) : AbstractEventDrawer() {
        override fun createPaint(calEvent: CalEvent): Paint? {
            // The cast throws ClassCastException for non-migraine events; draw only passes this
            // painter the migraine list.
            val migraineEvent = calEvent.underlying as MigraineEvent
            // A missing intensity falls back to level 5; a value outside the map's keys finds no
            // entry and the lookup returns null.
            val painIntensity = if (migraineEvent.getPainIntensityRelationValue() != null) migraineEvent.getPainIntensityRelationValue() else 5
            return map[painIntensity]
        }
    }

    /**
     * Every event receives the same Paint instance, so all sleep bars share one colour.
     */
    private class SingleColorPainter(private val paint: Paint) : AbstractEventDrawer() {
        override fun createPaint(calEvent: CalEvent): Paint {
            return paint
        }
    }

    companion object {
        private val baseColor = Color.parseColor("#43798C")
        private val unknownColor = Color.parseColor("#FF8100")
        private val singlePainter: EventDrawer = SingleColorPainter(Paint().apply { color = baseColor })
        private val intensityPainter: EventDrawer

        /**
         * Runs once, when the companion object is first initialised, and fills the intensity table
         * before intensityPainter is assigned.
         */
        init {
            // Paints keyed by pain intensity level (0 to 10)
            val map = HashMap<Int?, Paint>()
            // The !! throws NullPointerException if the application instance has not been set yet.
            val context = MainApplication.getInstance()!!
            map[0] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_0)
            }
            map[1] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_1)
            }
            map[2] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_2)
            }
            map[3] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_3)
            }
            map[4] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_4)
            }
            map[5] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_5)
            }
            map[6] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_6)
            }
            map[7] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_7)
            }
            map[8] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_8)
            }
            map[9] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_9)
            }
            map[10] = Paint().apply {
                color = context.resources.getColor(R.color.pain_intensity_10)
            }
            // A null key maps to the fixed orange unknownColor rather than to a resource colour.
            map[null] = Paint().apply {
                color = unknownColor
            }

            intensityPainter = PainIntensityPainter(map)
        }
    }
}
