/*
 * Shows a member's message history as a RecyclerView list inside a loading layout. setData builds
 * the background and list, puts customer-service notices ahead of the user's questions, and binds
 * the combined list to MessageAdapter. When that list is empty, or setup throws, the loading
 * container is shown instead, with the blank-message icon and text set by setupBackground.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Message;
import tw.com.zalrirex.shopping.api.model.UserQuestionListItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.MessageHistoryView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

public class MessageHistoryLayout extends ZalrirexLoadingLayout {

    //宣告元件(RecyclerView)
    private ZalrirexRecyclerView historyList;
    private ZalrirexLinearLayoutManager layoutManager;
    private RelativeLayout.LayoutParams listParams;
    private MessageAdapter adapter;

    public MessageHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //建立歷史訊息清單
    private void addRecyclerView() {
        historyList = new ZalrirexRecyclerView(getContext());
        listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        historyList.setLayoutParams(listParams);
        this.addView(historyList);
    }

    //初始化歷史訊息頁面
    private void buildViews() {
        setupBackground();
        addRecyclerView();
    }

    private void setupBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // Registers the icon and text the loading container shows when there are no messages.
        updateMessage(R.color.gray_line,R.drawable.ic_blank_message, R.string.no_message_history);
    }

    //歷史訊息卡片適配器
    public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
        ArrayList<UserQuestionListItem> questions = new ArrayList<>();

        public MessageAdapter(ArrayList<UserQuestionListItem> questions) {
            this.questions = questions ;
        }

        //資料筆數
        @Override
        public int getItemCount() {
            return questions.size();
        }

        //綁定資料
        @Override
        public void onBindViewHolder(MessageViewHolder messageViewHolder, int position) {
            // Any exception while binding a row is swallowed, leaving that row as it was.
            try {
                //綁定資料
                messageViewHolder.messageView.setData(questions.get(position));

                //底部線段
                messageViewHolder.messageView.setBottomLineHidden(position == questions.size()-1);
            } catch (Exception e) { }
        }

        //綁定 view
        @Override
        public MessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the holder sets the inner message view's layout params
            // itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_message_history_list_design, null);
            return new MessageViewHolder(v);
        }

        //元件
        public class MessageViewHolder extends RecyclerView.ViewHolder {

            private MessageHistoryView messageView;

            public MessageViewHolder(View v) {
                super(v);
                messageView = v.findViewById(R.id.message_history_message_history_view);
                // Reuses the outer listParams field as scratch; the list's own params were already
                // applied in addRecyclerView.
                listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                messageView.setLayoutParams(listParams);
            }
        }
    }

    //將訊息資料綁定到清單
    public void setData(Message message) {
        try {
            buildViews();

            // A null question list becomes empty, so the notice merge and the size check below can
            // run.
            if (message.questions == null) message.questions = new ArrayList<>();

            //合併客服留言至歷史列表
            for (int i = message.notices != null ? message.notices.size()-1 : -1 ; i>=0 ; i--) {
                // Walking backwards and inserting at index 0 keeps notice order ahead of the
                // questions. With notices [A,B] and questions [Q], B makes [B,Q], then A makes
                // [A,B,Q]. Each notice is flagged isServiceCustom, and the message's own list is
                // modified.
                message.notices.get(i).isServiceCustom = true;
                message.questions.add(0,message.notices.get(i));
            }

            // The adapter uses the merged list, so its count includes the notices.
            adapter = new MessageAdapter(message.questions);
            layoutManager = new ZalrirexLinearLayoutManager(getContext());
            historyList.setLayoutManager(layoutManager);
            historyList.setAdapter(adapter);
            // The progress bar is removed in both outcomes; only the empty check chooses between
            // list and placeholder.
            removeProgressBar();

            //無訊息顯示
            if (message.questions != null && message.questions.size() > 0) hideLoadingContainer();
            else showLoadingContainer();
        } catch (Exception e) {
            // A null message or any setup error ends here. It is logged, and the empty-state
            // container is shown.
            Log.e("MessageHistoryLayout", "setData failed", e);
            removeProgressBar();
            showLoadingContainer();
        }
    }
}
