/*
 * Parses and formats dates with the dash, slash and underscore SimpleDateFormat patterns supplied
 * by AppUtils. The parsers swallow ParseException and return null for unreadable input, so callers
 * must check the result.
 */
package app.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

  public static Date parseDateTime(String source) {
    Date date = null;
    try {
      date = AppUtils.getDashDateTimeFormat()
          .parse(source);
    } catch (ParseException ex) {

    }

    return date;
  }

  /**
   * Uses the slash date-time pattern, the one nowDate and formatGmt emit, so their output can be
   * parsed back here.
   */
  public static Date parseDate(String source) {
    Date date = null;
    try {
      date = AppUtils.getSlashDateTimeFormat().parse(source);
    } catch (ParseException ex) {
    }

    return date;
  }

  /**
   * The caller supplies the pattern; the AppUtils formats are not involved.
   */
  public static String formatNow(SimpleDateFormat format) {
    return format.format(new Date());
  }

  public static String format(Date date, SimpleDateFormat format) {
    return format.format(date);
  }

  public static String formatDateTime(Date date) {
    return AppUtils.getDashDateTimeFormat()
        .format(date);
  }

  public static String nowDateTime() {
    return AppUtils.getDashDateTimeFormat()
        .format(new Date());
  }

  public static String nowDate() {
    return AppUtils.getSlashDateTimeFormat()
        .format(new Date());
  }

  /**
   * The zone is set to GMT on the format AppUtils returns before formatting, so the text shows GMT
   * wall-clock time; that text then goes back through parseDate.
   */
  public static Date nowGmt() {
    SimpleDateFormat sdf = AppUtils.getSlashDateTimeFormat();
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

    return parseDate(sdf.format(new Date()));
  }

  public static String formatGmt(Date date) {
    SimpleDateFormat sdf = AppUtils.getSlashDateTimeFormat();
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    return sdf.format(date);
  }

  public static String nowFormatted() {
    return AppUtils.getUnderscoreDateTimeFormat()
        .format(new Date());
  }
}
