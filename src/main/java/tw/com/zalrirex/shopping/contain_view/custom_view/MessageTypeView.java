/*
 * Builds a chat message row as a RelativeLayout that holds several content views at once: plain
 * text, an image, a consultation transfer panel, an answered panel, an order card and a product
 * card. Each show or set method makes one of these six visible and hides the other five, so the
 * row can be rebound to any message type. setLeftMode must run before content is shown, because it
 * places every content view below the service name and beside the avatar container on the chosen
 * side. A progress bar and a warning icon are attached and detached on demand to show sending
 * state. Image messages may trigger an upload or send through ImHelper and report the outcome as a
 * SortEvent.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.RequestBuilder;

import widget.AnsweredView;
import app.order.view.ConsultationView;
import app.order.view.OrderItemView;
import app.order.view.MessageProductItemView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.event.SortEvent;

import java.io.File;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ChatMessage;
import tw.com.zalrirex.shopping.api.model.OnlineServiceOrderInfo;
import tw.com.zalrirex.shopping.api.model.OnlineServiceProductInfo;
import tw.com.zalrirex.shopping.enum_package.ResultStatus;
import tw.com.zalrirex.shopping.enum_package.ContentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.im.FirebaseMessage;
import tw.com.zalrirex.shopping.im.ImHelper;

import app.util2.AppUtils;

import config.DisplayConfig;

public class MessageTypeView extends RelativeLayout {

    /**
     * Widest a text bubble or panel may be: the screen content width minus both side margins, two
     * avatars and three spacings, computed once in init.
     */
    private int contentWidth = 0;
    /**
     * avatarSize, iconSize and spacing are in dp and are converted with AppUtils.dpToPx each time
     * they are used.
     */
    private int avatarSize = 30;
    private int iconSize = 20;
    private int spacing = 10;

    /**
     * Holds both avatar views, so the side the container is aligned to decides which side the
     * avatar shows on.
     */
    private RelativeLayout container;
    private ZalrirexTextView messageText, serviceNameText;
    private ZalrirexImageView image, picImage, exclamationImage;
    private ZalrirexLoadImageView userImage;
    /**
     * Created in init but not attached; setLeftMode adds it for right-side rows, and resetViews,
     * the upload callbacks and setTextFail remove it again.
     */
    private ProgressBar progressBar;
    private ConsultationView transferView;
    private AnsweredView answeredView;
    private OrderItemView orderView;
    private MessageProductItemView productView;

    public MessageTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Example at density 3 with width 1080, a 45 px side margin, 30 dp avatars (90 px) and 10
        // dp spacing (30 px): 1080 - 90 - 180 - 90 = 720 px.
        contentWidth = DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2) - (AppUtils.dpToPx(avatarSize) * 2) - (AppUtils.dpToPx(spacing) * 3);
        applyBackground();
        // The container must exist before the avatar views that are added into it, and messageText
        // must exist before createExclamationView, which anchors to its id.
        createContainer();
        createUserImageView();
        createPicView();
        createServiceNameView();
        createTextView();
        createImageView();
        createProgressBar();
        createExclamationView();
        createTransferView();
        createAnsweredView();
        createOrderView();
        createProductView();
    }

    /**
     * Clears the previous binding so a reused row shows no stale text, transfer items or bitmap.
     * Detaching the progress bar here is what lets setLeftMode add it again without it already
     * having a parent.
     */
    private void resetViews() {
        messageText.setText("");
        transferView.clearItems();
        image.setImageBitmap(null);
        if (progressBar != null) {
            this.removeView(progressBar);
        }
        if (exclamationImage != null) {
            this.removeView(exclamationImage);
        }
    }

    /**
     * Shows the picked file as a preview, then uploads it. The two callbacks end the spinner and
     * report the result through a SortEvent keyed by identifier.
     */
    private void loadLocalImage(final int identifier, String url) {
        File imageFile = new File(url);
        RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(this.getContext().getApplicationContext())
                .load(Uri.fromFile(imageFile))
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // Neither cache is used, so the file is read fresh each time and the preview does not come
        // from an earlier image.
        request.skipMemoryCache(true).into(image);
        ImHelper.uploadImage(identifier, url, new ImHelper.ImageUploadCallback() {
            @Override
            public void onError(int code, String message) {
                if (progressBar != null) {
                    removeView(progressBar);
                }
                // On failure the event carries an empty url and FAIL, so the listener can mark
                // this identifier as not sent.
                new SortEvent(identifier, "", ContentType.IMAGE, ResultStatus.FAIL, false).postEvent();
            }

            @Override
            public void onImageSent(FirebaseMessage message) {
                if (progressBar != null) {
                    removeView(progressBar);
                }
                // The uploaded url is loaded only when the local preview left no drawable;
                // otherwise the preview stays on screen.
                if (image.getDrawable() == null) {
                    com.bumptech.glide.Glide.with(getContext().getApplicationContext())
                            .load(message.message)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(image);
                }

                // Reports the uploaded url, so listeners receive the remote address instead of the
                // local path.
                new SortEvent(identifier, message.message, ContentType.IMAGE, ResultStatus.SUCCESS, false).postEvent();
            }
        });
    }

    /**
     * Shows an image that already has a url, hides the spinner at once without waiting for a
     * result, and sends that url under the given identifier.
     */
    private void loadRemoteImage(int identifier, String url){
        com.bumptech.glide.Glide.with(this.getContext().getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).into(image);
        if (progressBar != null) {
            removeView(progressBar);
        }
        ImHelper.sendImage(identifier, url);
    }

    /**
     * Created but not attached; setTextFail attaches it on FAIL. It sits to the left of
     * messageText even when the row shows an image.
     */
    private void createExclamationView(){
        exclamationImage = new ZalrirexImageView(this.getContext());
        exclamationImage.setId(View.generateViewId());
        exclamationImage.setScaleType(ImageView.ScaleType.FIT_XY);
        exclamationImage.setBackgroundResource(R.drawable.ic_service_notice);
        LayoutParams exclamationParams = new LayoutParams(AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize));
        exclamationParams.setMargins(0, AppUtils.dpToPx(5), AppUtils.dpToPx(5), 0);
        exclamationParams.addRule(LEFT_OF, messageText.getId());
        exclamationImage.setLayoutParams(exclamationParams);
    }

    private void createAnsweredView() {
        answeredView = new AnsweredView(this.getContext());
        answeredView.setId(View.generateViewId());
        LayoutParams answeredParams = new LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
        answeredView.setLayoutParams(answeredParams);
        this.addView(answeredView);
    }

    private void createTransferView() {
        transferView = new ConsultationView(this.getContext());
        transferView.setId(View.generateViewId());
        LayoutParams transferParams = new LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
        transferView.setLayoutParams(transferParams);
        this.addView(transferView);
    }

    private void createContainer() {
        container = new RelativeLayout(this.getContext());
        container.setId(View.generateViewId());
        this.addView(container);
    }

    private void createImageView() {
        image = new ZalrirexImageView(this.getContext());
        image.setId(View.generateViewId());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5));
        image.setBackgroundResource(R.drawable.design_fill_latte_brown);
        // The image box is 40% of the content width wide and 60% tall; with width 1080 that is
        // ceil(432) by ceil(648) px. setLeftMode replaces these params using the same sizes.
        LayoutParams imageParams = new LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 40.0), AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 60.0));
        image.setLayoutParams(imageParams);
        this.addView(image);
    }

    private void createTextView() {
        messageText = new ZalrirexTextView(this.getContext());
        messageText.setId(View.generateViewId());
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        messageText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        messageText.setMaxWidth(contentWidth);
        messageText.setPadding(AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10));
        // This black background is temporary; setLeftMode replaces it with the bubble drawable.
        messageText.setBackgroundColor(AppUtils.getColor(R.color.black));
        this.addView(messageText);
    }

    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
    }

    private void createOrderView() {
        orderView = new OrderItemView(this.getContext());
        orderView.setId(View.generateViewId());
        orderView.setVisibility(View.GONE);
        LayoutParams orderParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        orderView.setLayoutParams(orderParams);
        this.addView(orderView);
    }

    private void createProductView() {
        productView = new MessageProductItemView(this.getContext());
        productView.setId(View.generateViewId());
        productView.setVisibility(View.GONE);
        LayoutParams productParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        productView.setLayoutParams(productParams);
        this.addView(productView);
    }

    private void createProgressBar(){
        progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleSmall);
        progressBar.setId(View.generateViewId());
        // Replaces the default spinner drawable with the app's own progress drawable.
        progressBar.setIndeterminateDrawable(this.getContext().getResources().getDrawable(R.drawable.progress_design));
    }

    private void createPicView() {
        picImage = new ZalrirexImageView(this.getContext());
        picImage.setId(View.generateViewId());
        picImage.setBackgroundResource(R.drawable.ic_pic_zalrirex);
        picImage.setVisibility(View.GONE);
        // Hidden until setLeftMode chooses between this picture and the user avatar.
        container.addView(picImage);
    }

    private void createServiceNameView() {
        serviceNameText = new ZalrirexTextView(getContext());
        serviceNameText.setId(View.generateViewId());
        serviceNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        serviceNameText.setTextColor(AppUtils.getColor(R.color.black));
        serviceNameText.setMaxWidth(contentWidth);
        serviceNameText.setPadding(0, 0, AppUtils.dpToPx(10), AppUtils.dpToPx(5));
        serviceNameText.setIncludeFontPadding(false);
        serviceNameText.setVisibility(View.GONE);
        this.addView(serviceNameText);
    }

    private void createUserImageView() {
        userImage = new ZalrirexLoadImageView(getContext());
        userImage.setId(View.generateViewId());
        // The profile image is set once at creation, with R.drawable.ic_pic_user given as the
        // fallback.
        userImage.setImageWithFallback(AppUtils.getProfileImageUri(getContext()), R.drawable.ic_pic_user);
        userImage.setVisibility(View.GONE);
        container.addView(userImage);
    }

    public void showTransfer(String serviceId, String topicId, boolean isCoordinated, boolean isAdviserConsultationEnabled) {
        // Same pattern as the other show methods: clear old state, bind the new data, then make
        // only this one content view visible.
        resetViews();
        transferView.setConsultations(serviceId, topicId, isAdviserConsultationEnabled);
        // isCoordinated decides whether the transfer panel's people-service entry is shown.
        transferView.setPeopleServiceVisible(isCoordinated);
        messageText.setVisibility(GONE);
        image.setVisibility(GONE);
        transferView.setVisibility(VISIBLE);
        answeredView.setVisibility(GONE);
        orderView.setVisibility(GONE);
        productView.setVisibility(GONE);
    }

    public void showAnswered(ChatMessage message, boolean isSolved) {
        resetViews();
        answeredView.bind(message, isSolved);
        messageText.setVisibility(GONE);
        image.setVisibility(GONE);
        transferView.setVisibility(GONE);
        answeredView.setVisibility(VISIBLE);
        orderView.setVisibility(GONE);
        productView.setVisibility(GONE);
    }

    public void setAnsweredListeners(OnClickListener answeredClickListener, OnClickListener transferClickListener) {
        answeredView.setAnsweredOnClickListener(answeredClickListener);
        answeredView.setTransferOnClickListener(transferClickListener);
    }

    /**
     * Unlike the other show methods, this does not call resetViews, so an attached warning icon
     * stays in place. url is what gets displayed; imageUrl is only tested to choose a branch.
     */
    public void showImage(final int identifier, String url, String imageUrl, ResultStatus status) {
        try {
            // A non-empty imageUrl, or no logged-in model, leads to the send paths: a status other
            // than SUCCESS uploads the local file at url, while SUCCESS sends url as it is.
            // Otherwise the image is only displayed and nothing is sent.
            if ((imageUrl != null && !imageUrl.isEmpty()) || ImHelper.getLoginModel() == null) {
                if (status != ResultStatus.SUCCESS) {
                    loadLocalImage(identifier,url);
                } else {
                    loadRemoteImage(identifier, url);
                }
            } else {
                if (progressBar != null) {
                    removeView(progressBar);
                }
                com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(url)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(image);
            }
            messageText.setVisibility(GONE);
            image.setVisibility(VISIBLE);
            transferView.setVisibility(GONE);
            answeredView.setVisibility(GONE);
            orderView.setVisibility(GONE);
            productView.setVisibility(GONE);
            // Positions the spinner to the left of the image. This only takes effect if
            // setLeftMode has attached the spinner.
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize));
            progressParams.setMargins(0, AppUtils.dpToPx(5), AppUtils.dpToPx(5), 0);
            progressParams.addRule(LEFT_OF, image.getId());
            progressBar.setLayoutParams(progressParams);
        } catch (Exception e) {

        }
    }

    public void resetTextColor() {
        // Replaces the deep_gray set in createTextView; setTextFail calls this every time.
        messageText.setTextColor(AppUtils.getColor(R.color.deep_black));
    }

    public void showOrder(String storeId, OnlineServiceOrderInfo orderInfo, boolean isLeft) {
        resetViews();
        orderView.bind(storeId, orderInfo, isLeft);
        messageText.setVisibility(GONE);
        image.setVisibility(GONE);
        transferView.setVisibility(GONE);
        answeredView.setVisibility(GONE);
        orderView.setVisibility(VISIBLE);
        productView.setVisibility(GONE);
    }

    public void setExclamationImageViewOnClickListener(OnClickListener listener){
        exclamationImage.setOnClickListener(listener);
    }

    public void setImageOnClickListener(OnClickListener listener){
        image.setOnClickListener(listener);
    }

    /**
     * Lays the row out for one side. Left shows picImage with content to the right of the
     * container. Right aligns the container and the user avatar to the parent's right edge, puts
     * content to the left, and attaches the spinner.
     */
    public void setLeftMode(boolean isLeft) {
        try {
            resetViews();
            // Container width is the side margin plus 30 + 10 + 5 dp, giving 45 + 135 = 180 px for
            // a 45 px margin at density 3.
            LayoutParams containerParams = new LayoutParams(AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(avatarSize + spacing + 5), LayoutParams.WRAP_CONTENT);
            if (!isLeft) {
                containerParams.addRule(ALIGN_PARENT_RIGHT);
            }
            container.setLayoutParams(containerParams);
            if (isLeft) {
                userImage.setVisibility(GONE);
                picImage.setVisibility(VISIBLE);
            } else {
                userImage.setVisibility(VISIBLE);
                picImage.setVisibility(GONE);
            }

            // Only the visible avatar gets new params; its margin matches the side margin on the
            // outer edge.
            LayoutParams iconParams = new LayoutParams(AppUtils.dpToPx(avatarSize), AppUtils.dpToPx(avatarSize));
            if (isLeft) {
                iconParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
                picImage.setLayoutParams(iconParams);
            } else {
                iconParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
                iconParams.addRule(ALIGN_PARENT_RIGHT);
                userImage.setLayoutParams(iconParams);
            }

            LayoutParams serviceNameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every content view is anchored below serviceNameText, so a hidden (GONE) service
            // name lets the content move up to the top of the row.
            serviceNameParams.addRule(isLeft ? RIGHT_OF : LEFT_OF, container.getId());
            serviceNameText.setLayoutParams(serviceNameParams);

            messageText.setBackgroundResource(R.drawable.design_border_message_white_);
            LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            messageParams.addRule(BELOW, serviceNameText.getId());
            messageParams.addRule(isLeft ? RIGHT_OF : LEFT_OF, container.getId());
            messageText.setLayoutParams(messageParams);

            image.setBackgroundResource(R.drawable.design_border_message_white_);
            LayoutParams imageParams = new LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 40.0), AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 60.0));
            imageParams.addRule(BELOW, serviceNameText.getId());
            imageParams.addRule(isLeft ? RIGHT_OF : LEFT_OF, container.getId());
            image.setLayoutParams(imageParams);

            LayoutParams transferParams = new LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
            transferParams.addRule(BELOW, serviceNameText.getId());
            transferParams.addRule(isLeft ? RIGHT_OF : LEFT_OF, container.getId());
            transferView.setLayoutParams(transferParams);

            LayoutParams answeredParams = new LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
            answeredParams.addRule(BELOW, serviceNameText.getId());
            answeredParams.addRule(isLeft ? RIGHT_OF : LEFT_OF, container.getId());
            answeredView.setLayoutParams(answeredParams);

            LayoutParams orderParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            orderParams.addRule(BELOW, serviceNameText.getId());
            orderParams.addRule(isLeft ? RIGHT_OF : LEFT_OF, container.getId());
            orderView.setLayoutParams(orderParams);

            LayoutParams productParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            productParams.addRule(BELOW, serviceNameText.getId());
            productParams.addRule(isLeft ? RIGHT_OF : LEFT_OF, container.getId());
            productView.setLayoutParams(productParams);

            // Only right-side rows get a spinner, and resetViews above guarantees it is detached
            // first.
            if (!isLeft) {
                addView(progressBar);
            }
        } catch (Exception e) {

        }
    }

    public void setServiceName(String serviceName){
        // Hidden first, so a null or empty name hides a label left over from an earlier binding.
        serviceNameText.setVisibility(GONE);
        if (serviceName != null && !serviceName.isEmpty()) {
            serviceNameText.setText(serviceName);
            serviceNameText.setVisibility(VISIBLE);
        }
    }

    public void setText(String text){
        try {
            // The regex matches a literal backslash followed by n, so a received "a\nb" written as
            // two characters shows as two lines. A null text throws here, and the catch leaves the
            // row unchanged.
            messageText.setText(text.replaceAll("\\\\n", "\n"));
            messageText.setLineSpacing(0, 1.4f);
            messageText.setVisibility(VISIBLE);
            image.setVisibility(GONE);
            transferView.setVisibility(GONE);
            answeredView.setVisibility(GONE);
            orderView.setVisibility(GONE);
            productView.setVisibility(GONE);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize));
            progressParams.setMargins(0, AppUtils.dpToPx(5), AppUtils.dpToPx(5), 0);
            // The spinner sits left of the text bubble, in the same spot the warning icon uses.
            progressParams.addRule(LEFT_OF, messageText.getId());
            progressBar.setLayoutParams(progressParams);
        } catch (Exception e) {

        }
    }

    /**
     * FAIL swaps the spinner for the warning icon, and the parent check stops the icon from being
     * added twice. SUCCESS removes both. Any other status only resets the text color, so the
     * spinner stays.
     */
    public void setTextFail(ResultStatus status){
        resetTextColor();
        if(status == ResultStatus.FAIL){
            if (exclamationImage.getParent() == null) {
                this.addView(exclamationImage);
            }

            if(progressBar != null){
                removeView(progressBar);
            }
        } else if(status == ResultStatus.SUCCESS){

            if(progressBar != null){
                removeView(progressBar);
            }

            if(exclamationImage != null){
                removeView(exclamationImage);
            }
        }
    }

    public void setTransferOnClickListener(OnClickListener listener) {
        transferView.setTransferOnClickListener(listener);
    }

    /**
     * Shows the product card only; storeId is passed to the card with the product info.
     */
    public void showProduct(String storeId, OnlineServiceProductInfo productInfo) {
        resetViews();
        productView.bind(storeId, productInfo);
        messageText.setVisibility(GONE);
        image.setVisibility(GONE);
        transferView.setVisibility(GONE);
        answeredView.setVisibility(GONE);
        orderView.setVisibility(GONE);
        productView.setVisibility(VISIBLE);
    }
}
