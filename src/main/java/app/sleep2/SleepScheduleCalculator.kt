/*
 * Turns a SleepHabit's sleep and awake times of day into epoch-millisecond times relative to now,
 * and tests whether a moment lies in the sleep window. Each result starts from the current
 * calendar, keeps its seconds and milliseconds, and shifts a day forward or back when needed.
 */
package app.sleep2

import java.util.Calendar
import services.sleep.SleepHabit

object SleepScheduleCalculator {
    /**
     * Round-trips the hour through a lenient Calendar, so an out-of-range value wraps, e.g. 25
     * becomes 1.
     */
    private fun normalizeAwakeHour(hour: Int): Int =
        Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            add(Calendar.HOUR_OF_DAY, 0)
        }.get(Calendar.HOUR_OF_DAY)


    private fun normalizeSleepHour(hour: Int): Int =
        Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            add(Calendar.HOUR_OF_DAY, 0)
        }.get(Calendar.HOUR_OF_DAY)

    @JvmStatic
    fun getAwakeScheduleTime(sleepHabit: SleepHabit): Long = Calendar.getInstance()
        .also { t ->
            (t.clone() as Calendar).apply {

                t.set(Calendar.HOUR_OF_DAY, normalizeAwakeHour(sleepHabit.awakeHour))
                t.set(Calendar.MINUTE, sleepHabit.awakeMinute)
                // Now 08:30 with awake 07:00: today's 07:00 has passed, so tomorrow 07:00 is
                // returned; a time equal to now also moves to tomorrow.
                if (t.timeInMillis <= this.timeInMillis) {
                    t.add(Calendar.DAY_OF_MONTH, 1)
                }
            }
        }.timeInMillis

    @JvmStatic
    fun getSleepScheduleTime(sleepHabit: SleepHabit): Long = Calendar.getInstance().run {
        val now = clone() as Calendar
        // Inside the sleep window the current moment itself is returned, otherwise the next sleep
        // start; e.g. habit 23:00–07:00 gives today 23:00 at 10:00, and now at 23:30.
        when {
            !isSleepTime(sleepHabit, this, false) -> {
                val nextSleep = (clone() as Calendar).apply {
                    set(Calendar.HOUR_OF_DAY, normalizeSleepHour(sleepHabit.sleepHour))
                    set(Calendar.MINUTE, sleepHabit.sleepMinute)
                }

                set(Calendar.HOUR_OF_DAY, sleepHabit.sleepHour)
                set(Calendar.MINUTE, sleepHabit.sleepMinute)

                when {
                    timeInMillis < now.timeInMillis -> nextSleep.apply { add(Calendar.DAY_OF_MONTH, 1) }

                    nextSleep.timeInMillis > now.timeInMillis -> nextSleep

                    else -> this
                }
            }

            else -> this
        }
    }.timeInMillis

    @JvmStatic
    fun isSleepTime(sleepHabit: SleepHabit, currentCalendar: Calendar, ignoreDateCheck: Boolean): Boolean {

        val sleepFrom = (currentCalendar.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, sleepHabit.sleepHour)
            set(Calendar.MINUTE, sleepHabit.sleepMinute)
        }

        val sleepTill = (currentCalendar.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, sleepHabit.awakeHour)
            set(Calendar.MINUTE, sleepHabit.awakeMinute)
        }

        return when {
            // An end before the start means the window crosses midnight, e.g. 23:00–07:00: 03:00
            // is before the end; 23:30 falls between 23:00 and tomorrow 07:00; 12:00 fails both.
            sleepTill.timeInMillis < sleepFrom.timeInMillis -> {
                if (currentCalendar.timeInMillis < sleepTill.timeInMillis) {
                    true
                } else {
                    sleepTill.add(Calendar.DAY_OF_MONTH, 1)
                    currentCalendar.timeInMillis >= sleepFrom.timeInMillis && currentCalendar.timeInMillis < sleepTill.timeInMillis
                }
            }

            else -> currentCalendar.timeInMillis >= sleepFrom.timeInMillis && currentCalendar.timeInMillis < sleepTill.timeInMillis
        }

    }

    /**
     * Unlike getAwakeScheduleTime, a time equal to now stays today; only an earlier time moves to
     * tomorrow.
     */
    fun SleepHabit.getNextAwakeTime(): Long = Calendar.getInstance()
        .let { t ->
            (t.clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, awakeHour)
                set(Calendar.MINUTE, awakeMinute)
                add(Calendar.HOUR_OF_DAY, 0)
                if (timeInMillis < t.timeInMillis) {
                    add(Calendar.DAY_OF_MONTH, 1)
                }
            }
        }.timeInMillis


    /**
     * A time later than now moves back a day, e.g. now 06:00 with sleep 23:00 gives yesterday
     * 23:00.
     */
    fun SleepHabit.getLastSleepTime(): Long = Calendar.getInstance()
        .let { t ->
            (t.clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, sleepHour)
                set(Calendar.MINUTE, sleepMinute)
                add(Calendar.HOUR_OF_DAY, 0)
                if (timeInMillis > t.timeInMillis) {
                    add(Calendar.DAY_OF_MONTH, -1)
                }
            }
        }.timeInMillis
}
