/*
 * Fetches the message-center lists for the index, products, events, logistics and customer
 * service. Most categories come in pairs: a fixed endpoint with version=3 in its query, and a
 * {path} variant that takes a sequence string. Products have only the fixed form and events only
 * the path form. Each call decodes into a list of message DTOs.
 */
package app.api;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import tw.com.zalrirex.shopping.api.model.EventMessageDto;
import tw.com.zalrirex.shopping.api.model.LogisticsMessageDto;
import tw.com.zalrirex.shopping.api.model.MessageCenterIndexItemDto;
import tw.com.zalrirex.shopping.api.model.NotificationMessageDto;

/**
 * The fixed query sits in the annotation, so getLogisticsMessages requests
 * v3/messagecenter/logistics?version=3, while getLogisticsMessagesByPath("5") requests
 * v3/messagecenter/logistics/5 with no version query. Product messages reuse LogisticsMessageDto
 * rather than a type of their own.
 */
public interface MessageCenterService {

    /**
     * 取得訊息中心首頁訊息
     *
     * @return 訊息中心首頁訊息
     */
    @GET("v3/messagecenter/index?version=3")
    Call<ArrayList<MessageCenterIndexItemDto>> getIndexMessages();

    /**
     * 取得訊息中心首頁訊息
     *
     * @param path 序號
     * @return 訊息中心首頁訊息
     */
    @GET("v3/messagecenter/index/{path}")
    Call<ArrayList<MessageCenterIndexItemDto>> getIndexMessagesByPath(
            @Path("path") String path
    );

    /**
     * 取得商品訊息
     *
     * @return 商品訊息
     */
    @GET("v3/messagecenter/product?version=3")
    Call<ArrayList<LogisticsMessageDto>> getProductMessages();

    /**
     * 取得活動訊息
     *
     * @param path 序號
     * @return 活動訊息
     */
    @GET("v3/messagecenter/event/{path}")
    Call<ArrayList<EventMessageDto>> getEventMessages(
            @Path("path") String path
    );

    /**
     * 取得物流訊息
     *
     * @return 物流訊息
     */
    @GET("v3/messagecenter/logistics?version=3")
    Call<ArrayList<LogisticsMessageDto>> getLogisticsMessages();

    /**
     * 取得物流訊息
     *
     * @param path 序號
     * @return 物流訊息
     */
    @GET("v3/messagecenter/logistics/{path}")
    Call<ArrayList<LogisticsMessageDto>> getLogisticsMessagesByPath(
            @Path("path") String path
    );

    /**
     * 取得客服訊息
     *
     * @return 客服訊息
     */
    @GET("v3/messagecenter/customerservice?version=3")
    Call<ArrayList<NotificationMessageDto>> getCustomerServiceMessages();

    /**
     * 取得客服訊息
     *
     * @param path 序號
     * @return 客服訊息
     */
    @GET("v3/messagecenter/customerservice/{path}")
    Call<ArrayList<NotificationMessageDto>> getCustomerServiceMessagesByPath(
            @Path("path") String path
    );
}
