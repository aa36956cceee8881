/*
 * Builds a QuestionService from the authenticated client at construction; loadById then hands the
 * getQuestions request for an id, with the caller's callback, to the inherited bindCallbacks.
 */
package question;

import app.api.QuestionService;
import app.network.ApiClientProvider;
import api.error.ApiErrorHandler;
import callback.ApiCallback;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class QuestionByIdLoader extends ApiErrorHandler {
    private QuestionService api;

    public QuestionByIdLoader() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(QuestionService.class);
    }

    public void loadById(String id, ApiCallback callback) {
        bindCallbacks(api.getQuestions(id), callback);
    }
}
