package widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import app.order.view.ConsultationItemView;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ChatMessage;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Assistant's answer bubble in the chat, with two choices under it until one is taken: "solved",
 * and the row that goes on with a person (an agent, or a left message when online chat is off).
 * Styled like ConsultationView, the bubble of the hot questions.
 */
public class AnsweredView extends RelativeLayout {
    private RelativeLayout container;
    private ZalrirexTextView answerText;
    private ZalrirexTextView solvedText;
    private ConsultationItemView transferItem;

    public AnsweredView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.design_border_message_white_);
        createContainer();
        createAnswerText();
        createSolvedText();
        createTransferItem();
    }

    private void createContainer() {
        container = new RelativeLayout(getContext());
        container.setId(View.generateViewId());
        container.setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(10), AppUtils.dpToPx(13), AppUtils.dpToPx(10));
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(container);
    }

    private void createAnswerText() {
        answerText = new ZalrirexTextView(getContext());
        answerText.setId(View.generateViewId());
        answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        answerText.setTextColor(AppUtils.getColor(R.color.deep_black));
        answerText.setLineSpacing(0, 1.4f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, AppUtils.dpToPx(10));
        answerText.setLayoutParams(params);
        container.addView(answerText);
    }

    private void createSolvedText() {
        solvedText = new ZalrirexTextView(getContext());
        solvedText.setId(View.generateViewId());
        solvedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        solvedText.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
        solvedText.setText(AppUtils.getString(R.string.answer_solved));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10));
        params.addRule(RelativeLayout.BELOW, answerText.getId());
        solvedText.setLayoutParams(params);
        container.addView(solvedText);
    }

    private void createTransferItem() {
        transferItem = new ConsultationItemView(getContext());
        transferItem.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, solvedText.getId());
        transferItem.setLayoutParams(params);
        container.addView(transferItem);
    }

    /**
     * Shows the answer text (a literal backslash-n becomes a line break, as in MessageTypeView).
     * canOnlineIm picks the person row's text: an agent when true, a left message when false. Once
     * the message is answered, both choices are hidden.
     */
    public void bind(ChatMessage message, boolean canOnlineIm) {
        String text = message.message == null ? "" : message.message.replaceAll("\\\\n", "\n");
        answerText.setText(text);
        transferItem.setCustomerService(canOnlineIm);
        int choices = message.isAnswered ? GONE : VISIBLE;
        solvedText.setVisibility(choices);
        transferItem.setVisibility(choices);
    }

    public void setAnsweredOnClickListener(OnClickListener listener) {
        solvedText.setOnClickListener(listener);
    }

    public void setTransferOnClickListener(OnClickListener listener) {
        transferItem.setOnClickListener(listener);
    }
}
