/*
 * Shows an event notification card: the inherited header plus a full-width image, with a tap
 * opening the event's link. setData only fills text, blanks the image, records the image URL and
 * sets the click target. The image loads only when loadImage is called, so setData must come
 * first. loadImage keeps its Glide target in imageTarget so clearImage can cancel it. The bitmap
 * is decoded at original size and then scaled to contentWidth with its aspect ratio kept.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.Transition;

import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;
import app.order.view.NewsItemView;
import app.util2.AppUtils;

import java.lang.ref.WeakReference;

import tw.com.zalrirex.shopping.api.model.EventMessageDto;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

public class NewsTypeEventView extends NewsItemView {

    //    宣告元件
    private ZalrirexImageView imageView;
    private RelativeLayout container;
    /**
     * The URL recorded by the last setData call; loadImage reads it.
     */
    private String imageUrl = "";
    /**
     * Target of the latest loadImage call, or null before the first one.
     */
    private Target<Bitmap> imageTarget;

    //    建構子
    public NewsTypeEventView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    //    初始化畫面元件
    private void initViews() {
        addContainer(); //添加內容容器
        addImage(); //添加圖片
    }

    //    添加圖片
    private void addImage() {
        imageView = new ZalrirexImageView(getContext());
        container.addView(imageView);
    }

    //    設置資料
    public void setData(final EventMessageDto message) {
        try {
//        模塊圖
            statusText.setText(" " + message.receivingTime + " ");
            titleText.setText(message.title);

//        內容圖
            imageView.setImageBitmap(null);
            imageUrl = message.image;

//        卡片內容
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickThrottle.allowSlowClick()) {
                        // A missing or empty URL makes the tap do nothing.
                        if (message.url != null && message.url.isEmpty() == false) {
                            new LinkOpener().open(getContext(), message.url);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A failure leaves whatever was set before it in place, and the rest is skipped
            // without logging.
            return;
        }
    }

    //    清空圖片
    public void clearImage() {
        if (imageTarget != null) {
            // Clearing the target cancels its request and triggers onLoadCleared, which blanks the
            // image view.
            Glide.with(getContext().getApplicationContext()).clear(imageTarget);
        }
        // Also clears any request Glide has attached directly to the image view itself.
        Glide.with(getContext().getApplicationContext()).clear(imageView);
    }

    //    加載圖片
    public void loadImage() {
        //以 Bitmap 載入圖片
        RequestBuilder<Bitmap> request = Glide.with(getContext().getApplicationContext()).asBitmap().load(AppUtils.toWebpUrl(imageUrl));
        //如果記憶體範圍可能經常清理與調用，就設定RGB_565，如果有足夠的記憶體空間可用，就設定ARGB_8888
        request = request.format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565);
        // Keeps the returned target so clearImage can cancel this load later.
        imageTarget = request.into(new Target<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                try {//根據圖片的寬度，計算縮放比例
                    // Example: contentWidth 1000 and a 500×300 bitmap give scale 2.0, so the view
                    // becomes 1000 wide and ceil(300×2.0) = 600 high.
                    double scale = (double) contentWidth / (double) resource.getWidth();
                    //設定圖片大小(寬為內容寬度，高度等比縮放)
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(contentWidth, AppUtils.ceilToInt((double) resource.getHeight() * scale)));
                    //設置圖片
                    WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(resource);
                    imageView.setImageBitmap(bitmapWeakReference.get());
                } catch (Exception e) {
                    // A failure leaves the view blank, as setData left it.
                    return;
                }
            }

            //使用原始尺寸
            @Override
            public void getSize(SizeReadyCallback callback) {
                // Integer.MIN_VALUE is Glide's original-size marker, so the bitmap keeps its own
                // width and height for the scale calculation.
                callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }

            @Override
            public void onStart() {
            }

            // A failed load leaves the view blank; no error image is set.
            @Override
            public void onLoadFailed(Drawable drawable) {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onLoadStarted(Drawable drawable) {
            }

            // Glide stores its request here through setRequest and reads it back through
            // getRequest, which clearImage's cancel depends on.
            private Request currentRequest;

            @Override
            public Request getRequest() {
                return currentRequest;
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
                // Drops the bitmap once Glide releases it, so the view never draws a bitmap Glide
                // may reuse.
                imageView.setImageBitmap(null);
            }

            @Override
            public void setRequest(Request request) {
                currentRequest = request;
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void removeCallback(SizeReadyCallback callback) {
            }
        });
    }

    //    添加內容容器
    private void addContainer() {
        container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed under the header row and centred. The image added into it keeps default layout
        // params until a loaded bitmap sets its size.
        params.addRule(RelativeLayout.BELOW, infoRow.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        //套用
        container.setLayoutParams(params);
        //加入容器
        card.addView(container);
    }
}
