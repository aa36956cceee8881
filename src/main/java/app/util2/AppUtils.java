/*
 * Static helpers for a shopping app's client-side state and everyday UI chores. Most persistent
 * state goes through savePref and getPref: each key lives in its own private SharedPreferences
 * file, values pass through AesCipher with a string-resource key, and structured data is stored as
 * Gson JSON. Readers must therefore treat an unset key as "" and a null Gson result as "nothing
 * stored". Login, logout, favorites, cart sync, chat messages, search history and the blacklist
 * all read, modify and write these entries with no locking. Other helpers format dates, prices and
 * store names, preload images through Glide, size and crop bitmaps, and build profile-image paths.
 */
package app.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import callback.ApiCallback;
import cart.CartApi;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import app.dialog.FirstTimeGuideDialog;
import app.network.ApiClientProvider;
import logging.Logger;
import okhttp3.ResponseBody;
import push.UnregisterRequest;
import state.CartState;
import config.DisplayConfig;
import state.MessageStore;
import state.ScreenInfo;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.AddCartDto;
import tw.com.zalrirex.shopping.api.model.Address;
import tw.com.zalrirex.shopping.api.model.CertificateItem;
import tw.com.zalrirex.shopping.api.model.ChatMessage;
import tw.com.zalrirex.shopping.api.model.ImagePath;
import tw.com.zalrirex.shopping.api.model.LoginDataStore;
import tw.com.zalrirex.shopping.api.model.LoginDto;
import tw.com.zalrirex.shopping.api.model.MessageCenterIndexItemDto;
import tw.com.zalrirex.shopping.api.model.PhoneCompare;
import tw.com.zalrirex.shopping.api.model.ShoppingProduct;
import tw.com.zalrirex.shopping.api.model.StoreTypeCityInfo;
import tw.com.zalrirex.shopping.api.model.StoreTypeInfo;
import tw.com.zalrirex.shopping.api.model.SyncCartViewModel;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.AddressType;
import tw.com.zalrirex.shopping.enum_package.ConsigneeScope;
import tw.com.zalrirex.shopping.enum_package.FeatureFlag;
import tw.com.zalrirex.shopping.enum_package.Language;
import tw.com.zalrirex.shopping.enum_package.MessageCategory;
import tw.com.zalrirex.shopping.enum_package.PaymentType;

/**
 * Holds no instance state; every member is static, and HEX_DIGITS is the only field.
 */
public class AppUtils {

    /**
     * Gson returns null for the empty string that getPref yields when nothing was saved, so a
     * blank CertificateItem is returned instead of null.
     */
    public static CertificateItem getCertificateItem() {
        CertificateItem certificateItem = new Gson().fromJson(getPref("PRF_V1_3_CERTIFICATE_ITEM"),
                CertificateItem.class);
        if(certificateItem == null)
            certificateItem = new CertificateItem();
        return certificateItem;
    }

    /**
     * Merges the incoming item into the stored one rather than replacing it. Tokens, memberId,
     * isManager and type always overwrite, while notificationId and headImgUrl keep their stored
     * values when the incoming ones are null or empty. A blacklisted item also appends its
     * memberId to the blacklist before the merged JSON is written back.
     */
    public static void saveCertificate(CertificateItem item) {
        Logger.log("zalrirex-HttpClient_cert", "memberId:" + item.memberId);
        CertificateItem certificateItem = new Gson().fromJson(getPref("PRF_V1_3_CERTIFICATE_ITEM"),
                CertificateItem.class);
        if(certificateItem == null)
            certificateItem = new CertificateItem();
        certificateItem.accessToken = item.accessToken;
        certificateItem.refreshToken = item.refreshToken;
        certificateItem.notificationId = item.notificationId == null || item.notificationId.equals("") ?
                certificateItem.notificationId : item.notificationId;
        certificateItem.headImgUrl = item.headImgUrl == null || item.headImgUrl.equals("") ?
                certificateItem.headImgUrl : item.headImgUrl;
        certificateItem.memberId = item.memberId;
        certificateItem.isManager = item.isManager;
        certificateItem.type = item.type;
        if(item.isBlacklist)
            addToBlacklist(item.memberId);

        savePref("PRF_V1_3_CERTIFICATE_ITEM", new Gson().toJson(certificateItem));
    }

    /**
     * Uses the same read-merge-write as saveCertificate but touches only the tokens and memberId.
     * Every other stored field, including notificationId and headImgUrl, stays as it was.
     */
    public static void saveLoginInfo(int memberId, String accessToken, String refreshToken, boolean isBlacklist) {
        CertificateItem certificateItem = new Gson().fromJson(getPref("PRF_V1_3_CERTIFICATE_ITEM"),
                CertificateItem.class);
        if(certificateItem == null)
            certificateItem = new CertificateItem();
        certificateItem.accessToken = accessToken;
        certificateItem.refreshToken = refreshToken;
        certificateItem.memberId = memberId;
        if(isBlacklist)
            addToBlacklist(memberId);

        savePref("PRF_V1_3_CERTIFICATE_ITEM", new Gson().toJson(certificateItem));
    }

    /**
     * Any parse or decryption failure yields an empty MessageStore, so callers never receive null.
     */
    public static MessageStore getMessageCache() {
        try {
            MessageStore st = new Gson().fromJson(getPref("PRF_V1_MESSAGE"),
                    MessageStore.class);
            return st == null ? new MessageStore() : st;
        } catch (Exception ex) {

        }
        return new MessageStore();
    }

    /**
     * Writes back only when a stored store holds at least one message; an absent entry stays
     * absent.
     */
    public static void clearMessages() {
        Gson gson = new Gson();
        MessageStore st = gson.fromJson(getPref("PRF_V1_MESSAGE"),
                MessageStore.class);
        if (st != null && st.messages.size() > 0) {
            st.messages.clear();
            savePref("PRF_V1_MESSAGE", gson.toJson(st));
        }
    }

