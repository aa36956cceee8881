/*
 * Web view that shows store pages and decides where each link goes. A link, whether clicked in a
 * page or passed to handleUrl or setUrl, has an app scheme turned into https. Non-web schemes then
 * go to the system. Links on the shop host, or on any host during loadUrlAllowingHost, pass a
 * single-click gate and LinkOpener, falling back to loading here with view=app added; other hosts
 * open in the browser. A long press on an image downloads it, reads a QR code and offers to save
 * it, and the chrome client fills an empty title bar from the page title.
 */
package tw.com.zalrirex.shopping.extension.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Locale;

import app.dialog.MessageDialog;
import app.gesture.ViewUpdater;
import app.navigation.LinkOpener;
import app.navigation.SingleClickGate;
import app.network.ApiClientProvider;
import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.MediaDownloader;
import app.util2.PhoneValidator;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;

import com.google.zxing.qrcode.QRCodeReader;

import logging.Logger;

import tw.com.zalrirex.shopping.R;

public class ZalrirexWebView extends WebView {
    /**
     * Full-size white child added by setupLoadingView; it starts GONE.
     */
    private RelativeLayout loadingLayout;
    private RelativeLayout.LayoutParams loadingParams;
    private ZalrirexTextView titleBar;
    /**
     * Helper for downloading, permission checks and gallery saves on the long-press path.
     */
    private MediaDownloader imageHelper = new MediaDownloader();
    /**
     * isShopHost compares this against a lowercased host, so it must itself be lowercase to ever
     * match.
     */
    private String shopHost = "acme.example";
    /**
     * True only for the length of one loadUrlAllowingHost call; while it is set, any http or https
     * host is routed as an internal link.
     */
    private boolean trustAllHosts = false;

    public ZalrirexWebView(Context context) {
        super(context);
        init();
    }

