/*
 * Shows the count as a launcher badge via ShortcutBadger, or clears it on Android O and later or
 * when the count is not positive. It then saves the count; any exception is swallowed.
 */
package app.util2;

import android.content.Context;
import android.os.Build;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ScheduleHelper {
  public static void schedule(Context c, int schedule) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ShortcutBadger.removeCount(c);
      } else if (schedule > 0) {
        ShortcutBadger.applyCount(c, schedule);
      } else {
        ShortcutBadger.removeCount(c);
      }
      PreferenceStore.Companion.saveBadgeUnreadCount(schedule);
    } catch (Exception ex) {
    }
  }
}
