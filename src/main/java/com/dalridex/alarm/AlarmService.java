/*
 * Schedules one wakeup broadcast to AlarmReceiver after a delay chosen by hour of day, on the
 * elapsed-realtime clock so wall-clock changes don't move it. stopAlarm cancels the PendingIntent
 * that startAlarm stored, so it acts only after a start on the same instance.
 */
package com.dalridex.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmService {

    public Context context;
    private PendingIntent mAlarmSender;
    private AlarmManager am;

    public AlarmService(Context context) {
        this.context = context;
    }


    public void startAlarm() {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 10);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(context.getPackageName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The same request code and intent reuse one PendingIntent, so calling startAlarm
            // again replaces the earlier alarm.
            mAlarmSender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            mAlarmSender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        }

        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The hour is read ten seconds ahead, so 09:59:55 already counts as 10 and gets 24 hours.
        int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);

        // Delay in hours depends on the current hour of the day
        int hour;
        // At 08:00 the 34 hours end near 18:00 next day; at 21:00 the 14 hours end near 11:00.
        if (hour_of_day < 10) {
            hour = 34;
        } else if (hour_of_day < 20) {
            hour = 24;
        } else {
            hour = 14;
        }

        long firstTime = SystemClock.elapsedRealtime();
        // At most 34 × 3,600,000 = 122,400,000 ms, which fits in an int.
        firstTime += hour * 60 * 60 * 1000;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, mAlarmSender);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, mAlarmSender);
        }

    }

    void stopAlarm() {
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mAlarmSender != null && am != null) {
            am.cancel(mAlarmSender);
        }
        mAlarmSender = null;
        am = null;
    }
}
