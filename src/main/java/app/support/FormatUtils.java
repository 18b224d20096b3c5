/*
 * Formats values for display: short counts, Mapbox static map image URLs, calendar tests on dates,
 * and relative-time and time-left text. The date tests compare fields of two Calendar instances in
 * the default time zone and locale. The relative-text methods compute a gap in seconds, pick a
 * unit by thresholds and round up. Their plural strings are looked up by resource name through
 * ViewUtils.getQuantityString. Every method is static and keeps no state.
 */
package app.support;

import android.content.Context;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import com.talberex.R;

public final class FormatUtils {
    public static final FormatUtils INSTANCE = new FormatUtils();

    private FormatUtils() {
    }

    /**
     * Mask bits 16, 32, 64 and 128 mark zoom, bearing, pitch and addMarker as not given. Their
     * defaults are 12.0, 0, 0 and true, so mask 240 uses all four defaults.
     */
    public static String buildStaticMapUrl$default(FormatUtils formatUtils, Double latitude, Double longitude, int width, int height, Double zoom, int bearing, int pitch, boolean addMarker, int mask, Object obj) {
        return formatUtils.buildStaticMapUrl(latitude, longitude, width, height, (mask & 16) != 0 ? Double.valueOf(12.0d) : zoom, (mask & 32) != 0 ? 0 : bearing, (mask & 64) != 0 ? 0 : pitch, (mask & 128) != 0 ? true : addMarker);
    }

    // abbreviates large counts with a K or M suffix and one decimal
    public static String formatCount(int count) {
        String result;
        // The decimal digit is cut, not rounded. 999 gives "999", 1050 gives "1K" because 50 <
        // 100, 1999 gives "1.9K", and 2340000 gives "2.3M". Negative counts fall through to plain
        // digits.
        if (count >= 1000) {
            if (count < 1000000) {
                int intPart = count / 1000;
                int decimalPart = count % 1000;
                StringBuilder resultBuilder = new StringBuilder(String.valueOf(intPart));
                if (decimalPart >= 100) {
                    resultBuilder.append("." + (decimalPart / 100));
                }
                resultBuilder.append("K");
                result = resultBuilder.toString();
            } else {
                int intPart2 = count / 1000000;
                int decimalPart2 = count % 1000000;
                StringBuilder resultBuilder2 = new StringBuilder(String.valueOf(intPart2));
                if (decimalPart2 >= 100000) {
                    resultBuilder2.append("." + (decimalPart2 / 100000));
                }
                resultBuilder2.append("M");
                result = resultBuilder2.toString();
            }
            return result;
        }
        return String.valueOf(count);
    }

    public static String buildStaticMapUrl(Double latitude, Double longitude, int width, int height, Double zoom, int bearing, int pitch, boolean addMarker) {
        String markerStr;
        if (latitude == null || longitude == null) {
            return null;
        }
        if (addMarker) {
            // The marker is a URL-encoded icon placed at the same point as the map position.
            markerStr = "url-https%3A%2F%2Fassets.photoapp.example%2Fimg%2Ficn-flagpin-map.png(" + longitude + "," + latitude + ")/";
        } else {
            markerStr = "";
        }
        String position = longitude + "," + latitude + "," + zoom + "," + bearing + "," + pitch + "/";
        String size = width + "x" + height + "@2x";
        return System.getProperty("talberex.mapboxApiUrl", "https://api.mapbox.com/") + "styles/v1/photoapp/MAPBOX_STYLE_ID/static/" + markerStr + position + size + "?access_token=YOUR_MAPBOX_ACCESS_TOKEN";
    }

