/*
 * Builds a white tile that shows a counter image, a title below it and a smaller gray content line
 * below the title, all horizontally centered inside one inner layout. The constructor runs
 * initView once to create every child. After that, the public setters push the image, title,
 * count, unread state, content and text styling into the stored child views. recycle clears those
 * children, drops every child reference and removes all views, which ends the tile's use.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_view.CounterImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class CounterItemView extends RelativeLayout {
    /**
     * Wrap-content inner layout centered in the tile; every child goes into it, so the three views
     * are centered as one block rather than each against the tile.
     */
    private RelativeLayout container;
    /**
     * Scratch params shared by the add methods; each method assigns a fresh instance before adding
     * rules, so no rule carries over from one child to the next.
     */
    private RelativeLayout.LayoutParams params;
    private ZalrirexTextView titleText, contentText;
    private CounterImageView counterImage;

    public CounterItemView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        applyBackground();
        // Order matters: the container must exist before children are added to it, the image
        // before the title and the title before the content, because each later view is placed
        // BELOW the id of the one built before it.
        addContainer();
        addCounterImage();
        addTitleText();
        addContentText();
    }

    private void addContainer(){
        container = new RelativeLayout(getContext());
        container.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        container.setLayoutParams(params);
        addView(container);
    }

    private void addContentText() {
        contentText = new ZalrirexTextView(getContext());
        contentText.setId(View.generateViewId());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_small));
        contentText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, titleText.getId());
        params.addRule(CENTER_HORIZONTAL);
        contentText.setLayoutParams(params);
        container.addView(contentText);
    }

    private void addCounterImage() {
        counterImage = new CounterImageView(getContext());
        counterImage.setId(View.generateViewId());

        counterImage.setTextViewColor(R.color.white);
        counterImage.setTextViewBackgroundColor(R.drawable.design_circle_red);

        // The container box is 36 dp square and the image inside it 30 dp, so the box is 6 dp
        // larger on each axis.
        counterImage.setContainerSize(AppUtils.dpToPx(36), AppUtils.dpToPx(36));
        counterImage.setImageSize(AppUtils.dpToPx(30), AppUtils.dpToPx(30));

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        counterImage.setLayoutParams(params);
        container.addView(counterImage);
    }

    private void applyBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addTitleText() {
        titleText = new ZalrirexTextView(getContext());
        titleText.setId(View.generateViewId());
        // English text gets the font_xs_small size; any other language gets font_small.
        int textSize = AppUtils.isEnglish()?AppUtils.getDimenPx(R.dimen.font_xs_small):AppUtils.getDimenPx(R.dimen.font_small);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        titleText.setTextColor(AppUtils.getColor(R.color.black));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, counterImage.getId());
        params.addRule(CENTER_HORIZONTAL);
        titleText.setLayoutParams(params);
        container.addView(titleText);
    }

    /**
     * Clears the image with 0 and the texts with null before dropping the references, then removes
     * every child; the null checks let a second call run without error.
     */
    public void recycle(){
        container = null;
        if(counterImage != null){
            counterImage.setImage(0);
            counterImage = null;
        }
        if(titleText != null){
            titleText.setText(null);
            titleText = null;
        }
        if(contentText != null){
            contentText.setText(null);
            contentText = null;
        }
        removeAllViews();
    }

    /**
     * If either call throws, the exception is caught and ignored, so a failing image call leaves
     * the title unset.
     */
    public void setImageAndTitle(int image,String title){
        try {
            counterImage.setImage(image);
            titleText.setText(title);
        }catch (Exception e){
        }
    }

    public void setContent(String content){
        contentText.setText(content);
    }

    /**
     * The size is read as dip units.
     */
    public void setContentTextSize(int size){
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
    }

    public void setCount(int count){
        counterImage.setValue(count);
    }

    /**
     * Takes a color resource id and resolves it through AppUtils.getColor before applying it to
     * the title.
     */
    public void setTextColor(int colorRes){
        titleText.setTextColor(AppUtils.getColor(colorRes));
    }

    public void setTextSize(int textSize){
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
    }

    public void setUnread(boolean hasUnread){
        counterImage.setUnreadShow(hasUnread);
    }
}
