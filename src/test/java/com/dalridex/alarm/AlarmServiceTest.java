/*
 * Robolectric tests of AlarmService, driven through the activity and the receiver: the delay
 * chosen by local hour, rescheduling after an alarm fires, and stopping.
 */
package com.dalridex.alarm;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.os.SystemClock;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    /**
     * Creating the activity here runs onCreate, so each test begins with one alarm already
     * scheduled.
     */
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    ShadowAlarmManager alarms = Shadows.shadowOf(activity.getSystemService(AlarmManager.class));

    @Test
    public void startFollowsHourRule() {
        // Epoch milliseconds divided by 3600000, modulo 24, give the UTC hour of day.
        long utcHour = (System.currentTimeMillis() + 10000) / 3600000 % 24; // startAlarm adds 10 s
        for (int[] rule : new int[][] {{9, 34}, {10, 24}, {20, 14}}) {
            // The offset lies in -12..11 and makes the local hour equal rule[0]; for example, UTC
            // 22 and rule 9 give floorMod(-1, 24) - 12 = 11, and 22 + 11 = 33 ≡ 9.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(rule[0] - utcHour + 12, 24) - 12)));
            Robolectric.buildActivity(MainActivity.class).create();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // Each repeated creation must leave only one alarm scheduled.
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
            assertEquals(rule[1] * 3600000L, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
        }
    }

    @Test
    public void firedAlarmIsSetAgain() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Running the main looper delivers the broadcast to AlarmReceiver, which schedules the
        // alarm again.
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void stopCancelsOnlyOwnAlarm() {
        AlarmService service = new AlarmService(activity);
        service.stopAlarm();
        // A fresh instance's stop leaves the activity's alarm in place.
        assertEquals(1, alarms.getScheduledAlarms().size());
        service.startAlarm();
        service.stopAlarm();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