    public ZalrirexWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Logger.debug("px:", ":ZalrirexWebView ");
        // Both clients are field initializers, which run after the WebView constructor returns and
        // before init, so they are non-null here.
        setWebViewClient(pageClient);
        setWebChromeClient(chromeClient);
        getSettings().setJavaScriptEnabled(true);
        // Pages are always fetched from the network, never from the WebView cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setupLoadingView();
    }

    /**
     * qr解碼
     */
    private static String decodeText(String res) {
        // res comes back unchanged when it has any character outside ISO-8859-1; otherwise its
        // Latin-1 bytes are reread as GB2312, so plain ASCII such as abc comes back as abc. Any
        // exception yields an empty string, not null.
        String ret = res;
        String ISO = "ISO-8859-1";
        String GB2312 = "GB2312";
        try {
            if (Charset.forName(ISO).newEncoder().canEncode(res)) {
                ret = new String(res.getBytes(ISO), GB2312);
            }
        } catch (Exception ste) {
            ret = "";
        }
        return ret;
    }

    private String decodeQrCode(Bitmap bitmap) {
        // 解碼時使用的字元集
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // Tells ZXing to read byte-mode segments as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        //初始化用做QR檢測的位圖的像素數組
        Bitmap tempBitmap = Bitmap.createBitmap(bitmap);

        // Holds one ARGB int per pixel in row order, with a stride equal to the width; a 300 by
        // 300 image needs 90,000 entries.
        int[] pixels = new int[tempBitmap.getWidth() * tempBitmap.getHeight()];
        tempBitmap.getPixels(pixels, 0, tempBitmap.getWidth(), 0, 0, tempBitmap
                .getWidth(), tempBitmap.getHeight());

        // 開始利用QrCodeReader去解碼
        com.google.zxing.RGBLuminanceSource source = new com.google.zxing.RGBLuminanceSource(tempBitmap.getWidth(), tempBitmap
                .getHeight(), pixels);
        Object result = null;
        // HybridBinarizer turns luminance into black and white with local thresholds before QR
        // detection.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
        try {
            // decode throws when no QR code is found or the code fails its checks, and the catch
            // turns that into null. A successful result's toString is its text, which is passed
            // through decodeText.
            result = new QRCodeReader().decode(binaryBitmap, hints);
            return decodeText(result.toString());
        } catch (Exception oe) {
            // 解碼失敗
            return null;
        }
    }

    /**
     * Delegates to MediaDownloader; saveHitImage makes the same check before offering a save.
     */
    public boolean hasSavePermission() {
        return imageHelper.hasStoragePermission(getContext());
    }

    private void setupLoadingView() {
        loadingLayout = new RelativeLayout(getContext());
        loadingLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        loadingLayout.setVisibility(GONE);
        loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingLayout.setLayoutParams(loadingParams);
        addView(loadingLayout);
    }

    /**
     * Returns false, so this listener does not consume the long press.
     */
    public void enableLongClickSave() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveHitImage();
                return false;
            }
        });
    }

    public void saveHitImage() {
        // Only images and images inside links go on, with getExtra holding the image source; any
        // other hit type does nothing.
        final HitTestResult result = getHitTestResult();
        if (result.getType() == HitTestResult.IMAGE_TYPE ||
                result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // 圖片類型
            String extra = result.getExtra();
            // 下載後轉為bitmap
            imageHelper.downloadImage(extra, new MediaDownloader.SaveCallback<Bitmap>() {
                @Override
                public void onResult(boolean isSuccess, Bitmap bitmap) {
                    // A failed download does nothing.
                    if (isSuccess) {
                        // qr碼解碼
                        String decoded = null;
                        String raw = decodeQrCode(bitmap);
                        try {
                            // A null result from decodeQrCode makes this throw, so decoded stays
                            // null. Text that isn't URL-encoded, such as a lone %, is kept as read.
                            decoded = URLDecoder.decode(raw, "UTF-8");
                        } catch (IllegalArgumentException e) {
                            decoded = raw;
                        } catch (Exception e) {
                        }
                        // An image with no readable QR code leaves decoded null and shows no
                        // dialog, so only images carrying a QR code offer to be saved.
                        if (decoded != null) {
                            // Without storage permission only a request is made, with request code
                            // 0; the image is not saved, and nothing here retries the save once
                            // permission is granted.
                            if (imageHelper.hasStoragePermission(getContext())) {
                                // 已有權限
                                final MessageDialog messageDialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                                messageDialog.setConfirmText(AppUtils.getString(R.string.confirm));
                                messageDialog.setCancelText(AppUtils.getString(R.string.cancel));
                                // The reminder switches to a separate message when
                                // PhoneValidator.isLineUrl accepts the decoded QR text.
                                String content = (PhoneValidator.isLineUrl(decoded)) ?
                                    AppUtils.getString(R.string.save_image_remind_line) :
                                    AppUtils.getString(R.string.save_image_remind);
                                messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), content);
                                messageDialog.showIfActivityAlive(getContext());

                                messageDialog.setCancelListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        messageDialog.dismiss();
                                    }
                                });
                                messageDialog.setConfirmListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Saving happens only on confirm; cancel just dismisses
                                        // the dialog.
                                        messageDialog.dismiss();
                                        // 確保app目錄可寫入
                                        imageHelper.ensureDownloadDir(getContext());
                                        // The gallery file name is a fixed prefix plus
                                        // DateUtils.nowFormatted(), written after
                                        // ensureDownloadDir has prepared the app's directory.
                                        imageHelper.saveImageToGallery(getContext(), bitmap, "acme_" + DateUtils.nowFormatted());

                                    }
                                });
                            } else {
                                // 申請權限
                                imageHelper.requestStoragePermission(getContext(), 0);
                            }
                        }
                    }
                }
            });
        }
    }

    /// 準備載入
    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always true, so the WebView never follows a clicked link on its own. handleUrl
            // decides, and any navigation inside this view comes back through the overridden
            // loadUrl.
            handleUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    };

    public void handleUrl(String url) {
        Logger.debug("px:", ": " + url);
        // Any exception while routing, for example a null url or one the URL parser rejects,
        // finishes the hosting Activity.
        try {
            // Only the scheme check ignores case; path and query keep their original case.
            String url2 = url;
            // The app scheme prefix is replaced by https: and everything after it is kept as
            // written.
            if (url2.toLowerCase(Locale.ROOT).startsWith("acme:")) {
                url2 = "https:" + url2.substring("acme:".length());
            }
            // The system receives the original url, not the rewritten one, and routing stops here
            // when the link was not http or https.
            if (openedOutside(url, url2)) {
                return;
            }
            URL uri = new URL(url2);
            String host = uri.getHost();
            // Internal links must first pass SingleClickGate, so a tap the gate rejects is dropped
            // without navigating.
            if (isShopHost(host) || trustAllHosts) {
                // 內部網址
                if (!SingleClickGate.tryPass()) {
                    // 避免連打開多個同樣的頁面
                    return;
                }
                // LinkOpener.open gets the first try; only when it returns false is the page
                // loaded inside this view.
                if (!new LinkOpener().open(getContext(), url2)) {
                    // 轉換失敗，改為web端開啟
                    String query;
                    String path;
                    String protocol;
                    // 帶上view variable
                    if (!url2.contains("view=app")) {
                        // This branch runs only when view=app appears nowhere in the URL; it is a
                        // plain substring test, so an occurrence anywhere, even inside another
                        // parameter, leaves the URL as it is.
                        protocol = uri.getProtocol();
                        path = uri.getPath();
                        query = uri.getQuery();
                        String fix = "view=app"; // 補丁到最後面
                        if (!(query == null || query.isEmpty())) {
                            fix = query + "&" + fix;
                        }
                        query = fix;
                        // The rebuild keeps the authority with any port, the path, the new query
                        // and the fragment. For example, path /p/12 with query id=5 and fragment
                        // top gives /p/12?id=5&view=app#top, and with no query it gives
                        // /p/12?view=app.
                        String ref = uri.getRef();
                        // 重整網址
                        url2 = protocol + "://" + uri.getAuthority() + path + "?" + query + ((ref == null || ref.isEmpty()) ? "" : "#" + ref);
                    }
                    // this.loadUrl is the override, so the URL still passes through
                    // ApiClientProvider.siteUrlFor before the WebView loads it.
                    this.loadUrl(url2);
                }
            } else {
                // 外部網址
                new LinkOpener().openInBrowser(getContext(), url2);
            }
        } catch (Exception ex) {
            ((Activity) getContext()).finish();
        }
    }

    private boolean isShopHost(String host) {
        // Matches shopHost itself or any subdomain of it; a host that only ends with the same
        // characters, without the separating dot, does not match. Locale.ROOT keeps the
        // lowercasing independent of the device language.
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(shopHost) || h.endsWith("." + shopHost);
    }

    /**
     * Site pages come from the server the app's setting names (ApiClientProvider.siteUrlFor).
     */
    @Override
    public void loadUrl(String url) {
        // Only this one-argument form is redirected; the overload that takes extra headers is not
        // overridden.
        super.loadUrl(ApiClientProvider.siteUrlFor(url));
    }

    /**
     * handleUrl catches every Exception itself, so the reset below is reached whether routing
     * succeeds or fails.
     */
    public void loadUrlAllowingHost(String url, boolean allow) {
        // The flag applies only while this url is routed; later links are routed by host again.
        this.trustAllHosts = allow;
        handleUrl(url);
        this.trustAllHosts = false;
    }

    /// 標題
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only a title bar with no text yet is filled, so once a title is shown, later page
            // titles leave it unchanged.
            if (titleBar != null && titleBar.getText().toString().isEmpty()) {
                // 總設計學網站 特別處理
                boolean dropTail = false;
                if (title != null) {
                    // Every occurrence of the store suffix is removed, not only a trailing one;
                    // for example, Spring Sale followed by the suffix becomes Spring Sale.
                    title = title.replace(" - Acme Store", "");
                    String prefix = AppUtils.getString(R.string.zalrirex_blog) + " - ";
                    dropTail = title.startsWith(prefix);
                    // A title that starts with the blog name and a dash is shown as the blog name
                    // alone, whatever follows.
                    if (dropTail) {
                        title = title.replace(prefix, "");
                    }
                }
                if (dropTail) {
                    title = AppUtils.getString(R.string.zalrirex_blog);
                }
                // A title equal to the bare store name is not shown, and the bar stays as it was.
                if (!title.equals("Acme Store")) {
                    titleBar.setText(title);
                    titleBar.setVisibility(VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called after the base has handled the scroll, with the new offsets l and t and the
        // previous oldl and oldt.
        if (scrollListener != null) {
            scrollListener.update(this, l, t, oldl, oldt);
        }
    }

    /**
     * Null means no scroll callback.
     */
    private ViewUpdater<ZalrirexWebView> scrollListener;

    public void setScrollChangedListener(ViewUpdater<ZalrirexWebView> scrollChangedListener) {
        this.scrollListener = scrollChangedListener;
    }

    /**
     * Without a title bar, received page titles are ignored.
     */
    public void setTitleBar(ZalrirexTextView titleBar) {
        this.titleBar = titleBar;
    }

    /**
     * A phone, mail or other non-web link ({@code url2} being {@code url} with the app's scheme made https) is
     * handed to the system instead of this WebView; true when it was one.
     */
    private boolean openedOutside(String url, String url2) {
        // The scheme is read from url2, so a link in the app scheme counts as web. A link with no
        // scheme, where getScheme is null, is handed to the system too.
        String scheme = Uri.parse(url2).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            // Example: tel:123 opens whatever the system offers for it. If nothing handles it, the
            // exception is swallowed and true is still returned, so the link is dropped.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
        return true;
    }

    /**
     * Routes a url the same way as handleUrl, except that the app scheme prefix comes from the
     * app_deep_link_protocol string resource and is matched case-insensitively by regionMatches.
     * The context is read before the try, so the catch finishes that same Activity.
     */
    public void setUrl(final String url) {
        Logger.debug("px:", ": " + url);
        Context context = getContext();
        try {
            String prefix = AppUtils.getString(R.string.app_deep_link_protocol) + ":";
            String url2 = url;
            if (url2.regionMatches(true, 0, prefix, 0, prefix.length())) {
                url2 = "https:" + url2.substring(prefix.length());
            }
            if (openedOutside(url, url2)) {
                return;
            }
            URL uri = new URL(url2);
            String host = uri.getHost();
            if (isShopHost(host) || trustAllHosts) {
                // 內部網址
                if (!SingleClickGate.tryPass()) {
                    // 避免連打開多個同樣的頁面
                    return;
                }
                if (!new LinkOpener().open(getContext(), url2)) {
                    // 轉換失敗，改為web端開啟
                    String query;
                    String path;
                    String protocol;
                    // 帶上view variable
                    if (!url2.contains("view=app")) {
                        // Same view=app rebuild as in handleUrl, keeping authority, path and
                        // fragment.
                        protocol = uri.getProtocol();
                        path = uri.getPath();
                        query = uri.getQuery();
                        String fix = "view=app"; // 補丁到最後面
                        if (!(query == null || query.isEmpty())) {
                            fix = query + "&" + fix;
                        }
                        query = fix;
                        String ref = uri.getRef();
                        // 重整網址
                        url2 = protocol + "://" + uri.getAuthority() + path + "?" + query + ((ref == null || ref.isEmpty()) ? "" : "#" + ref);
                    }
                    // Goes through the overridden loadUrl, so ApiClientProvider.siteUrlFor applies
                    // here as well.
                    this.loadUrl(url2);
                }
            } else {
                // 外部網址
                new LinkOpener().openInBrowser(getContext(), url2);
            }
        } catch (Exception ex) {
            ((Activity) context).finish();
        }
    }
}
