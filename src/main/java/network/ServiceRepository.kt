package network

import android.content.Context
import app.api.CustomerServiceImService
import app.api.MemberInfoService
import app.api.MessageCenterService
import app.network.ApiClientProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Call
import tw.com.zalrirex.shopping.api.model.AiInfoModel
import tw.com.zalrirex.shopping.api.model.EventMessageDto
import tw.com.zalrirex.shopping.api.model.IMCustomerModel
import tw.com.zalrirex.shopping.api.model.IMLoginModel
import tw.com.zalrirex.shopping.api.model.LeaveMessageDto
import tw.com.zalrirex.shopping.api.model.LogisticsMessageDto
import tw.com.zalrirex.shopping.api.model.MemberCustomerServiceInfoItem
import tw.com.zalrirex.shopping.api.model.MessageCenterIndexItemDto
import tw.com.zalrirex.shopping.api.model.NotificationMessageDto

/**
 * The K screens' message-centre and customer-service calls. They are the app's own calls (the
 * Retrofit services in app/api), so both generations read and change the same message centre,
 * help centre and chat sessions: reading a message list marks its messages read.
 */
@Singleton
class ServiceRepository @Inject constructor(@ApplicationContext private val context: Context) {

    private fun messages() = ApiClientProvider(context).authClient().create(MessageCenterService::class.java)

    private fun member() = ApiClientProvider(context).authClient().create(MemberInfoService::class.java)

    private fun im() = ApiClientProvider(context).authClient().create(CustomerServiceImService::class.java)

    /** The message centre's categories for a member, or a guest's (the sales only). */
    suspend fun index(member: Boolean): List<MessageCenterIndexItemDto> =
        call { if (member) messages().indexMessages else messages().getIndexMessagesByPath("free") }

    /** Sales and events, newest first (everyone's). */
    suspend fun events(): List<EventMessageDto> = call { messages().getEventMessages("free") }

    /** The member's shipping updates. */
    suspend fun logistics(): List<LogisticsMessageDto> = call { messages().getLogisticsMessages() }

    /** The member's back-in-stock notices. */
    suspend fun arrivals(): List<LogisticsMessageDto> = call { messages().getProductMessages() }

    /** The member's customer-service messages. */
    suspend fun customerService(): List<NotificationMessageDto> = call { messages().getCustomerServiceMessages() }

    /** How to reach customer service, with the popular questions. */
    suspend fun contact(): MemberCustomerServiceInfoItem = call { member().customerService }

    /** The help centre: each type's name and its questions. */
    suspend fun helps(): List<Pair<String, List<String>>> =
        call { member().helps }.map { type -> type.key.orEmpty() to type.value.orEmpty().map { it.question.orEmpty() } }

    /** The assistant's greeting and popular questions for a chat about an order, a product or neither. */
    suspend fun assistant(orderNo: String, productNo: String): AiInfoModel = call {
        when {
            orderNo.isNotBlank() -> im().getAiInfo(orderNo)
            productNo.isNotBlank() -> im().getPresaleAiInfo(productNo)
            else -> im().customerServiceInfo
        }
    }

    /** Opens (or continues) the member's conversation about an order, a product or neither. */
    suspend fun startChat(orderNo: String, productNo: String): IMLoginModel = call {
        when {
            orderNo.isNotBlank() -> im().getImLogin(orderNo)
            productNo.isNotBlank() -> im().getPresaleIm(productNo)
            else -> im().memberIm
        }
    }

    /** Hands the conversation to an agent, when one is online. */
    suspend fun pair(conversationId: Int): IMCustomerModel = call { im().updateIm(conversationId) }

    /** Leaves a text (msgType 2) or a picture's address (3) while no agent is online. */
    suspend fun leaveMessage(conversationId: Int, msgType: Int, body: String) {
        val dto = LeaveMessageDto()
        dto.conversationId = conversationId
        dto.msgType = msgType
        dto.msgBody = body
        call { im().leaveMessage(dto) }.close()
    }

    private suspend fun <T> call(request: () -> Call<T>): T = withContext(Dispatchers.IO) {
        val response = request().execute()
        response.body() ?: throw IOException(errorMessage(response.errorBody()?.string()) ?: "HTTP ${response.code()}")
    }

    /** The message of the server's error answer ({"code", "message"}). */
    private fun errorMessage(body: String?): String? =
        runCatching { JSONObject(body.orEmpty()).optString("message") }.getOrNull()?.takeIf { it.isNotBlank() }
}
