/*
 * Draws a right-aligned "history" label with a small red dot at its top-right corner, inside a
 * fixed 35x30dp box that is vertically centered at the right edge of a view. The dot can be shown
 * or hidden without moving the text. The click listener goes on the box, so a tap on either the
 * text or the dot triggers it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class TextRecordView extends RelativeLayout {

    ZalrirexImageView recordIcon;
    ZalrirexTextView historyText;

    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout container;


    public TextRecordView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    private void initViews() {
        initContainer();
        // The text is added before the dot, so the dot is drawn later and sits on top of the text
        // where they overlap.
        initHistoryText();
        initRecordIcon();
    }

    private void initRecordIcon(){
        recordIcon = new ZalrirexImageView(getContext());
        recordIcon.setImageResource(R.drawable.ic_record_red);
        // An 8dp dot pinned to the box's right edge and 3dp below its top.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(8), AppUtils.dpToPx(8));
        layoutParams.setMargins(0,AppUtils.dpToPx(3),0,0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recordIcon.setLayoutParams(layoutParams);
        container.addView(recordIcon);
    }

    private void initContainer(){
        container = new RelativeLayout(getContext());
        // A fixed 35x30dp box, 5dp in from this view's right edge. Both children are laid out
        // inside it.
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(35), AppUtils.dpToPx(30));
        layoutParams.setMargins(0,0,AppUtils.dpToPx(5),0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.setLayoutParams(layoutParams);
        this.addView(container);
    }

    private void initHistoryText(){
        historyText = new ZalrirexTextView(getContext());
        historyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        historyText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        historyText.setTextColor(AppUtils.getColor(R.color.black));
        historyText.setText(AppUtils.getString(R.string.history));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 7dp right margin leaves room for the dot to the text's right, and the 5dp top margin
        // drops the text below it.
        layoutParams.setMargins(0,AppUtils.dpToPx(5),AppUtils.dpToPx(7),0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        historyText.setLayoutParams(layoutParams);
        container.addView(historyText);
    }

    /**
     * The dot starts visible. GONE takes it out of layout, but the text is not positioned relative
     * to the dot, so the text stays where it is.
     */
    public void setImageVIewVisible(boolean isVisible){
        if(isVisible){
            recordIcon.setVisibility(VISIBLE);
        }
        else {
            recordIcon.setVisibility(GONE);
        }
    }

    /**
     * Listens on the container rather than on the text, so taps anywhere in the 35x30dp box count.
     */
    public void setTextRecordOnClickListener(OnClickListener onClickListener){
        container.setOnClickListener(onClickListener);
    }
}
