package sleep;

import services.sleep.SleepHabit;

/** Body of the update sleep habit call: the habit under "sleepHabit". */
public class SleepHabitRequest {
    private SleepHabit sleepHabit;

    public SleepHabitRequest() {
    }

    public SleepHabitRequest(SleepHabit sleepHabit) {
        this.sleepHabit = sleepHabit;
    }

    public SleepHabit getSleepHabit() {
        return sleepHabit;
    }

    public void setSleepHabit(SleepHabit sleepHabit) {
        this.sleepHabit = sleepHabit;
    }
}
