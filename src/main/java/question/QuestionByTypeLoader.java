/*
 * Builds a QuestionService from the authenticated client at construction; loadByType passes the
 * getUnreadQuestions request for a type, with the caller's callback, to the inherited
 * bindCallbacks.
 */
package question;

import app.api.QuestionService;
import app.network.ApiClientProvider;
import api.error.ApiErrorHandler;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class QuestionByTypeLoader extends ApiErrorHandler {
    private QuestionService api;

    public QuestionByTypeLoader() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(QuestionService.class);
    }

    public void loadByType(String type, ApiCallback callback) {
        bindCallbacks(api.getUnreadQuestions(type), callback);
    }
}
