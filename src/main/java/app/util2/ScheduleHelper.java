package app.util2;

import android.content.Context;
import android.os.Build;

import ca.c_2;

public class ScheduleHelper {
  public static void schedule(Context c, int schedule) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        c_2.d(c);
      } else if (schedule > 0) {
        c_2.a(c, schedule);
      } else {
        c_2.d(c);
      }
      PreferenceStore.Companion.saveScheduleInterval(schedule);
    } catch (Exception ex) {
    }
  }
}