    // bearing, pitch and marker left at their defaults (as buildStaticMapUrl$default)
    public static String buildStaticMapUrl(Double latitude, Double longitude, int width, int height, Double zoom) {
        return buildStaticMapUrl(latitude, longitude, width, height, zoom, 0, 0, true);
    }

    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar field 6 is DAY_OF_YEAR and field 1 is YEAR, so the date must fall on the same
        // day of the same year.
        return now.get(6) == calendar.get(6) && now.get(1) == calendar.get(1);
    }

    public static boolean isThisWeek(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Field 3 is WEEK_OF_YEAR, whose numbering follows the default locale's first day of week.
        return now.get(3) == calendar.get(3) && now.get(1) == calendar.get(1);
    }

    public static boolean isThisMonth(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Field 2 is MONTH, which is zero-based.
        return now.get(2) == calendar.get(2) && now.get(1) == calendar.get(1);
    }

    public static boolean isPreviousMonth(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Counting months as year*12 + month lets January follow December. January of year Y gives
        // Y*12, and December of Y-1 gives Y*12-1, which is one less.
        return (now.get(1) * 12 + now.get(2)) == (calendar.get(1) * 12 + calendar.get(2)) + 1;
    }

    public static boolean isThisYear(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return now.get(1) == calendar.get(1);
    }

    public static boolean isPreviousYear(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return now.get(1) == calendar.get(1) + 1;
    }

    public static String formatRelativeTime(Context context, Date date, boolean shortForm) {
        double now = (double) new Date().getTime();
        double past = (double) date.getTime();
        // date must be non-null. A date in the future gives a negative gap, which falls under 60
        // and is shown as "now" (or "1m" in short form).
        float relativeTime = (float) ((now / 1000) - (past / 1000));
        String formatted;
        if (relativeTime < 60) {
            if (shortForm) {
                formatted = "1m";
            } else {
                String string = context.getString(R.string.date_formatter_now);
                formatted = string;
            }
            return formatted;
        }
        if (relativeTime < 3600) {
            // Rounding up means 61 s gives 2 minutes and 3599 s gives 60 minutes.
            long minutes = (long) Math.ceil(relativeTime / 60);
            if (shortForm) {
                formatted = minutes + "m";
            } else {
                formatted = ViewUtils.getQuantityString(context, "date_formatter_minutes_ago", (int) minutes);
            }
            return formatted;
        }
        if (relativeTime < 86400) {
            // 3600 s gives exactly 1 hour, and 3601 s gives 2 hours.
            long hours = (long) Math.ceil(relativeTime / 3600);
            if (shortForm) {
                formatted = hours + "h";
            } else {
                formatted = ViewUtils.getQuantityString(context, "date_formatter_hours_ago", (int) hours);
            }
            return formatted;
        }
        // 90000 s gives ceil(1.04) = 2 days. The short form fills the day count into a format
        // string resource.
        long days = (long) Math.ceil(relativeTime / 86400);
        if (shortForm) {
            String string2 = context.getString(R.string.date_formatter_days_ago_short);
            formatted = String.format(string2, Arrays.copyOf(new Object[]{Long.valueOf(days)}, 1));
        } else {
            formatted = ViewUtils.getQuantityString(context, "date_formatter_days_ago", (int) days);
        }
        return formatted;
    }

    public static String formatContestTimeLeft(Context context, Date date) {
        if (date == null) {
            return "";
        }
        String formatted;
        Date now = new Date();
        double endTime = ((double) date.getTime()) / 1000;
        // Seconds left until date. Any value under 60, including a date already past, shows the
        // finished label.
        float shortTime = (float) (endTime - (((double) now.getTime()) / 1000));
        if (shortTime < 60) {
            String string = context.getString(R.string.contest_label_finished);
            formatted = string;
        } else if (shortTime < 3600) {
            formatted = ViewUtils.getQuantityString(context, "contest_minutes_left", (int) ((long) Math.ceil(shortTime / 60)));
        } else if (shortTime < 86400) {
            formatted = ViewUtils.getQuantityString(context, "contest_hours_left", (int) ((long) Math.ceil(shortTime / 3600)));
        } else if (shortTime < 2592000) {
            formatted = ViewUtils.getQuantityString(context, "contest_days_left", (int) ((long) Math.ceil(shortTime / 86400)));
        } else {
            // A month is taken as 30 days, that is 2592000 s. For example, 100000 s left falls in
            // the days branch and gives ceil(1.157) = 2 days.
            formatted = ViewUtils.getQuantityString(context, "contest_months_left", (int) ((long) Math.ceil(shortTime / 2592000)));
        }
        return formatted;
    }

}