    /**
     * Appends to the cached store. Messages with an empty identifierKey are always added; others
     * are added only when the store does not already contain an equal one by ChatMessage.equals. A
     * null or empty list writes nothing, and any exception drops the whole batch silently.
     */
    public static void saveMessages(ArrayList<ChatMessage> messages) {
        try {
            if (messages != null && messages.size() > 0) {
                Gson gson = new Gson();
                MessageStore st = gson.fromJson(getPref("PRF_V1_MESSAGE"),
                        MessageStore.class);
                if (st == null)
                    st = new MessageStore();

                for (int i = 0; i < messages.size(); i++) {
                    ChatMessage dto = messages.get(i);
                    if (TextUtils.isEmpty(dto.identifierKey) || !st.messages.contains(dto))
                        st.messages.add(dto);
                }

                savePref("PRF_V1_MESSAGE", gson.toJson(st));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Wraps one message in a list so it goes through the same de-duplication as saveMessages.
     */
    public static void saveMessage(ChatMessage dto) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        messages.add(dto);

        saveMessages(messages);
    }

    /**
     * savePref stores an empty string for null, so getCertificateItem afterwards returns a blank
     * item.
     */
    public static void clearCertificate() {
        savePref("PRF_V1_3_CERTIFICATE_ITEM", null);
    }

    /**
     * The key names a preferences file. Because savePref writes each key into a file of the same
     * name, clearing that file removes the key's value. commit writes synchronously on the calling
     * thread.
     */
    public static void clearPrefs(String key) {

        ZalrirexApplication.getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Order matters. The login flag is set first, then the server cart and favorites are merged
     * into local state, then the certificate is saved from data, which is passed as a
     * CertificateItem. After that, push registration starts and the login type is remembered.
     * Finally the remembered phone or email that this login type did not use is cleared: both for
     * FaceBook, phone for Email, email for Phone.
     */
    public static void onLoginSuccess(LoginDto data) {
        setLoggedIn(true);
        DisplayConfig.isLoggedIn = true;
        // data.syncCarts must be non-null, because syncCart calls size() on it without a check.
        AppUtils.syncCart(data.syncCarts);
        addFavoriteIds(data.favoriteIds);

        saveCertificate(data);
        Preferences.setBoolean("PRF_V1_IS_MANAGER", data.isManager);
        PushRegistration.initialize();
        PreferenceStore.Companion.saveLastLoginType(data.type.getValue());
        switch(data.type) {
            case FaceBook:
                PreferenceStore.Companion.saveLoginPhoneMemory("");
                PreferenceStore.Companion.saveLoginEmailMemory("");
                break;
            case Email:
                PreferenceStore.Companion.saveLoginPhoneMemory("");
                break;
            case Phone:
                PreferenceStore.Companion.saveLoginEmailMemory("");
                break;
            default:
                break;
        }
    }

    /**
     * Adds only server items whose productNo matches no local product sn; products already in the
     * local cart keep their local count. For example, local A with count 2 plus server items A×5
     * and B×1 leaves A at 2 and adds B with count 1 and its selected flag.
     */
    public static void syncCart(ArrayList<SyncCartViewModel> syncCarts) {
        if (syncCarts.size() > 0) {
            CartState cart = CartUtils.getCart();
            ArrayList<SyncCartViewModel> newItems = new ArrayList<>();
            for (int i = 0; i < syncCarts.size(); i++) {
                boolean exist = false;
                // The inner loop keeps scanning after a match; exist can only turn true, so the
                // outcome is unchanged.
                for (int j = 0; j < cart.products.size(); j++) {
                    if (syncCarts.get(i).productNo.equals(cart.products.get(j).sn))
                        exist = true;
                }

                if (!exist)
                    newItems.add(syncCarts.get(i));
            }

            for (int i = 0; i < newItems.size(); i++) {
                ShoppingProduct product = new ShoppingProduct();
                product.count = newItems.get(i).quantity;
                product.sn = newItems.get(i).productNo;
                product.isAddPriceBuy = false;
                product.selected = newItems.get(i).selected;
                CartUtils.addProduct(product, false);
            }
        }
    }

    /**
     * Starts the push unregister asynchronously, then clears local state at once without waiting
     * for it. The cleared state covers favorites, cart, login flag, certificate, two
     * notifications, member-related preference keys, the LoginManager session and DisplayConfig.
     * The registration flag is reset only inside the unregister success callback.
     */
    public static void logout() {
        PushRegistration.refreshToken(new ApiCallback<String>() {
            @Override
            public void onSuccess(String token) {
                new UnregisterRequest().unregister(token, new ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody data) {
                        Preferences.setBoolean("PRF_FCM_INSTANCE_ID_REGISTER", false);
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
            }

            @Override
            public void onError(String message) {
            }
        });

        AppUtils.clearFavorites();
        CartUtils.setCartItems(new ArrayList<ShoppingProduct>());
        setLoggedIn(false);
        clearCertificate();
        NotificationManager notificationManager =
                (NotificationManager) ZalrirexApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels notifications by the fixed ids 626 and 6261; cancelNotification cancels only
        // 6261.
        notificationManager.cancel(626);
        notificationManager.cancel(6261);
        PreferenceStore.Companion.removeKey("PRF_V1_3_MEMBER_INFO");
        PreferenceStore.Companion.removeKey("PRF_V1_3_APPLY_INVOICE");
        PreferenceStore.Companion.removeKey("PRF_V1_BULLETIN");
        Preferences.removePref("PRF_V1_IS_FB_LOGIN");
        Preferences.removePref("PRF_V1_PHONE_BINDING");
        Preferences.removePref("PRF_V1_IS_MANAGER");
        Preferences.removePref("PRF_MINI_PRODUCT");
        if (LoginManager.getInstance() != null)
            LoginManager.getInstance().logOut();

        DisplayConfig.clear();
    }

    /**
     * A null or empty value is written as "" without encryption, and getPref returns it unchanged.
     * Any other value is stored as AesCipher.encryptToBase64 output. On failure the error is only
     * logged and putString is never reached, so the previous value stays in place.
     */
    public static void savePref(String key, String value) {
        try {
            String encryptedValue = value == null || value.equals("") ? "" : AesCipher.encryptToBase64(value,
                    getString(R.string.aes_key));
            ZalrirexApplication.getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE).
                    edit().putString(key, encryptedValue).commit();
        } catch (Exception ex) {
            Logger.log("zalrirex-Error", "key:" + key + "_" + ex.toString());
        }
    }

    /**
     * Returns "" for a key that was never written. On decryption failure the error is logged and
     * the raw stored string is returned, so callers that parse JSON or numbers may see the
     * undecrypted text.
     */
    public static String getPref(String key) {
        String pref = ZalrirexApplication.getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE).
                getString(key, "");
        try {
            pref = pref == null || pref.equals("") ? pref : AesCipher.decryptBase64(pref,
                    getString(R.string.aes_key));
        } catch (Exception ex) {
            Logger.log("zalrirex-Error", "key:" + key + "_" + ex.toString());
        }

        return pref;
    }

    /**
     * An unset key gives "" rather than null, so the usual path to the default is Integer.parseInt
     * throwing. For example, "3" goes through PaymentType.fromInt(3), while "" or "abc" returns
     * 尚未選擇.
     */
    public static PaymentType getPayType() {
        String pref = getPref("PRF_V1_3_PAY_TYPE");
        if (pref == null)
            return PaymentType.尚未選擇;
        try {
            return PaymentType.fromInt(Integer.parseInt(pref));
        } catch (Exception ex) {
            return PaymentType.尚未選擇;
        }
    }

    /**
     * Stored as the enum's integer value in decimal text, matching the parse in getPayType.
     */
    public static void setPayType(PaymentType payType) {
        savePref("PRF_V1_3_PAY_TYPE", String.valueOf(payType.getValue()));
    }

    /**
     * Returns whether the stored list changed, exactly as addFavorites reports it.
     */
    public static boolean addFavorite(int productId) {
        ArrayList<Integer> productIds = new ArrayList<>();
        productIds.add(productId);

        return addFavorites(productIds);
    }

    /**
     * Removes matching entries by index and writes the list back; the return value is false on
     * every path.
     */
    public static boolean removeFavoriteId(int productId) {
        Gson gson = new Gson();
        ArrayList<Integer> favorites = gson.fromJson(getPref("PRF_V1_3_FAVORITE"),
                new com.google.gson.reflect.TypeToken<List<Integer>>(){}.getType());
        if (favorites != null) {
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i).equals(productId)) {
                    favorites.remove(i);
                }
            }
        }
        savePref("PRF_V1_3_FAVORITE", gson.toJson(favorites));
        return false;
    }

    /**
     * Adds ids not yet stored and saves only when something changed. For example, stored [3, 5]
     * plus [5, 7] gives [3, 5, 7] and true, while adding [5] alone returns false with no write.
     * When nothing, or an empty list, is stored, all given ids are copied in as they are,
     * duplicates included, and true is returned even if productIds is empty.
     */
    public static boolean addFavorites(ArrayList<Integer> productIds) {
        Gson gson = new Gson();
        ArrayList<Integer> favorites = gson.fromJson(getPref("PRF_V1_3_FAVORITE"),
                new com.google.gson.reflect.TypeToken<List<Integer>>(){}.getType());

        boolean favoriteChanged;
        if (favorites == null || favorites.size() == 0) {
            favorites = new ArrayList<>();
            favorites.addAll(productIds);
            favoriteChanged = true;
        } else {
            favoriteChanged = false;
            for (int i = 0; i < productIds.size(); i++) {
                boolean exist = false;
                for (int j = 0; j < favorites.size(); j++) {
                    if (favorites.get(j).equals(productIds.get(i))) {
                        exist = true;
                        break;
                    }
                }

                if(!exist) {
                    favorites.add(productIds.get(i));
                    favoriteChanged = true;
                }
            }
        }

        if (favoriteChanged)
            savePref("PRF_V1_3_FAVORITE", gson.toJson(favorites));

        return favoriteChanged;
    }

    /**
     * Writes an empty JSON array whether or not anything was stored.
     */
    public static void clearFavorites() {
        Gson gson = new Gson();
        ArrayList<Integer> favorites = gson.fromJson(getPref("PRF_V1_3_FAVORITE"),
                new com.google.gson.reflect.TypeToken<List<Integer>>(){}.getType());
        if(favorites == null)
            favorites = new ArrayList<>();
        favorites.clear();
        savePref("PRF_V1_3_FAVORITE", gson.toJson(favorites));
    }

    /**
     * An unset key yields an empty list rather than null.
     */
    public static ArrayList<Integer> getFavoriteIds() {
        ArrayList<Integer> pids = new Gson().fromJson(getPref("PRF_V1_3_FAVORITE"),
                new com.google.gson.reflect.TypeToken<List<Integer>>(){}.getType());
        return pids == null ? new ArrayList<Integer>() : pids;
    }

    /**
     * For a logged-in user, posts the new total to the server: the product's current cart quantity
     * plus product.count. For example, 2 in the cart and count 1 sends 3. Success or failure
     * reaches cb with null and is shown as a toast. A guest gets the success callback and toast at
     * once, with no network call and no local cart change here.
     */
    public static void addToCart(final ShoppingProduct product, final ApiCallback cb) {
        if (AppUtils.isLoggedIn()) {
            AddCartDto dto = new AddCartDto();
            dto.productNo = product.sn;
            dto.quantity = CartUtils.getCartQuantity(dto.productNo) + product.count;
            new CartApi().add(dto, new ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody data) {
                    cb.onSuccess(null);
                    ToastHelper.show(getString(R.string.add_shopping_cart_success));
                }

                @Override
                public void onError(String message) {
                    cb.onError(null);
                    ToastHelper.show(getString(R.string.add_shopping_cart_fail));
                }
            });
        } else {
            cb.onSuccess(null);
            ToastHelper.show(getString(R.string.add_shopping_cart_success));
        }
    }

    //#region DateTime

    public static SimpleDateFormat getDashDateTimeFormat() {
        // SimpleDateFormat is not thread-safe. Each call builds a new instance in the device's
        // default time zone, so no instance is shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Uses the same pattern as getSlashDateTimeFormat but is pinned to GMT, so formatting a Date
     * gives UTC wall-clock time rather than local time.
     */
    public static SimpleDateFormat gmtDateFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        return sdf;
    }

    public static SimpleDateFormat getDashDateMinuteFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    public static SimpleDateFormat getSlashDateTimeFormat() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    }

    /**
     * type is a Calendar field constant and value may be negative. Calendar.add carries overflow
     * into higher fields, so adding one day to a month's last day yields the first day of the next
     * month.
     */
    public static Date addToDate(Date date, int type, int value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(type, value);

        return cal.getTime();
    }

    public static Date addToCurrentDate(int type, int value) {
        return addToDate(new Date(), type, value);
    }

    /**
     * The output contains only digits and underscores, with no spaces, slashes or colons.
     */
    public static SimpleDateFormat getUnderscoreDateTimeFormat() {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    }

    public static SimpleDateFormat getSlashDateMinuteFormat() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm");
    }

    /**
     * Pinned to Asia/Taipei (UTC+8), so the result does not depend on the device zone. For
     * example, 20:00 UTC on a month's last day already formats as the following month.
     */
    public static SimpleDateFormat getYearMonthFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

        return sdf;
    }

    //#endregion

    //#region Message

    public static void updateMessageReadStatus(final ArrayList<MessageCenterIndexItemDto> messages,
                                               final ApiCallback<ArrayList<MessageCenterIndexItemDto>> cb) {
        // When messages is non-null, fetches the last seen event id first. For each SALE_EVENT
        // entry, unreadCount becomes the number of leading dataIDs above that id, and every
        // entry's isRead then becomes unreadCount == 0. The list is updated in place and passed to
        // cb. A null list is answered with cb.onSuccess(null) at once.
        if (messages != null) {
            PreferenceStore.Companion.fetchNewMessageEventId(new ApiCallback<Integer>() {
                @Override
                public void onSuccess(Integer lastEventId) {
                    for (int i = 0; i < messages.size(); i++) {
                        MessageCenterIndexItemDto dto = messages.get(i);
                        if (dto.type == MessageCategory.SALE_EVENT)
                            dto.unreadCount = AppUtils.countLeadingAbove(dto.dataIDs, lastEventId);
                        dto.isRead = dto.unreadCount == 0;
                        if (dto.unreadCount > 0)
                            messages.get(i).isRead = false;
                        else
                            messages.get(i).isRead = true;
                    }
                    cb.onSuccess(messages);
                }

                @Override
                public void onError(String message) {
                }
            });
        } else {
            cb.onSuccess(null);
        }
    }

    /**
     * Counts from the start and stops at the first value not above threshold, so later larger
     * values are ignored. For example, [12, 10, 8, 11] with threshold 9 gives 2. Null or empty
     * input gives 0.
     */
    public static int countLeadingAbove(ArrayList<Integer> values, int threshold) {
        if (values == null || values.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) > threshold) {
                count++;
            } else {
                break;
            }
        }

        return count;
    }

    /**
     * Sums unreadCount over all entries; null input gives 0.
     */
    public static int countUnread(ArrayList<MessageCenterIndexItemDto> data) {
        int unread = 0;
        if (data != null) {
            for (int i = 0; i < data.size(); i++)
                unread += data.get(i).unreadCount;
        }

        return unread;
    }

    /**
     * Reads the badge unread count, subtracts amount, clamps the result at zero, then saves it and
     * reports it. For example, 3 with amount 5 becomes 0.
     */
    public static void reduceCartCount(final int amount, final ApiCallback<Integer> cb) {
        PreferenceStore.Companion.fetchBadgeUnreadCount(new ApiCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                int count = data - amount;
                if (count <= 0)
                    count = 0;
                PreferenceStore.Companion.saveBadgeUnreadCount(count);
                cb.onSuccess(count);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Cancels only id 6261, whereas logout also cancels 626.
     */
    public static void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) ZalrirexApplication.getAppContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(6261);

    }

    //#endregion

    //#region Login data

    public static void unmaskLoginData(final String input, final ApiCallback<LoginDataStore> cb) {
        // Fetches the stored login data and replaces its email and phone with the full stored
        // values when input matches them, or with "" when it does not. The callback fires only
        // when both the data and cb are non-null.
        PreferenceStore.Companion.getLoginDataStore(new ApiCallback<LoginDataStore>() {
            @Override
            public void onSuccess(LoginDataStore data) {
                if (data != null && cb != null) {
                    data.email = matchEmail(input, data.email);
                    data.phone = matchPhoneNumber(input, data.phone);
                    cb.onSuccess(data);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private static String matchEmail(String input, String source) {
        try {
            if (input != null && !input.isEmpty() && source != null && !source.isEmpty()) {
                if (input.trim().equals(maskEmail(source)))
                    return source;
                else {
                    String[] inputArray = input.split("@");
                    String[] sourceArray = source.split("@");
                    if (inputArray.length == 2 && sourceArray.length == 2) {
                        if ((input.substring(0, 2) + inputArray[1]).
                                equals(source.substring(0, 2) + sourceArray[1])) {
                            char[] inputSub = inputArray[0].substring(2, inputArray[0].length()).toCharArray();
                            char[] sourceSub = sourceArray[0].substring(2, sourceArray[0].length()).toCharArray();
                            if (inputSub.length == sourceSub.length) {
                                boolean result = true;
                                for (int i = 0; i < inputSub.length; i++) {
                                    if (inputSub[i] != '*' &&
                                            sourceSub[i] != '*' &&
                                            inputSub[i] != sourceSub[i])
                                        result = false;
                                }

                                if (result)
                                    return source;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }

        return "";
    }

    /**
     * Accepts exact equality with maskPhoneNumber(source). It also accepts two 10-character
     * strings with the same last three characters whose first seven agree wherever neither side
     * has '*'. Source "0123456789" matches "*******789" by the first path and "01*****789" by the
     * second; anything else returns "".
     */
    private static String matchPhoneNumber(String input, String source) {
        try {
            if (input != null && !input.isEmpty() && source != null && !source.isEmpty()) {
                if (input.equals(maskPhoneNumber(source)))
                    return source;
                else if (input.length() == 10 && source.length() == 10) {
                    if (input.substring(7, input.length()).
                            equals(source.substring(7, source.length()))) {
                        char[] inputSub = input.substring(0, 7).toCharArray();
                        char[] sourceSub = source.substring(0, 7).toCharArray();
                        if (inputSub.length == sourceSub.length) {
                            boolean result = true;
                            for (int i = 0; i < inputSub.length; i++) {
                                if (inputSub[i] != '*' &&
                                        sourceSub[i] != '*' &&
                                        inputSub[i] != sourceSub[i])
                                    result = false;
                            }

                            if (result)
                                return source;
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }

        return "";
    }

    /**
     * Looks up the number saved by savePhoneNumber for orderId, keyed also by the address type
     * that payType maps to. Returns "" when no entry matches or anything throws, including
     * unreadable JSON.
     */
    public static String getPhoneNumber(PaymentType payType, int orderId) {
        try {
            Gson gson = new Gson();
            ArrayList<PhoneCompare> phoneCompareList = new ArrayList<>();
            String phoneNumbersJson = AppUtils.getPref("PRF_V1_3_PE_NUM");
            PaymentType addressType = payType.getAddressType(payType);

            if (phoneNumbersJson != null || !phoneNumbersJson.equals(""))
                phoneCompareList = gson.fromJson(phoneNumbersJson,
                        new com.google.gson.reflect.TypeToken<List<PhoneCompare>>() { }.getType());

            if (phoneCompareList != null) {
                for (int i = 0; i < phoneCompareList.size(); i++) {
                    if (phoneCompareList.get(i).id == orderId &&
                            phoneCompareList.get(i).payTypeEnum == addressType) {
                        Logger.log("zalrirex-", "index: " + phoneCompareList.get(i).phoneNumber);
                        Logger.log("zalrirex-", "phoneNumber: " + phoneCompareList.get(i).phoneNumber);
                        return phoneCompareList.get(i).phoneNumber;
                    }
                }
            }
        } catch (Exception ex) {

        }

        return "";
    }

    /**
     * Upserts one entry per orderId and address type in the stored JSON list: a matching entry
     * gets the new number, otherwise a new entry is appended. Exceptions are swallowed, so a
     * failed attempt leaves the stored list unchanged.
     */
    public static void savePhoneNumber(PaymentType
                                               payType, String phoneNumber, int orderId) {
        try {
            Gson gson = new Gson();
            PhoneCompare phoneCompare = new PhoneCompare();
            phoneCompare.phoneNumber = phoneNumber;
            phoneCompare.payTypeEnum = payType.getAddressType(payType);
            phoneCompare.id = orderId;
            ArrayList<PhoneCompare> phoneCompareList = new ArrayList<>();
            boolean isNewEntry = true;
            String phoneNumbersJson = AppUtils.getPref("PRF_V1_3_PE_NUM");
            if (phoneNumbersJson != null || !phoneNumbersJson.equals(""))
                phoneCompareList = gson.fromJson(phoneNumbersJson,
                        new com.google.gson.reflect.TypeToken<List<PhoneCompare>>() { }.getType());

            if (phoneCompareList != null) {
                for (int i = 0; i < phoneCompareList.size(); i++) {
                    if (phoneCompareList.get(i).id == phoneCompare.id &&
                            phoneCompareList.get(i).payTypeEnum == phoneCompare.payTypeEnum) {
                        isNewEntry = false;
                        phoneCompareList.get(i).phoneNumber = phoneCompare.phoneNumber;
                    }
                }
            } else {
                phoneCompareList = new ArrayList<>();
            }

            if (isNewEntry)
                phoneCompareList.add(phoneCompare);

            AppUtils.savePref("PRF_V1_3_PE_NUM", gson.toJson(phoneCompareList));
        } catch (Exception ex) {

        }
    }

    /**
     * Prefers the stored pid, optionally removing the legacy copy after reading it. Falls back to
     * the app_google_play_ad_key string resource when none is stored.
     */
    public static String getAdKey(boolean clearAfterRead) {
        String adKey = Preferences.getPid();
        if (adKey != null && !adKey.isEmpty()) {
            if (clearAfterRead)
                Preferences.removeLegacyPid();
            return adKey;
        }

        return getString(R.string.app_google_play_ad_key);
    }

    /**
     * cornerRadius is in pixels, and colorId is a color resource id resolved through getColor.
     */
    public static GradientDrawable createRoundedDrawable(int colorId, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(getColor(colorId));
        return drawable;
    }

    /**
     * Converts the dimension resource to pixels, truncated to int, before delegating.
     */
    public static GradientDrawable createRoundedDrawableRes(int colorId, int cornerRadiusDimen) {
        return createRoundedDrawable(colorId, getDimenPx(cornerRadiusDimen));
    }

    /**
     * Adds a 1dp stroke in strokeColorId around the rounded fill.
     */
    public static GradientDrawable createStrokedDrawable(int fillColorId, int strokeColorId, int cornerRadius) {
        GradientDrawable drawable = createRoundedDrawable(fillColorId, cornerRadius);
        drawable.setStroke(dpToPx(1), getColor(strokeColorId));
        return drawable;
    }

    //#endregion

    //#region store

    public static String formatStoreName(String storeName){

        // Inserts a space after one of four recognized prefixes, tried in order; each substring
        // offset equals its prefix's length. For example, a name made of a two-character prefix P
        // plus "123" becomes P + " 123". Names with no recognized prefix come back unchanged, and
        // null or empty gives "".
        try {
            if (storeName == null || storeName.isEmpty()) {
                return "";
            } else if (storeName.startsWith("OK")) {
                storeName = "OK "+ storeName.substring(2, storeName.length());
            } else if (storeName.startsWith("全家")) {
                storeName = "全家 "+ storeName.substring(2, storeName.length());
            } else if (storeName.startsWith("萊爾富")) {
                storeName = "萊爾富 "+ storeName.substring(3, storeName.length());
            }else if (storeName.startsWith("7-11")) {
                storeName = "7-11 "+ storeName.substring(4, storeName.length());
            }

        } catch (Exception e) {
            return storeName;
        }

        return storeName;
    }

    /**
     * Removes only the first three of formatStoreName's prefixes and adds nothing; a name starting
     * with the fourth prefix keeps it.
     */
    public static String stripStorePrefix(String storeName){

        if (storeName == null || storeName.isEmpty())
            return "";

        if (storeName.startsWith("OK")) {
            storeName = storeName.substring(2);
        } else if (storeName.startsWith("全家")) {
            storeName = storeName.substring(2);
        } else if (storeName.startsWith("萊爾富")) {
            storeName = storeName.substring(3);
        }

        return storeName;
    }

    /**
     * For the SEVEN address type, the name always gets that store prefix and a space. For CVS, a
     * name starting with one of three recognized prefixes gets a space after the prefix, and any
     * other name becomes "". All other types return the name unchanged.
     */
    public static String formatStoreAddress(int payTypeValue, String addressName) {
        if(addressName == null || addressName.isEmpty())
            return "";

        if (payTypeValue == AddressType.SEVEN.getValue()) {
            return "7-11 "+ addressName;
        } else if (payTypeValue == AddressType.CVS.getValue()) {
            if (addressName.startsWith("OK")) {
                addressName = "OK "+ addressName.substring(2);
            } else if (addressName.startsWith("全家")) {
                addressName = "全家 "+ addressName.substring(2);
            } else if (addressName.startsWith("萊爾富")) {
                addressName = "萊爾富 "+ addressName.substring(3);
            } else {
                addressName = "";
            }
        }

        return addressName;
    }

    /**
     * Applies the same rules as formatStoreAddress, keyed by PaymentType instead of an
     * address-type value.
     */
    public static String formatAddressByType(PaymentType payType, String addressName){
        if(addressName == null || addressName.isEmpty())
            return "";

        if (payType == PaymentType.SEVEN) {
            return "7-11 " + addressName;
        } else if (payType == PaymentType.CVS) {
            if (addressName.startsWith("OK")) {
                addressName = "OK " + addressName.substring(2, addressName.length());
            } else if (addressName.startsWith("全家")) {
                addressName = "全家 " + addressName.substring(2, addressName.length());
            } else if (addressName.startsWith("萊爾富")) {
                addressName = "萊爾富 " + addressName.substring(3, addressName.length());
            } else {
                addressName = "";
            }
        }

        return addressName;
    }

    /**
     * Saves the raw types first. It then builds one StoreTypeCityInfo per type, carrying the name,
     * icon, address and delivery types and the city of each cityStore entry in order, and saves
     * that list too. A null input still saves and returns an empty list; each cityStore must be
     * non-null.
     */
    public static ArrayList<StoreTypeCityInfo> buildStoreTypeCityInfos(ArrayList<StoreTypeInfo> types) {
        ArrayList<StoreTypeCityInfo> storeTypeCityInfos = new ArrayList<>();
        if (types != null) {
            PreferenceStore.Companion.storeTypeRegionListSetter(types);
            for (int i = 0; i < types.size(); i++) {
                String type = types.get(i).typeName;
                StoreTypeCityInfo info = new StoreTypeCityInfo();
                info.typeName = type;
                info.icon = types.get(i).deliveryIcon;
                info.addressType = types.get(i).addressType;
                info.deliveryType = types.get(i).deliveryType;

                for (int j = 0; j < types.get(i).cityStore.size(); j++) {
                    info.cities.add(types.get(i).cityStore.get(j).city);
                }

                storeTypeCityInfos.add(info);
            }
        }

        PreferenceStore.Companion.storeCityListSetter(storeTypeCityInfos);
        return storeTypeCityInfos;
    }

    //#endregion

    //#region Address and images

    public static ConsigneeScope getDeliveryType() {
        // Maps the current DisplayConfig.paymentType: CREDIT to 宅配, and CVS and SEVEN to their
        // namesakes. Any other value, including null, returns null.
        if (DisplayConfig.paymentType == PaymentType.CREDIT)
            return ConsigneeScope.宅配;
        else if (DisplayConfig.paymentType == PaymentType.CVS)
            return ConsigneeScope.CVS;
        else if (DisplayConfig.paymentType == PaymentType.SEVEN)
            return ConsigneeScope.SEVEN;
        else
            return null;
    }

    /**
     * A blank city or region answers cb.onSuccess(null) at once. Otherwise the cached address list
     * is searched for the first city equal to city, then that city's first region equal to region,
     * and the region's postcode is delivered.
     */
    public static void getPostcode(final String city, final String region,
                            final ApiCallback<String> cb) {
        if (city == null || city.isEmpty() || region == null || region.isEmpty()) {
            cb.onSuccess(null);
            return;
        }

        PreferenceStore.Companion.fetchAddresses(false, new ApiCallback<ArrayList<Address>>() {
            @Override
            public void onSuccess(ArrayList<Address> addresses) {
                if (addresses != null) {
                    for (int i = 0; i < addresses.size(); i++) {
                        if (addresses.get(i).city.equals(city)) {
                            for (int j = 0; j < addresses.get(i).regions.size(); j++) {
                                if (addresses.get(i).regions.get(j).region.equals(region)) {
                                    cb.onSuccess(addresses.get(i).regions.get(j).postcode);
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    cb.onSuccess(null);
                }
            }

            @Override
            public void onError(String message) {
                cb.onError(message);
            }
        });
    }

    /**
     * Delivers isServiced of the first region, in any city, whose postcode equals postcode. It
     * delivers FALSE when nothing matches or the list is null; fetch errors pass through to
     * onError.
     */
    public static void checkPostcodeServiced(final String postcode, final ApiCallback<Boolean> callback) {
        PreferenceStore.Companion.fetchAddresses(false, new ApiCallback<ArrayList<Address>>() {
            @Override
            public void onSuccess(ArrayList<Address> data) {
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        for (int j = 0; j < data.get(i).regions.size(); j++) {
                            if (data.get(i).regions.get(j).postcode.equals(postcode)) {
                                callback.onSuccess(data.get(i).regions.get(j).isServiced);
                                return;
                            }
                        }
                    }
                    callback.onSuccess(Boolean.FALSE);
                } else {
                    callback.onSuccess(Boolean.FALSE);
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Preloads a drawable at width by height through Glide, loading the .webp form of the URL at
     * low priority. It decodes to ARGB_8888 only when hasEnoughMemory allows, and otherwise to
     * RGB_565, which uses half the bytes per pixel. The target is returned so it can later go to
     * clearImageTarget; a blank URL returns null.
     */
    public static com.bumptech.glide.request.target.Target<Drawable> loadDrawable(String url, int width, int height) {
        if(url == null || url.isEmpty())
            return null;

        return Glide.with(ZalrirexApplication.getAppContext()).
                load(AppUtils.toWebpUrl(url)).
                format(AppUtils.hasEnoughMemory() ?
                        DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565).
                priority(Priority.LOW).
                preload(width, height);
    }

    /**
     * Works like loadDrawable but decodes a Bitmap resized with override. It caches the fetched
     * source data on disk (DiskCacheStrategy.DATA), so a later load at another size can reuse it.
     */
    public static com.bumptech.glide.request.target.Target<Bitmap> loadBitmap(String url, int width, int height) {
        if(url == null || url.isEmpty())
            return null;

            return Glide.with(ZalrirexApplication.getAppContext()).
                    asBitmap().
                    load(AppUtils.toWebpUrl(url)).
                    format(AppUtils.hasEnoughMemory() ?
                    DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565).
                    override(width, height).
                    diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).
                    priority(Priority.LOW).
                    preload();
    }

    public static void loadImage(String url) {
        loadImageWithPriority(url, Priority.NORMAL);
    }

    /**
     * With no size given, Glide's preload() uses the original image size; otherwise this follows
     * loadBitmap with the caller's priority.
     */
    public static void loadImageWithPriority(String url, Priority priority) {
        if(url == null || url.isEmpty())
            return;

        Glide.with(ZalrirexApplication.getAppContext()).
                asBitmap().
                load(AppUtils.toWebpUrl(url)).
                format(AppUtils.hasEnoughMemory() ?
                DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565).
                diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).
                priority(priority).
                preload();
    }

    /**
     * Accepts only URLs starting with "http" in any case, which includes https. It loads them
     * unchanged rather than as .webp and skips the disk cache entirely.
     */
    public static void preloadImage(String url) {
        if(url == null || url.isEmpty())
            return;

        if (!url.toLowerCase().startsWith("http"))
            return;

        Glide.with(ZalrirexApplication.getAppContext()).
                load(url).
                diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).
                preload();
    }

    /**
     * Preloads each usable http image at the width it will take on screen: content width minus a
     * margin on each side. The height is that width scaled by the image's own height/width ratio
     * and rounded up. For an 800×600 image, content width 1080 and a 24px margin give width 1032
     * and height ceil(1032 × 0.75) = 774. Null, blank or non-http entries are skipped, and a
     * failure on one entry does not stop the rest.
     */
    public static void preloadImages(ArrayList<ImagePath> imagePaths) {
        for (int index = 0; index < imagePaths.size(); index++) {
            try {
                ImagePath imagePath = imagePaths.get(index);
                if(imagePath == null)
                    continue;
                if(imagePath.path == null || imagePath.path.isEmpty())
                    continue;
                if (!imagePath.path.toLowerCase().startsWith("http"))
                    continue;

                double inverseRatio = (double)imagePath.height / (double)imagePath.width;

                int elementWidth = DisplayConfig.contentWidths.width -
                        (getDimenPx(R.dimen.product_margin_on_both_sides) * 2);

                int realHeight = ceilToInt((double)elementWidth * inverseRatio);

                loadBitmap(imagePath.path, elementWidth, realHeight);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Sizes the bitmap to the full content width and to the content height minus the toolbar
     * height plus 2dp.
     */
    public static com.bumptech.glide.request.target.Target<Bitmap> loadFullWidthBitmap(String url) {
        if (url == null || url.isEmpty())
            return null;

        if (!url.toLowerCase().startsWith("http"))
            return null;

        int elementHeight = DisplayConfig.contentWidths.height -
                getDimenPx(R.dimen.tool_bar_height) + dpToPx(2);

        return loadBitmap(url, DisplayConfig.contentWidths.width, elementHeight);
    }


    /**
     * Releases the request and resources held for a target returned by loadDrawable.
     */
    public static void clearImageTarget(com.bumptech.glide.request.target.Target<Drawable> target) {
        Glide.with(ZalrirexApplication.getAppContext()).
                clear(target);
    }

    /**
     * The query string is dropped before the case-insensitive check, so "a/b.GIF?v=1" counts as a
     * GIF.
     */
    public static boolean isGifUrl(String url) {
        return url != null && url.split("\\?")[0].toLowerCase().
                endsWith(".gif");
    }

    public static String toWebpUrl(String url) {
        if (url != null) {
            // Pictures on the server that the setting shop.api.base names keep its scheme.
            if (url.startsWith("http:") && !url.startsWith(ApiClientProvider.baseUrlFor("https:")))
                url = url.replace("http:", "https:");
            // Only the part before the first '?' is checked; array[1] is re-attached after the new
            // extension.
            String[] array = url.split("\\?");
            if (array[0].toLowerCase().endsWith(".jpg")) {
                array[0] = array[0].substring(0, array[0].length() - 4) + ".webp";
                if (array.length > 1) {
                    url = array[0] + "?" + array[1];
                } else {
                    url = array[0];
                }
            }
        }

        return url;
    }

    //#endregion

    //#region Social

    public static boolean isLineInstalled() {
        // True only when the fixed package is installed with versionCode of at least 230.
        // getPackageInfo throws NameNotFoundException for a missing package, which lands in the
        // catch and gives false.
        try {
            PackageInfo info = ZalrirexApplication.getAppContext().
                    getPackageManager().getPackageInfo("jp.naver.line.android", 0);
            return info != null && 230 <= info.versionCode;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * True when there is more than one share type. With exactly one, it is true unless that type
     * is the one checked by name and isWeChatInstalled is false. An empty list gives false.
     */
    public static boolean shouldShowWeChatOption(boolean isWeChatInstalled) {
        ArrayList<String> shareTypes = Preferences.getShareTypes();
        return  (shareTypes.size() == 1 &&
                isWeChatInstalled &&
                shareTypes.contains("WeChat")) ||
                (shareTypes.size() == 1 &&
                        !shareTypes.contains("WeChat")) ||
                shareTypes.size() > 1;
    }

    /**
     * Joins title and text with CRLF into one plain-text extra and lets the system chooser pick
     * the target app.
     */
    public static void shareText(Context context, String title, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\r\n" + text);
        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("text/plain");

        context.startActivity(Intent.createChooser(sendIntent, null));
    }

    //#endregion

    //#region Utilities

    public static void hideKeyboardFromFocus(Activity context) {
        // Does nothing off the main thread. On the main thread, it hides the keyboard for the
        // focused view, if any, and always sets the window's soft-input state to always hidden.
        View view;
        if (android.os.Looper.getMainLooper().getThread() == Thread.currentThread()) {
            view = context.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Behaves like hideKeyboardFromFocus but uses the given view's window token instead of the
     * current focus.
     */
    public static void hideKeyboardFromView(Activity context, View token) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if(token != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(token.getWindowToken(), 0);
            }

            context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Posting defers the request until the view's message queue runs it, after already queued
     * work. Any exception from the input method manager is swallowed.
     */
    public static void showKeyboard(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager)ZalrirexApplication.getAppContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, 0);
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Behaves like showKeyboard but runs 200 ms after posting.
     */
    public static void showKeyboardDelayed(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) ZalrirexApplication.getAppContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, 0);
                } catch (Exception ex) {

                }
            }
        }, 200);
    }

    public static String getString(int resId) {
        return ZalrirexApplication.getAppContext().getString(resId);
    }

    /**
     * Converts milliseconds to mm:ss, truncating partial seconds and padding each part to two
     * digits; 125999 gives "02:05". Minutes are not capped at 59, so 6000000 gives "100:00".
     */
    public static String formatDuration(long duration) {
        long totalSeconds = duration / 1000;

        String minutes = "" + (totalSeconds / 60);
        String seconds = "" + (totalSeconds % 60);

        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }

        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }

        return minutes + ":" + seconds;
    }

    public static double getAvailableMemoryMb(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The division happens in long before widening to double, so the result is whole
        // megabytes; 1,572,863,999 bytes gives 1499.0.
        double availableMegs = mi.availMem / 1048576L;
        return availableMegs;
    }

    public static void readMemoryInfo(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long totalMegs = mi.totalMem / 1048576L;
    }

    /**
     * Logs available memory only below API 22 (LOLLIPOP_MR1), adding a second low-memory line
     * under 260 MB. Any exception is swallowed.
     */
    public static void checkMemory(Context context) {
        try {
            readMemoryInfo(context);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                double availableMegs = getAvailableMemoryMb(context);
                Logger.log("zalrirex-memory", "Memory:" + availableMegs);
                if (availableMegs < 260.0)
                    Logger.log("zalrirex-memory", "Low Memory:" + availableMegs);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Masks the size bits of screenLayout. The size constants grow with screen size, so both large
     * and xlarge count.
     */
    public static boolean isTablet() {
        Context context = ZalrirexApplication.getAppContext();
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True for the small screen layout.
     */
    public static boolean isSmallScreen() {
        Context context = ZalrirexApplication.getAppContext();
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Reads the platform's status_bar_height dimension. If it is absent, getIdentifier returns 0
     * and getDimensionPixelSize throws, so 0 is returned.
     */
    public static int getStatusBarHeight(Context context) {
        int statusHeight;
        try {
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception ex) {
            statusHeight = 0;
        }
        return statusHeight;
    }

    /**
     * Returns DisplayConfig's shared object itself, so a caller's changes are seen by every
     * reader.
     */
    public static ScreenInfo getScreenSize() {
        return DisplayConfig.contentWidths;
    }

    /**
     * Decodes in two phases. The first decodeFile only fills outWidth and outHeight without
     * allocating pixels. inJustDecodeBounds is then cleared, so the returned options decode real
     * pixels, and the caller must decode fileName again with them.
     */
    public static android.graphics.BitmapFactory.Options decodeSampledBitmapOptions(String fileName, int reqWidth)  {
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(fileName, options);

        options.inDither = false;
        options.inPurgeable = true;
        options.inTempStorage = new byte[12*1024];
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inInputShareable = true;
        options.inSampleSize = calculateInSampleSize(options, reqWidth);
        options.inJustDecodeBounds = false;

        return options;
    }

    /**
     * Picks the larger of the rounded height and width ratios to reqWidth, which bounds both
     * sides. For example, a 4000×3000 image with reqWidth 1000 gives max(3, 4) = 4. An image no
     * larger than reqWidth on either side, or a failed bounds decode that leaves negative sizes,
     * gives 1.
     */
    private static int calculateInSampleSize(android.graphics.BitmapFactory.Options options, int reqWidth)  {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqWidth || width > reqWidth) {
            inSampleSize = Math.max(Math.round((float)height / (float)reqWidth), Math.round((float)width / (float)reqWidth));
        }

        return inSampleSize;
    }

    /**
     * Keeps the top of the bitmap at full width. The requested height is scaled by bitmap width
     * over width and capped at the bitmap's height. For example, 2000×3000 with width 1000 and
     * height 800 gives ratio 2 and a 2000×1600 crop. On OutOfMemoryError the original is returned.
     */
    public static Bitmap cropBitmapToHeight(Bitmap oldBitmap, int height, int width) {
        try {
            int oldBitmapWidth = oldBitmap.getWidth();
            double ratio = (double) oldBitmapWidth / (double) width;
            int realHeight = Math.min(ceilToInt((double) height * ratio), oldBitmap.getHeight());

            return Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), realHeight);
        } catch (OutOfMemoryError ex) {
            System.gc();
        }

        return oldBitmap;
    }

    /**
     * cropWidth is the width and cropLeft the left offset of a centered crop over the full
     * height. If the computed width exceeds the bitmap's width, or on
     * OutOfMemoryError, the original is returned.
     */
    public static Bitmap cropBitmapCenter(Bitmap oldBitmap, int height, int width) {
        try {
            // Example: a 1200×600 bitmap with height 300 and width 400 gives ratio 2 > 1. The
            // bitmap is wider than 400, so cropWidth = ceil(400 × 2) = 800 and cropLeft = ceil(400
            // / 2) = 200.
            double ratio = (double) oldBitmap.getHeight() / (double) height;

            int cropWidth;
            if (ratio > 1) {
                if (oldBitmap.getWidth() < width)
                    cropWidth = ceilToInt((double) oldBitmap.getWidth() / ratio);
                else
                    cropWidth = ceilToInt((double) width * ratio);
            } else {
                if (oldBitmap.getWidth() < width)
                    cropWidth = ceilToInt((double) width * ratio);
                else if (oldBitmap.getHeight() < height)
                    cropWidth = ceilToInt((double) width * ratio);
                else
                    cropWidth = ceilToInt((double) oldBitmap.getWidth() / ratio);
            }

            if (oldBitmap.getWidth() < cropWidth)
                return oldBitmap;

            int cropLeft = ceilToInt((double) (oldBitmap.getWidth() - cropWidth) / 2.0D);
            return Bitmap.createBitmap(oldBitmap, cropLeft, 0, cropWidth, oldBitmap.getHeight());
        } catch (OutOfMemoryError ex) {
            System.gc();
        }

        return oldBitmap;
    }

    /**
     * Returns the MD5 digest as 32 upper-case hex characters, computed over the string's bytes in
     * the platform default charset. A null message throws inside the try, so "" is returned.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            return bytesToHex(md.digest());
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Upper-case hex digits, indexed by nibble value 0 to 15.
     */
    private static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Emits two digits per byte, high nibble first. Masking with 0xF0 before the unsigned shift
     * keeps a negative byte in range, so (byte) 0xAF gives "AF".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            hex.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
            hex.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return hex.toString();
    }

    public static String maskEmail(String email) {
        if(email != null) {
            String[] sourceArray = email.split("@");
            if (sourceArray != null && sourceArray.length == 2) {
                int localPartLength = sourceArray[0].length();
                if(localPartLength > 2)
                    return sourceArray[0].substring(0,2) +
                            (new String(new char[localPartLength-2]).replace("\0", "*")) +
                            "@" + sourceArray[1];
                return email;
            }
        }

        return "";
    }

    /**
     * Masks only a 10-character number, as seven stars plus its last three characters;
     * "0123456789" gives "*******789". Other lengths and empty input give "", and null throws
     * inside the try and also gives "".
     */
    public static String maskPhoneNumber(String phoneNumber){

        String mask = "";
        try {
            if (phoneNumber.isEmpty() || phoneNumber == null) {
                return mask;
            } else if (phoneNumber.length() == 10) {
                mask = "*******"+ phoneNumber.substring(7, 10);
            }

        } catch (Exception e) {
            return mask;
        }

        return mask;
    }

    /**
     * Compares the stored language with the English entry's string; an unset language is "" and so
     * reads as not English.
     */
    public static boolean isEnglish() {
        return getLanguage().equals(Language.英文.getString());
    }

    /** Chinese text gets extra line spacing; English text does not. */
    public static boolean needsLineSpacing() {
        return !isEnglish();
    }

    public static void setLanguage(String language) {
        savePref("PRF_V1_LANGUAGE", language);
    }

    public static String getLanguage() {
        String language = getPref("PRF_V1_LANGUAGE");
        return language == null || language.isEmpty() ? "" : language;
    }

    public static void setReceivePush(boolean receive) {
        savePref("PRF_V1_3_IS_RECEIVE_PUSH", "" + receive);
    }

    /**
     * Treats an unset value as true and stores "true" on that first read, so later reads find an
     * explicit value.
     */
    public static boolean isReceivePush() {
        String value = getPref("PRF_V1_3_IS_RECEIVE_PUSH");
        if (value == null || value.equals("")) {
            setReceivePush(true);
            return true;
        } else {
            return Boolean.parseBoolean(value);
        }
    }

    /**
     * Whether the news topic is subscribed; stored like isReceivePush and true until set.
     */
    public static boolean isNewsNotificationEnabled() {
        String value = getPref("PRF_V1_3_IS_RECEIVE_NEWS");
        return value == null || value.equals("") || Boolean.parseBoolean(value);
    }

    /**
     * Defaults to true when unset, like isNewsNotificationEnabled, and does not write the default
     * back.
     */
    public static boolean isFunctionByModel() {
        String value = getPref("PRF_V1_3_FUNCTION_BY_MODEL");
        return value == null || value.isEmpty() || Boolean.parseBoolean(value);
    }

    public static void setFunctionByModel(boolean isFunctionByModel) {
        savePref("PRF_V1_3_FUNCTION_BY_MODEL", "" + isFunctionByModel);
    }

    /**
     * setLoggedIn stores Gson's "true" or "false"; an unset key parses as false.
     */
    public static boolean isLoggedIn() {
        return Boolean.parseBoolean(AppUtils.
                getPref("PRF_V1_3_IS_LOGIN"));
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        AppUtils.savePref("PRF_V1_3_IS_LOGIN",
                "" + new Gson().toJson(isLoggedIn));
    }

    /**
     * API 29 and above use the app-specific pictures directory from getExternalFilesDir. Older
     * versions build a path under external storage in Android/data/<package>/image.
     */
    public static String getDefaultProfilePath(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/profile_default.img") :
                (Environment.getExternalStorageDirectory() + "/Android/data/" +
                        ZalrirexApplication.getAppContext().getPackageName() + "/image/profile_default.img");
    }

    /**
     * Names the file per member, for example profile42.img for memberId 42. When no member is
     * stored (memberId 0), the name is plain profile.img.
     */
    public static String getProfileImagePath(Context context) {
        final CertificateItem item = AppUtils.getCertificateItem();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                        ((item == null || item.memberId == 0) ? "/profile.img" : ("/profile" + item.memberId + ".img"))) :
                (Environment.getExternalStorageDirectory() + "/Android/data/" +
                        ZalrirexApplication.getAppContext().getPackageName() + "/image" +
                        ((item == null || item.memberId == 0) ? "/profile.img" : ("/profile" + item.memberId + ".img")));
    }

    public static String getProfileFallbackPath(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/profile.img") :
                (Environment.getExternalStorageDirectory() + "/Android/data/" +
                        ZalrirexApplication.getAppContext().getPackageName() + "/image/profile.img");
    }

    public static String getProfileImageUri(Context context) {
        String path = getProfileImagePath(context);
        File file = new File(path);
        return "file://" +
                (file.exists() ? path : getProfileFallbackPath(context));
    }

    /**
     * Rounds toward positive infinity before the cast: 2.1 gives 3 and -2.9 gives -2.
     */
    public static int ceilToInt(double input) {
        return (int) Math.ceil(input);
    }

    /**
     * An unset key and an empty stored list both give a new empty list.
     */
    public static ArrayList<Integer> getBlacklistIds() {
        ArrayList<Integer> blacklistIds = new Gson().fromJson(getPref("PRF_V1_BLACKLIST"),
                new com.google.gson.reflect.TypeToken<ArrayList<Integer>>(){}.getType());
        return blacklistIds != null && blacklistIds.size() > 0 ? blacklistIds : new ArrayList<Integer>();
    }

    /**
     * Appends memberId only when it is absent, but rewrites the stored list on every call.
     */
    public static void addToBlacklist(Integer memberId) {
        ArrayList<Integer> blacklistIds = getBlacklistIds();
        if(blacklistIds == null)
            blacklistIds = new ArrayList<>();
        if(!blacklistIds.contains(memberId))
            blacklistIds.add(memberId);

        savePref("PRF_V1_BLACKLIST", new Gson().toJson(blacklistIds));
    }

    /**
     * An unset key gives "", which parses as false.
     */
    public static boolean hasNewVersion() {
        return getPref("PRF_V1_HAS_NEW_VERSION") != null ?
                Boolean.parseBoolean(getPref("PRF_V1_HAS_NEW_VERSION")) : false;
    }

    public static void setHasNewVersion(boolean newVersion) {
        savePref("PRF_V1_HAS_NEW_VERSION", "" + newVersion);
    }

    private static void addFavoriteIds(ArrayList<Integer> favoriteIds) {
        if(favoriteIds != null)
            addFavorites(favoriteIds);
    }

    /**
     * Marks the flag as seen on the first call by storing "1", so only that call returns true.
     * Product uses the bare key; every other flag appends its enum name, as in
     * PRF_V1_3_IS_FIRST_TIMEFunctionModel.
     */
    public static boolean isFirstTime(FeatureFlag flag) {
        String prefKey = flag != FeatureFlag.Product ?
                "PRF_V1_3_IS_FIRST_TIME" + flag.name() : "PRF_V1_3_IS_FIRST_TIME";
        String value = getPref(prefKey);
        if (value == null || value.equals("")) {
            savePref(prefKey, "1");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Because isFirstTime records the visit, the guide shows at most once per stored key.
     */
    public static void showFirstTimeDialog(Activity activity) {
        if (!AppUtils.isFirstTime(FeatureFlag.FunctionModel))
            return;
        new FirstTimeGuideDialog(activity, R.style.FullHeightDialog).showFunctionGuide(activity);
    }

    /**
     * Opens the store listing through the market: scheme. If no app handles it, startActivity
     * throws ActivityNotFoundException, which is not caught here.
     */
    public static void openPlayStore(Context context) {
        String url = "market://details?id=" + context.getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * The clip is given a null label.
     */
    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager)
                ZalrirexApplication.getAppContext().
                        getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static ArrayList<String> getSearchHistory() {
        ArrayList<String> searchKeywords = new Gson().fromJson(getPref("PRF_V1_3_SEARCH_HISTORY"),
                new com.google.gson.reflect.TypeToken<List<String>>(){}.getType());
        if(searchKeywords == null)
            searchKeywords = new ArrayList<>();
        return searchKeywords;
    }

    /**
     * Keeps at most ten keywords, newest first. An existing equal entry is removed, the tenth
     * entry is dropped when the list is full, and keyword goes to the front. With ten stored and a
     * new keyword, the oldest falls off and the count stays ten.
     */
    public static void saveSearchHistory(String keyword) {
        Gson gson = new Gson();
        ArrayList<String> searchKeywords = gson.fromJson(getPref("PRF_V1_3_SEARCH_HISTORY"),
                new com.google.gson.reflect.TypeToken<List<String>>(){}.getType());
        if(searchKeywords == null)
            searchKeywords = new ArrayList<>();
        for(int i = 0; i < searchKeywords.size(); i++) {
            if(searchKeywords.get(i).equals(keyword))
                searchKeywords.remove(i);
        }

        if(searchKeywords.size() == 10)
            searchKeywords.remove(9);

        searchKeywords.add(0, keyword);
        savePref("PRF_V1_3_SEARCH_HISTORY", gson.toJson(searchKeywords));
    }

    public static void clearSearchHistory() {
        Gson gson = new Gson();
        ArrayList<String> searchKeywords = gson.fromJson(getPref("PRF_V1_3_SEARCH_HISTORY"),
                new com.google.gson.reflect.TypeToken<List<String>>(){}.getType());
        if(searchKeywords != null)
            searchKeywords.clear();

        savePref("PRF_V1_3_SEARCH_HISTORY", gson.toJson(searchKeywords));
    }

    /**
     * Subtracts diff from the screen width held in DisplayConfig, in the same units.
     */
    public static int getRemainingWidth(int diff) {
        return ceilToInt((double)getScreenSize().width - (double) diff);
    }

    /**
     * Below API 27, returns Build.SERIAL directly. Later versions return a UUID stored under
     * PRF_V1_DEVICE_UUID, creating and saving a random one on first use. If anything throws, an
     * unsaved random UUID is returned, so the value can differ between calls.
     */
    public static String getDeviceUuid() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)
                return Build.SERIAL;
            else {
                String uuid = getPref("PRF_V1_DEVICE_UUID");
                if (uuid != null && !uuid.isEmpty())
                    return uuid;

                UUID random = UUID.randomUUID();
                if (random != null && !random.toString().isEmpty()) {
                    uuid = random.toString();
                } else {
                    // Fallback id built from the digits of build property lengths and the current time
                    String timeSeed = String.valueOf(System.currentTimeMillis());
                    String[] abis = Build.SUPPORTED_ABIS;
                    String buildSeed = "90" +
                            Build.BOARD.length() % 10 +
                            Build.BRAND.length() % 10 +
                            (abis.length > 0 ? abis[0].length() : 0) % 10 +
                            Build.DEVICE.length() % 10 +
                            Build.DISPLAY.length() % 10 +
                            Build.HOST.length() % 10 +
                            Build.ID.length() % 10 +
                            Build.MANUFACTURER.length() % 10 +
                            Build.MODEL.length() % 10 +
                            Build.PRODUCT.length() % 10 +
                            Build.TAGS.length() % 10 +
                            Build.TYPE.length() % 10 +
                            Build.USER.length() % 10;
                    // Uses the two hashes as the most- and least-significant 64 bits; each int
                    // hash is sign-extended to long.
                    uuid = new UUID(buildSeed.hashCode(), timeSeed.hashCode()).toString();
                }

                savePref("PRF_V1_DEVICE_UUID", uuid);
                return uuid;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return UUID.randomUUID().toString();
    }

    public static SimpleDateFormat createDateFormat(String pattern) {
        return new SimpleDateFormat(pattern);
    }

    /**
     * Applies the x-small font size to characters from start up to, but not including, end.
     */
    public static SpannableString createSmallTextSpan(int start, int end, String text) {
        SpannableString spannableText = new SpannableString(text);
        spannableText.setSpan(new AbsoluteSizeSpan(getDimenPx(R.dimen.font_x_small), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableText;
    }

    /**
     * Integer division truncates, so 1999 gives "1".
     */
    public static String toSeconds(long value) {
        return "" + (value / 1000L);
    }

    /**
     * context must be an Activity, otherwise the cast throws ClassCastException.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * True when the VM's maximum heap, in whole megabytes, is at least 384.
     */
    public static boolean hasEnoughMemory() {
        Runtime info = Runtime.getRuntime();
        long freeSize = info.freeMemory();
        long totalSize = info.totalMemory();
        long usedSize = totalSize - freeSize;
        return (info.maxMemory() / 1048576L) >= 384;
    }

    /**
     * Builds "symbol total" with thousands separators and sizes only the symbol part. For example,
     * "$" and 1234 give "$ 1,234" with fontSize on the first character. When the symbol starts
     * with '-', its first character gets fontSize + 5 and the rest of the symbol gets fontSize.
     * The true flag makes AbsoluteSizeSpan read sizes as dip.
     */
    public static SpannableString formatPriceSpan(String symbol, int total, int fontSize) {
        int symbolLength = 0;
        if (symbol != null && !symbol.isEmpty())
            symbolLength = symbol.length();

        symbol += " " + formatNumberWithComma(total);
        boolean negative = symbol.startsWith("-");

        SpannableString spannableText = new SpannableString(symbol);
        if (negative) {
            spannableText.setSpan(new AbsoluteSizeSpan(fontSize + 5, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new AbsoluteSizeSpan(fontSize, true), 1, symbolLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else
            spannableText.setSpan(new AbsoluteSizeSpan(fontSize, true), 0, symbolLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableText;
    }

    /**
     * Uses the font_xx_small dimension as the symbol size.
     */
    public static SpannableString formatSmallPrice(String symbol, int total) {
        return formatPriceSpan(symbol, total, getDimenPx(R.dimen.font_xx_small));
    }

    /**
     * Converts using the display density and truncates toward zero; 1.5 dp at density 2.75 is
     * 4.125, which gives 4 px.
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ZalrirexApplication.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * The pattern shows no decimals, and DecimalFormat rounds half-even by default, so 1234567.5
     * gives "1,234,568" and 2.5 gives "2".
     */
    public static String formatNumberWithComma(double numberDouble) {
        return new DecimalFormat("#,###").format(numberDouble);
    }

    public static int getColor(int id) {
        return androidx.core.content.ContextCompat.getColor(ZalrirexApplication.getAppContext(), id);
    }

    /**
     * Truncates getDimension's float to int, whereas getDimensionPixelSize would round.
     */
    public static int getDimenPx(int id) {
        return (int)ZalrirexApplication.getAppContext().getResources().getDimension(id);
    }

    //#endregion
}
