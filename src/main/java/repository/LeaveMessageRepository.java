package repository;

import api.error.ApiErrorHandler;

import app.api.CustomerServiceImService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * The customer-service chat session on the server.
 */
public class LeaveMessageRepository extends ApiErrorHandler {
    private final CustomerServiceImService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(CustomerServiceImService.class);

    /**
     * Ends the chat session with this id (the id of the IM login); the result reports nowhere.
     */
    public void endSession(int sessionId) {
        bindCallbacks(service.deleteIm(sessionId), new ApiCallback<ResponseBody>() {
        });
    }
}
