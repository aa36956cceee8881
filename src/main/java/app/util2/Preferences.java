/*
 * Reads and writes app settings as strings through AppUtils.getPref and AppUtils.savePref,
 * converting them to numbers, booleans, URIs, or Gson JSON lists and maps. When a key is missing
 * or fails to parse, most readers fall back to 0, false, null or an empty list instead of
 * throwing. Some keys end in the current member id from AppUtils.getCertificateItem, so balance
 * and arrival-notification data is kept per member. Time-stamped values (the pid wrapper and the
 * mini products) are not deleted when they age; they are filtered on read against a window around
 * the current time.
 */
package app.util2;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import response.ApiResponse;
import com.google.gson.reflect.TypeToken;
import tw.com.zalrirex.shopping.api.model.MagazineItemChange;
import tw.com.zalrirex.shopping.api.model.MiniProduct;

public class Preferences {

    /**
     * True only when response.time parses and lies between addToCurrentDate(unit, amount) and
     * addToCurrentDate(unit, -amount), so amount must be zero or negative. getPid passes -1440
     * minutes, which gives a window of 24 hours either side of now. A null response or an
     * unparseable date gives false.
     */
    private static boolean isWithinWindow(ApiResponse response, int unit, int amount) {
        if (response == null) return false;
        try {
            Date logTime = AppUtils.getSlashDateTimeFormat().parse(response.time);
            if (logTime.compareTo(AppUtils.addToCurrentDate(unit, amount)) >= 0 && logTime.compareTo(AppUtils.addToCurrentDate(unit, -amount)) <= 0)
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Any exception from clearing is swallowed, so removing a missing key fails silently.
     */
    public static void removePref(String key) {
        try {
            AppUtils.clearPrefs(key);
        } catch (Exception e) {
        }
    }

    /**
     * 移除 PID
     */
    public static void removeLegacyPid() {
        // This is the same key that setPid writes and getPid reads.
        removePref("PRF_V1_0_PID");
    }

    public static double getAspectRatio() {
        // setAspectRatio stores this as the String.valueOf text of a double. A missing, empty or
        // non-numeric value reads as 0.0.
        String pref = AppUtils.getPref("PRF_ASPECT_RATIO");
        if (pref != null && !pref.isEmpty()) {
            try {
                return Double.valueOf(pref);
            } catch (Exception e) {
                return 0.0;
            }
        } else {
            return 0.0;
        }
    }

    public static int getBalanceId() {
        // The key ends in the current member id, so each member has their own balance id.
        // setBalanceId builds the same key.
        String prefName = "PRF_V1_BALANCE_ID_" + AppUtils.getCertificateItem().memberId;
        String pref = AppUtils.getPref(prefName);
        if (pref != null && !pref.isEmpty()) {
            try {
                return Integer.parseInt(pref);
            } catch (Exception ignored) {

            }
        }
        // Zero stands for "no balance id", and setBalanceId never stores it.
        return 0;
    }

    public static Boolean getBoolean(String prefName) {
        String pref = AppUtils.getPref(prefName);
        if (pref != null && !pref.isEmpty()) {
            // Boolean.valueOf gives true only for the text "true", in any letter case. Any other
            // stored text reads as false.
            return Boolean.valueOf(pref);
        } else {
            return false;
        }
    }

    public static Uri getUri(String prefName) {
        String pref = AppUtils.getPref(prefName);
        if (pref != null && !pref.isEmpty()) {
            // A missing or empty value gives null, not an empty Uri, so callers must check for
            // null.
            return Uri.parse(pref);
        } else {
            return null;
        }
    }

    /**
     * 讀取Focus使用
     */
    public static String getFocusDate() {
        String pref = AppUtils.getPref("PRF_FOCUS_DATE");
        if (pref != null && !pref.isEmpty()) {
            return pref;
        }
        // Missing and empty values both come back as null.
        return null;
    }

    public static ArrayList<MagazineItemChange> getMagazineChangeNos() {
        try {
            Gson gson = new Gson();
            // Gson returns null when the pref is absent, and the catch turns malformed JSON into
            // null too. Callers such as saveMagazineChange must therefore treat null as an empty
            // list.
            return gson.fromJson(AppUtils.getPref("PRF_MAGAZINE_CHANGE_NOS"), new TypeToken<ArrayList<MagazineItemChange>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static ArrayList<MiniProduct> getMiniProducts() {
        Gson gson = new Gson();
        try {
            // A product is kept only when its date parses and lies within 720 minutes (12 hours)
            // either side of now; the stored JSON is not rewritten. With now at 12:00, a product
            // dated 02:00 the same day (10 hours back) is kept. One dated 23:00 the day before (13
            // hours back) is dropped.
            ArrayList<MiniProduct> storedProducts = gson.fromJson(AppUtils.getPref("PRF_MINI_PRODUCT"), new TypeToken<ArrayList<MiniProduct>>() {
            }.getType());
            if (storedProducts != null) {
                ArrayList<MiniProduct> validProducts = new ArrayList<>();
                for (MiniProduct product : storedProducts) {
                    boolean inRange = true;
                    // 日期無法解析時不保留
                    boolean isValid = false;
                    try {
                        Date logTime = AppUtils.getSlashDateTimeFormat().parse(product.date);
                        if (logTime.compareTo(AppUtils.addToCurrentDate(Calendar.MINUTE, -720)) < 0 || logTime.compareTo(AppUtils.addToCurrentDate(Calendar.MINUTE, 720)) > 0)
                            inRange = false;
                        isValid = inRange;
                    } catch (Exception e) {

                    }
                    if (isValid) validProducts.add(product);
                }
                // A null list from a missing pref falls through to the empty list at the end.
                // Malformed JSON reaches the same result through the catch.
                return validProducts;
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    public static int getNeedUpdateVersion() {
        // setNeedUpdateVersion writes this as decimal text, and 0 means nothing is stored.
        String pref = AppUtils.getPref("PRF_NEED_UPDATE_VERSION");
        if (pref != null && !pref.isEmpty()) {
            return Integer.parseInt(pref);
        } else {
            return 0;
        }
    }

    public static String getPid() {
        Gson gson = new Gson();
        try {
            // The pid is stored inside an ApiResponse wrapper so its time can be checked.
            // isWithinWindow with -1440 minutes accepts it only within 24 hours of now. Otherwise,
            // or when nothing is stored, the method returns null.
            ApiResponse<String> pidResponse = gson.fromJson(AppUtils.getPref("PRF_V1_0_PID"), new TypeToken<ApiResponse<String>>() {
            }.getType());
            if (isWithinWindow(pidResponse, Calendar.MINUTE, -1440))
                return pidResponse.data;
        } catch (Exception e) {

        }
        return null;
    }

    public static ArrayList<String> getShareTypes() {
        ArrayList<String> shareTypes = new ArrayList<>();
        Gson gson = new Gson();
        // Gson's result replaces the empty list created above and is null when the pref is
        // missing. The next line restores an empty list, so callers never receive null.
        shareTypes = gson.fromJson(AppUtils.getPref("PRF_SHARE_TYPE"), new TypeToken<ArrayList<String>>() {
        }.getType());
        if (shareTypes == null || shareTypes.size() <= 0) shareTypes = new ArrayList<>();
        return shareTypes;
    }

    public static boolean hasUnreadArrival() {
        // This reads the same member-keyed map that updateArrivalNotifications and
        // markAllArrivalsRead maintain, mapping each notification key to an unread flag.
        String prefName = "PRF_V1_UNREAD_ARRIVAL_NOTIFICATION_" + AppUtils.getCertificateItem().memberId;
        String pref = AppUtils.getPref(prefName);
        if (pref != null && !pref.isEmpty()) {
            try {
                Gson gson = new Gson();
                HashMap<String, Boolean> notifications = gson.fromJson(AppUtils.getPref(prefName), new TypeToken<HashMap<String, Boolean>>() {
                }.getType());
                for (Map.Entry<String, Boolean> entry : notifications.entrySet()) {
                    // Returns true as soon as any entry is flagged true. An empty map, or one
                    // holding only false values, gives false.
                    if (entry.getValue()) return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    public static void setAspectRatio(double ratio) {
        AppUtils.savePref("PRF_ASPECT_RATIO", String.valueOf(ratio));
    }

    public static void setBalanceId(int id) {
        // Zero is skipped because getBalanceId already returns 0 for "no id", so storing it would
        // add nothing.
        if (id == 0) return;
        String prefName = "PRF_V1_BALANCE_ID_" + AppUtils.getCertificateItem().memberId;
        AppUtils.savePref(prefName, String.valueOf(id));
    }

    public static void setBoolean(String key, boolean value) {
        // This stores "true" or "false", which getBoolean reads back.
        AppUtils.savePref(key, value + "");
    }

    public static void setString(String key, String value) {
        // Java string concatenation turns a null value into the text "null", so null is stored as
        // that word instead of clearing the key.
        AppUtils.savePref(key, value + "");
    }

    public static void setFocusDate(String date) {
        AppUtils.savePref("PRF_FOCUS_DATE", date);
    }

    public static void setMiniProducts(ArrayList<MiniProduct> products) {
        // A null list is ignored and leaves the earlier stored products in place.
        if (products != null) {
            Gson gson = new Gson();
            AppUtils.savePref("PRF_MINI_PRODUCT", gson.toJson(products));
        }
    }

    public static void setNeedUpdateVersion(int version) {
        AppUtils.savePref("PRF_NEED_UPDATE_VERSION", version + "");
    }

    public static void setPid(String pid) {
        if (pid != null && !pid.isEmpty()) {
            // The pid is wrapped in ApiResponse so that getPid can read a time alongside the data.
            // A null or empty pid leaves any stored pid unchanged.
            ApiResponse<String> pidResponse = new ApiResponse<>(pid);
            Gson gson = new Gson();
            AppUtils.savePref("PRF_V1_0_PID", gson.toJson(pidResponse));
        }
    }

    public static void markAllArrivalsRead() {
        String prefName = "PRF_V1_UNREAD_ARRIVAL_NOTIFICATION_" + AppUtils.getCertificateItem().memberId;
        String pref = AppUtils.getPref(prefName);
        if (pref != null && !pref.isEmpty()) {
            try {
                Gson gson = new Gson();
                HashMap<String, Boolean> notifications = gson.fromJson(AppUtils.getPref(prefName), new TypeToken<HashMap<String, Boolean>>() {
                }.getType());
                for (Map.Entry<String, Boolean> entry : notifications.entrySet()) {
                    // Keys are kept with false rather than removed. This stops
                    // updateArrivalNotifications, which adds only keys it does not already hold,
                    // from marking them unread again.
                    entry.setValue(false);
                }
                AppUtils.savePref(prefName, gson.toJson(notifications));
            } catch (Exception e) {

            }
        }
    }

    public static void setShareTypes(ArrayList<String> types) {
        // A null list is saved as an empty JSON array, so getShareTypes returns an empty list.
        ArrayList<String> shareTypes = (types == null) ? new ArrayList<>() : types;
        Gson gson = new Gson();
        AppUtils.savePref("PRF_SHARE_TYPE", gson.toJson(shareTypes));
    }

    /**
     * Merges the latest notification flags into the stored unread map. A key is added only when it
     * is true now and not yet stored, so an existing entry keeps its stored value even if the
     * current one differs. Stored keys missing from currentNotifications are then dropped. For
     * example, stored {a:false, b:true} and current {a:true, c:true, d:false} give {a:false,
     * c:true}.
     */
    public static void updateArrivalNotifications(HashMap<String, Boolean> currentNotifications) {
        String prefName = "PRF_V1_UNREAD_ARRIVAL_NOTIFICATION_" + AppUtils.getCertificateItem().memberId;
        String pref = AppUtils.getPref(prefName);
        HashMap<String, Boolean> unreadNotifications = new HashMap<>();
        if (pref != null && !pref.isEmpty()) {
            Gson gson = new Gson();
            // When the pref is empty, the new empty HashMap above is used instead.
            unreadNotifications = gson.fromJson(AppUtils.getPref(prefName), new TypeToken<HashMap<String, Boolean>>() {
            }.getType());
        }
        for (Map.Entry<String, Boolean> current : currentNotifications.entrySet()) {
            if (current.getValue() && !unreadNotifications.containsKey(current.getKey()))
                unreadNotifications.put(current.getKey(), current.getValue());
        }
        // Keys are copied into a list first so entries can be removed without changing the map
        // while its entry set is being iterated.
        ArrayList<String> allKeys = new ArrayList<>();
        for (Map.Entry<String, Boolean> unread : unreadNotifications.entrySet()) {
            allKeys.add(unread.getKey());
        }
        for (int i = 0; i < allKeys.size(); i += 1) {
            String key = allKeys.get(i);
            if (!currentNotifications.containsKey(key))
                unreadNotifications.remove(allKeys.get(i));
        }
        Gson gson = new Gson();
        AppUtils.savePref(prefName, gson.toJson(unreadNotifications));
    }

    /**
     * Keeps the newest lastChangeTime for each magazine number, and ignores a change that has no
     * number. If a stored entry has the same number, its time is raised only when the new time is
     * later; otherwise the change is appended. The list is rewritten only when something changed.
     * With stored {n1, 5}, the change {n1, 3} writes nothing, while {n1, 9} stores 9.
     */
    public static void saveMagazineChange(MagazineItemChange change) {
        if (change == null || change.number == null || change.number.isEmpty()) return;
        ArrayList<MagazineItemChange> storedChanges = getMagazineChangeNos();
        // A null from getMagazineChangeNos, including unparseable JSON, is handled like an empty
        // list, so the pref is overwritten with just this change.
        if (storedChanges == null || storedChanges.isEmpty()) {
            ArrayList<MagazineItemChange> changes = new ArrayList<>();
            changes.add(change);
            ArrayList<MagazineItemChange> changesToSave = new ArrayList<>(changes);
            Gson gson = new Gson();
            AppUtils.savePref("PRF_MAGAZINE_CHANGE_NOS", gson.toJson(changesToSave));
        } else {
            boolean hasItem = false;
            boolean valueUpdated = false;
            for (int i = 0; i < storedChanges.size(); i += 1) {
                MagazineItemChange storedChange = storedChanges.get(i);
                // Every stored entry with this number is compared, not only the first one.
                if (storedChange.number.equals(change.number)) {
                    if (storedChange.lastChangeTime < change.lastChangeTime) {
                        storedChange.lastChangeTime = change.lastChangeTime;
                        hasItem = true;
                        valueUpdated = true;
                    } else {
                        hasItem = true;
                    }
                }
            }
            if (!hasItem) {
                storedChanges.add(change);
                valueUpdated = true;
            }
            if (valueUpdated) {
                ArrayList<MagazineItemChange> changesToSave = new ArrayList<>(storedChanges);
                Gson gson = new Gson();
                AppUtils.savePref("PRF_MAGAZINE_CHANGE_NOS", gson.toJson(changesToSave));
            }
        }
    }
}
