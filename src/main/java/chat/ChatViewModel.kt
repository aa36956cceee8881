package chat

import android.content.Context
import auth.AuthManager
import com.zalrirex.shopping.R
import dagger.hilt.android.qualifiers.ApplicationContext
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavArgs
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.gson.JsonParser
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import network.ServiceRepository
import state.UiState
import tw.com.zalrirex.shopping.api.model.IMLoginModel
import tw.com.zalrirex.shopping.api.model.PopularConsultation
import viewmodel.result

/** ChatFragment's arguments: a product's number for a chat about it, and an order's number for one about that order. */
data class ChatArgs(val chatRoomId: String = "", val orderId: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ChatArgs(bundle.getString("chatRoomId").orEmpty(), bundle.getString("orderId").orEmpty())
    }
}

/** The conversation the server opened: about order [id] ("" for none) or product [productNo]; [leaveMessage] while no agent is online. */
data class ChatRoom(val id: String, val productNo: String, val leaveMessage: Boolean)

enum class LineStatus { SENDING, SENT, FAILED }

/** A line of the chat: the member's ([self]) or the service's, a text or a picture's address ([image]); [notice] for the service's notices. */
data class ChatLine(
    val key: String,
    val text: String,
    val self: Boolean,
    val image: Boolean = false,
    val sender: String = "",
    val status: LineStatus = LineStatus.SENT,
    val notice: Boolean = false,
)

