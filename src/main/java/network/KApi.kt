package network

import app.network.ApiClientProvider
import auth.AuthManager
import com.google.protobuf.MessageLite
import com.google.protobuf.Parser
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The K generation's transport: a protobuf message posted to a path of the shop's API host
 * (https://api.shop.example/, or the `shop.api.base` setting) as application/x-protobuf, the
 * answer parsed as a protobuf message. The member's token goes as AUTHORIZATION. Only HTTP 200
 * is success; anything else throws [KApiException]. Each area's repository calls [call] with
 * its own paths and messages.
 */
@Singleton
class KApi @Inject constructor(
    private val okHttp: OkHttpClient,
    private val authManager: AuthManager,
) {
    val baseUrl: String = ApiClientProvider.baseUrlFor("https://api.shop.example/")

    suspend fun <T : MessageLite> call(path: String, request: MessageLite, parser: Parser<T>): T =
        withContext(Dispatchers.IO) {
            val http = Request.Builder()
                .url(baseUrl + path)
                .header("AUTHORIZATION", authManager.accessToken())
                .header("DEVICE_ID", authManager.deviceId())
                .post(request.toByteArray().toRequestBody(PROTOBUF))
                .build()
            okHttp.newCall(http).execute().use { response ->
                val bytes = response.body?.bytes() ?: ByteArray(0)
                if (response.code != 200) throw KApiException(response.code, errorText(String(bytes)))
                parser.parseFrom(bytes)
            }
        }

    /** The server's error text: the "message" of a JSON error body, else the body itself. */
    private fun errorText(body: String): String =
        runCatching { org.json.JSONObject(body).optString("message") }.getOrNull()?.takeIf { it.isNotEmpty() } ?: body

    companion object {
        val PROTOBUF = "application/x-protobuf".toMediaType()
    }
}

/** A K call answered with another status than 200; [message] is the server's error text. */
class KApiException(val code: Int, message: String) : IOException(message)
