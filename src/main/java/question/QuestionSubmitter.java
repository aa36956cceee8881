/*
 * Sends a user question. The constructor creates a QuestionService from the authenticated client
 * using the application context. submitQuestion wraps the item in a createQuestion request and
 * hands it, with the callback, to the inherited bindCallbacks.
 */
package question;

import app.api.QuestionService;
import app.network.ApiClientProvider;
import api.error.ApiErrorHandler;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.UserQuestionItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * 提交問題。
 */

public class QuestionSubmitter extends ApiErrorHandler {
    private QuestionService api;

    public QuestionSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(QuestionService.class);
    }

    public void submitQuestion(UserQuestionItem item, ApiCallback callback) {
        bindCallbacks(api.createQuestion(item), callback);
    }
}
