/*
 * Handles questions tied to an order: loading unread data, loading the question thread, and
 * posting a new question.
 */
package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import tw.com.zalrirex.shopping.api.model.Message;
import tw.com.zalrirex.shopping.api.model.MessageUnRead;
import tw.com.zalrirex.shopping.api.model.UserQuestionItem;

/**
 * The two reads put the order number in the path, with unread data under a /unread suffix, while
 * createQuestion posts to the shared v1/users/questions path, so the order number is not in its
 * URL.
 */
public interface QuestionService {

    /**
     * 取得未讀提問資料
     *
     * @param orderNo 訂單編號
     * @return 未讀提問資料
     */
    @GET("v1/users/questions/{orderNo}/unread")
    Call<MessageUnRead> getUnreadQuestions(
            @Path("orderNo") String orderNo
    );

    /**
     * 取得提問回應資料
     *
     * @param orderNo 訂單編號
     * @return 提問回應資料
     */
    @GET("v1/users/questions/{orderNo}")
    Call<Message> getQuestions(
            @Path("orderNo") String orderNo
    );

    /**
     * 新增提問資料
     *
     * @param body 提問
     * @return 是否成功
     */
    @POST("v1/users/questions")
    Call<ResponseBody> createQuestion(
            @Body UserQuestionItem body
    );
}