/**
 * The chat with customer service. The conversation (the member's, about an order or a pre-sale
 * product) and the assistant's popular questions come from the app's own customer-service calls;
 * the lines travel over the Firebase Realtime Database at im/<sig>/messages as the app's chat
 * sends them: the member's first message hands the conversation to an agent, and while no agent
 * is online the messages are left for later instead; a guest is asked to log in first. Pictures
 * go to Firebase Storage first and are sent as their address. The screen's one-time requests
 * ([confirmSend], [copyMessage], [linkOpen], [productAction], [loginRequired]) are set by the chat
 * screen and reset by the fragment as it acts on them.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    private val repository: ServiceRepository,
    private val authManager: AuthManager,
    @ApplicationContext private val context: Context,
) : ViewModel(), ChildEventListener {
    val lines = MutableLiveData<List<ChatLine>>(emptyList())
    val hotQuestions = MutableLiveData<List<PopularConsultation>>(emptyList())
    val dialogState = MutableLiveData<UiState<*>>()
    val error = MutableLiveData<Throwable?>()
    val loading = MutableLiveData(false)
    val loginState = MutableLiveData<Boolean>()
    /** The member asks for an agent: the fragment checks the chat session and lets them pick what it is about. */
    val loginRequired = MutableLiveData(false)
    val roomNavigation = MutableLiveData("")
    val productAction = MutableLiveData("")
    val confirmSend = MutableLiveData("")
    val copyMessage = MutableLiveData("")
    val linkOpen = MutableLiveData("")
    /** An order the chat should be about. */
    val orderLoad = MutableLiveData("")

    private val room = MutableLiveData<UiState<ChatRoom>>()
    private var requested: Pair<String, String>? = null
    private var login: IMLoginModel? = null
    private var paired = false
    private var leaveMode = false
    private var listening: DatabaseReference? = null
    private val seen = HashSet<String>()
    private var localCount = 0
    private var assistantName = ""

    /** Follows [orderLoad] while the view of [owner] lasts. */
    fun attach(owner: LifecycleOwner) {
        orderLoad.observe(owner) { order ->
            if (order.isNotBlank() && !order.equals(requested?.first, ignoreCase = true)) start(order, "")
        }
    }

    /**
     * The conversation of this screen: about [orderId], else the product [roomId], else the
     * member's own. It is opened once; a new view only listens again, or opens it again after it failed.
     */
    fun chatState(context: Context, roomId: String, orderId: String): LiveData<UiState<ChatRoom>> {
        val last = requested
        if (last == null) start(orderId, roomId) else if (room.value is UiState.ErrorState) start(last.first, last.second) else listen()
        return room
    }

    /** The view is gone: stop listening for lines (the conversation stays open). */
    fun release() {
        listening?.removeEventListener(this)
        listening = null
    }

    override fun onCleared() {
        release()
    }

    private fun start(orderNo: String, productNo: String) {
        release()
        requested = orderNo to productNo
        login = null
        paired = false
        seen.clear()
        if (!authManager.isLoggedIn()) {
            room.value = UiState.ErrorState(IllegalStateException(context.getString(R.string.chat_login_needed)))
            return
        }
        room.value = UiState.Loading
        viewModelScope.launch {
            val state = result {
                val assistant = repository.assistant(orderNo, productNo)
                val session = repository.startChat(orderNo, productNo)
                login = session
                paired = session.isContinue
                leaveMode = session.isLeaveMsg
                assistantName = assistant.serviceName.orEmpty()
                hotQuestions.value = assistant.hotFAQ.orEmpty()
                lines.value = listOfNotNull(assistant.message?.takeIf { it.isNotBlank() }?.let { ChatLine("assistant", it, false, sender = assistantName) }) +
                    session.histories.orEmpty().map { ChatLine("h-" + it.identifierKey, it.content.orEmpty(), it.from == 1, it.type == 3, it.serviceName.orEmpty()) } +
                    listOfNotNull(session.message?.takeIf { session.isLeaveMsg && it.isNotBlank() }?.let { ChatLine("leave", it, false, notice = true) })
                listen()
                ChatRoom(session.currentOrderNo.orEmpty(), session.currentProductNo.orEmpty(), session.isLeaveMsg)
            }
            room.value = state
            if (state is UiState.OrderEvent) loginState.value = true
        }
    }

    private fun listen() {
        val session = login ?: return
        if (listening != null) return
        listening = messages(session).also { it.addChildEventListener(this) }
    }

    private fun messages(session: IMLoginModel) =
        FirebaseDatabase.getInstance().getReference().child("im").child(session.sig).child("messages")

    /** The assistant answers a popular question at once. */
    fun ask(question: PopularConsultation) {
        add(ChatLine(nextKey(), question.question.orEmpty(), true))
        add(ChatLine(nextKey(), question.answer.orEmpty(), false, sender = assistantName))
    }

    fun sendMessage(context: Context, text: String) {
        val body = text.trim()
        if (body.isEmpty()) return
        val key = nextKey()
        add(ChatLine(key, body, true, status = LineStatus.SENDING))
        deliver(key, TEXT, body)
    }

    /** Sends a line that failed once more: a picture as a picture, uploaded again unless it was. */
    fun resendMessage(context: Context, text: String) {
        val picture = lines.value.orEmpty().any { it.status == LineStatus.FAILED && it.text == text && it.image }
        discardMessage(text)
        when {
            !picture -> sendMessage(context, text)
            text.startsWith("http") -> nextKey().let { key -> add(ChatLine(key, text, true, image = true, status = LineStatus.SENDING)); deliver(key, IMAGE, text) }
            else -> sendImage(context, Uri.parse(text))
        }
    }

    /** Drops a line that failed. */
    fun discardMessage(text: String) {
        lines.value = lines.value.orEmpty().filterNot { it.status == LineStatus.FAILED && it.text == text }
    }

    /** Uploads the picture at [uri], then sends its address. */
    fun sendImage(context: Context, uri: Uri) {
        val key = nextKey()
        add(ChatLine(key, uri.toString(), true, image = true, status = LineStatus.SENDING))
        viewModelScope.launch {
            val url = runCatching {
                val file = withContext(Dispatchers.IO) {
                    File(context.cacheDir, "chat-${UUID.randomUUID()}.jpg").also { file ->
                        (context.contentResolver.openInputStream(uri) ?: error("No picture at $uri")).use { input ->
                            file.outputStream().use { input.copyTo(it) }
                        }
                    }
                }
                try {
                    upload(FirebaseStorage.getInstance().getReference().child(UUID.randomUUID().toString()), Uri.fromFile(file))
                } finally {
                    withContext(Dispatchers.IO) { file.delete() }
                }
            }
            url.onSuccess { deliver(key, IMAGE, it) }
                .onFailure {
                    update(key) { line -> line.copy(status = LineStatus.FAILED) }
                    dialogState.value = UiState.ErrorState(it)
                }
        }
    }

    private suspend fun upload(ref: StorageReference, file: Uri): String {
        val metadata = StorageMetadata.Builder().setContentType("image/jpeg").build()
        suspendCancellableCoroutine<Unit> { cont ->
            ref.putFile(file, metadata)
                .addOnSuccessListener { cont.resume(Unit) }
                .addOnFailureListener { cont.resumeWithException(it) }
        }
        return ref.downloadUrl.await().toString()
    }

    private fun deliver(key: String, type: Int, body: String) {
        val session = login
        if (session == null) {
            update(key) { it.copy(status = LineStatus.FAILED) }
            return
        }
        viewModelScope.launch {
            val sent = runCatching {
                if (leaveMode) {
                    repository.leaveMessage(session.id, type, body)
                } else {
                    if (!paired) {
                        val agent = repository.pair(session.id)
                        paired = agent.isMatch
                        if (agent.isMatch && !agent.msg.isNullOrBlank()) add(ChatLine(nextKey(), agent.msg, false, sender = agent.serviceName.orEmpty()))
                    }
                    messages(session).push().setValue(
                        mapOf(
                            "type" to type, "cId" to session.id, "message" to body, "desc" to "",
                            "orderNo" to session.currentOrderNo.orEmpty(), "isRealCS" to "", "sender" to session.identifier,
                            "timestamp" to ServerValue.TIMESTAMP, "putMessage" to true,
                        )
                    ).await()
                }
            }
            update(key) { line -> line.copy(status = if (sent.isSuccess) LineStatus.SENT else LineStatus.FAILED, text = if (type == IMAGE) body else line.text) }
        }
    }

    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
        val session = login ?: return
        val m = snapshot.getValue(Any::class.java) as? Map<*, *> ?: return
        val time = m["timestamp"] as? Long ?: return
        if (time < session.timestamp || !seen.add(snapshot.key.orEmpty())) return
        val sender = m["sender"]?.toString().orEmpty()
        if (sender == session.identifier) return
        val message = m["message"]?.toString().orEmpty()
        when ((m["type"] as? Long)?.toInt()) {
            TEXT, IMAGE -> add(ChatLine(snapshot.key.orEmpty(), message, false, m["type"] == IMAGE.toLong(), sender))
            AGENT_ONLINE -> {
                // An agent took up the conversation left in leave-message mode.
                leaveMode = false
                paired = true
                if (message.isNotBlank()) add(ChatLine(snapshot.key.orEmpty(), message, false, notice = true))
            }
            SYSTEM -> {
                val notice = runCatching { JsonParser.parseString(m["desc"].toString()).asJsonObject.get("msg").asString }.getOrNull()
                    ?: message
                if (notice.isNotBlank()) add(ChatLine(snapshot.key.orEmpty(), notice, false, notice = true))
            }
        }
    }

    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
    }

    override fun onChildRemoved(snapshot: DataSnapshot) {
    }

    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
    }

    override fun onCancelled(error: DatabaseError) {
    }

    private fun nextKey() = "local-" + ++localCount

    private fun add(line: ChatLine) {
        lines.value = lines.value.orEmpty() + line
    }

    private fun update(key: String, change: (ChatLine) -> ChatLine) {
        lines.value = lines.value.orEmpty().map { if (it.key == key) change(it) else it }
    }

    private companion object {
        const val SYSTEM = 1
        const val TEXT = 2
        const val IMAGE = 3
        const val AGENT_ONLINE = 4
    }
}
