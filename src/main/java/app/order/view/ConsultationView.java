/*
 * Builds a bordered card with a title, a list of popular consultation questions and a
 * customer-service row at the bottom. setConsultations parses a JSON list and adds the title. It
 * then stacks one ConsultationItemView per question, each BELOW the previous row tracked in
 * questionViews, and appends the service row. Tapping a question posts a ConsultationEvent for it.
 * setPeopleServiceVisible and setTransferOnClickListener later set the service row's visibility
 * and click. clearItems empties the card so it can be filled again.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.event.ConsultationEvent;
import com.google.gson.reflect.TypeToken;
import app.navigation.ClickThrottle;
import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.PopularConsultation;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class ConsultationView extends RelativeLayout {

    private RelativeLayout container;

    private ConsultationItemView peopleServiceView;

    /**
     * Rows in stacking order, title first and then each question. It does not include the service
     * row. The BELOW rules index into this list.
     */
    private ArrayList<View> questionViews = new ArrayList<>();

    public ConsultationView(Context context) {
        super(context);
        initBackground();
        createContainer();
    }

    private void initBackground() {
        setBackgroundResource(R.drawable.design_border_message_white_);
    }

    private void createContainer() {
        container = new RelativeLayout(getContext());
        container.setId(View.generateViewId());
        container.setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(10)
                , AppUtils.dpToPx(13), AppUtils.dpToPx(10));
        container.setLayoutParams(new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(container);
    }

    /**
     * Assumes questionViews holds only the title when called, because step i anchors to
     * questionViews.get(i). With one title and three questions, the rows sit below the title, row
     * 1 and row 2. clearItems must therefore run before another setConsultations.
     */
    private void addQuestions(ArrayList<PopularConsultation> consultations, boolean isShow) {
        for (int i = 0; i < consultations.size(); i++) {
            ConsultationItemView consultationItemView = new ConsultationItemView(getContext());
            consultationItemView.setId(View.generateViewId());
            consultationItemView.setQuestionData(consultations.get(i));
            consultationItemView.setOnClickListener(new QuestionClickListener(consultations.get(i)));
            RelativeLayout.LayoutParams params = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // the title view sits at index 0, so index i is the previous row
            params.addRule(RelativeLayout.BELOW, questionViews.get(i).getId());
            consultationItemView.setLayoutParams(params);
            container.addView(consultationItemView);
            questionViews.add(consultationItemView);
        }
        setPeopleServiceView(isShow);
    }

    private void addTitleAndQuestions(String title, ArrayList<PopularConsultation> consultations, boolean isShow) {
        ZalrirexTextView titleTextView = new ZalrirexTextView(getContext());
        titleTextView.setId(View.generateViewId());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        titleTextView.setTextColor(AppUtils.getColor(R.color.deep_black));
        titleTextView.setText(title);
        RelativeLayout.LayoutParams params = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,AppUtils.dpToPx(10));
        titleTextView.setLayoutParams(params);
        container.addView(titleTextView);
        questionViews.add(titleTextView);
        addQuestions(consultations, isShow);
    }

    /**
     * Creates a new service row on each call and keeps it in peopleServiceView, so the visibility
     * and listener setters act on the newest row. The row goes below the last question, or at the
     * top when questionViews is empty.
     */
    private void setPeopleServiceView(boolean isShow){
        peopleServiceView = new ConsultationItemView(getContext());
        peopleServiceView.setCustomerService(isShow);
        RelativeLayout.LayoutParams params = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (questionViews.size() > 0) {
            params.addRule(RelativeLayout.BELOW, questionViews.get(questionViews.size() - 1).getId());
        }
        peopleServiceView.setLayoutParams(params);
        container.addView(peopleServiceView);
    }

    /**
     * Removes every child, including the service row, and resets the stacking list. The next
     * setConsultations then starts at index 0 with the title.
     */
    public void clearItems(){
        container.removeAllViews();
        questionViews.clear();
    }

    /**
     * Gson reads data as a JSON array of PopularConsultation. The title and rows are appended to
     * whatever the container already holds.
     */
    public void setConsultations(String title, String data, boolean isShow) {
        Type type = new TypeToken<List<PopularConsultation>>() {}.getType();
        ArrayList<PopularConsultation> consultations = new Gson().fromJson(data, type);
        addTitleAndQuestions(title, consultations, isShow);
    }

    /**
     * Does nothing before the first setConsultations, because no service row exists yet.
     */
    public void setPeopleServiceVisible(boolean visible){
        if(peopleServiceView != null){
            peopleServiceView.setVisibility(visible? View.VISIBLE: View.GONE);
        }
    }

    public void setTransferOnClickListener(OnClickListener listener){
        if(peopleServiceView != null){
            peopleServiceView.setOnClickListener(listener);
        }
    }

    /**
     * Each question row gets its own instance holding that row's consultation, and that
     * consultation is what the posted event carries.
     */
    private class QuestionClickListener implements OnClickListener {

        PopularConsultation consultation;

        public QuestionClickListener(PopularConsultation consultation) {
            this.consultation = consultation;
        }

        @Override
        public void onClick(View view) {
            if (ClickThrottle.allowSlowClick()) {
                new ConsultationEvent(consultation).postEvent();
            }
        }
    }
}
