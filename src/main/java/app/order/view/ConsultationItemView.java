/*
 * Builds, in code, a list row that shows one consultation question as brown, vertically centred
 * text with 10dp above and below, next to a service icon view that starts hidden. The constructor
 * creates the icon before the text, so the icon's generated id already exists when
 * setCustomerService anchors the text to it. setQuestionData fills the text from a
 * PopularConsultation. setCustomerService instead turns the same row into a service prompt: it
 * shows a 20dp icon, turns the text black and swaps in a fixed string.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.PopularConsultation;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * ConsultationItemView shows a consultation question
 */


public class ConsultationItemView extends RelativeLayout {

    private ZalrirexTextView questionText;
    private ZalrirexImageView serviceIcon;

    private void initViews(){
        createServiceIcon();
        createQuestionText();
    }

    /**
     * 客服圖示，預設隱藏
     */
    private void createServiceIcon(){
        serviceIcon = new ZalrirexImageView(this.getContext());
        serviceIcon.setId(View.generateViewId());
        // The icon is created first and left GONE, so until setCustomerService runs the question
        // text lays out alone against the row's left edge.
        serviceIcon.setVisibility(GONE);
        this.addView(serviceIcon);
    }

    /**
     * 建立問題文字
     */
    private void createQuestionText(){
        questionText = new ZalrirexTextView(this.getContext());
        questionText.setId(View.generateViewId());
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        questionText.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
        questionText.setLineSpacing(0.0f, 1.4f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        questionText.setLayoutParams(params);
        this.addView(questionText);
    }

    /**
     * 顯示客服圖示，並依參數顯示客服或留言的提示文字
     * @param customerService
     */
    public void setCustomerService(boolean customerService){

        serviceIcon.setVisibility(VISIBLE);
        serviceIcon.setBackgroundResource(R.drawable.ic_userservice);
        // These params replace the icon's defaults entirely with a fixed 20dp square that is
        // vertically centred and pushed down 10dp.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(20), AppUtils.dpToPx(20));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        serviceIcon.setLayoutParams(iconParams);

        questionText.setTextColor(AppUtils.getColor(R.color.black));
        // The flag only chooses between two string resources; the icon and layout are the same
        // either way.
        questionText.setText(AppUtils.getString(customerService ? R.string.use_people_customer_service : R.string.use_leave_message));
        // Fresh params replace those from createQuestionText, so the 10dp bottom margin is dropped
        // and an 11dp gap to the right of the icon is added.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(AppUtils.dpToPx(11), AppUtils.dpToPx(10), 0, 0);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.addRule(RelativeLayout.RIGHT_OF, serviceIcon.getId());
        questionText.setLayoutParams(textParams);
    }

    /**
     * 顯示問題文字
     * @param question
     */
    public void setQuestionData(PopularConsultation question){

        // Prefixes a full-width dot to the question. The question field is read directly, so a
        // null argument throws.
        questionText.setText("．" + question.question);
    }

    public ConsultationItemView(Context context) {
        super(context);
        initViews();
    }
}
