/*
 * Schedules or cancels a single wake-up alarm that later delivers a reminder message to
 * CheckLoginPushReceiver. The next slot is chosen from the current local time: 12:00 today, 18:00
 * today, or 12:00 tomorrow, each fired two seconds late. Scheduling and cancelling build the same
 * PendingIntent, which is what lets the cancel branch find the alarm set earlier.
 */
package com.elnorix.pushBroadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BroadcastScheduler {
  /**
   * Passing true replaces any pending alarm with one for the next slot; false removes it.
   */
  public static void startBroadcast(boolean isAlarmChecked, Context context) {
    String time = new SimpleDateFormat("HHmm").format(new Date(System.currentTimeMillis()));
    String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));

    // Turns "HHmm" into a plain number for range checks, e.g. "0930" becomes 930 and "1745"
    // becomes 1745.
    int timeInEightFormat = Integer.valueOf(time);

    int dayInEightFormat = Integer.valueOf(day);

    // Stays 0 if parsing fails, which would put the alarm at the epoch and make it fire
    // immediately.
    long millisecond = 0;
    String text = null;
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    // Exactly 12:00 still counts as morning, so at 1200 the alarm targets 12:00:00 today.
    if (timeInEightFormat <= 1200) {
      try {

        millisecond = format.parse(dayInEightFormat + " " + "12:00:00").getTime();

      } catch (ParseException e) {
        e.printStackTrace();
      }
      text = "你冷落我了...其实我要的并不多...只愿你不忙时能想起我...";

    } else if (timeInEightFormat < 1800) {
      // Always true once the outer branch is reached, since values up to 1200 went to the first
      // branch.
      if (timeInEightFormat > 1200 && timeInEightFormat < 1800) {
        try {

          millisecond = format.parse(dayInEightFormat + " " + "18:00:00").getTime();
        } catch (ParseException e) {
          e.printStackTrace();
        }

        text = "主人别不理我...我孤单时，希望你能多陪陪我..";
      }
    } else {
      try {
        // Adds one to the yyyyMMdd number; on a month's last day this gives a day past the month's
        // end, which SimpleDateFormat's default lenient parsing rolls into the next month.
        dayInEightFormat++;
        millisecond = format.parse("" + dayInEightFormat + " " + "12:00:00").getTime();

      } catch (ParseException e) {
        e.printStackTrace();
      }
      text = "你冷落我了...其实我要的并不多...只愿你不忙时能想起我...";

    }

    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    Intent intent = new Intent(context, CheckLoginPushReceiver.class);
    Bundle bundle = new Bundle();
    bundle.putString("pushMsg", text);
    intent.putExtras(bundle);
    PendingIntent pendingIntent = null;

    // Apps targeting M or later get an immutable PendingIntent; FLAG_UPDATE_CURRENT swaps in the
    // new message extra on the existing one.
    if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {

      pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    } else {
      pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    if (isAlarmChecked) {

      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(millisecond);
      // The two extra seconds put the alarm just after the slot boundary.
      calendar.add(Calendar.SECOND, 2);
      am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    } else {
      // Matches by intent and request code 0, not by extras, so this cancels the alarm set above
      // whatever message it carried.
      am.cancel(pendingIntent);
    }

  }

}
