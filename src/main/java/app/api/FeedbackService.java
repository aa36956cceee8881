/*
 * Submits one FeedbackItem as a POST body and returns the reply as an undecoded ResponseBody that
 * the caller must close.
 */
package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import tw.com.zalrirex.shopping.api.model.FeedbackItem;

public interface FeedbackService {
    /**
     * 遞交使用者意見回饋
     *
     * @param body 意見回饋內容
     * @return 是否遞交成功
     */
    @POST("v1/feedback")
    Call<ResponseBody> submitFeedback(
            @Body FeedbackItem body
    );
}
