/*
 * Renders the chat as one Compose column: a lazy list of the view model's lines followed by its
 * popular questions, a button that asks for an agent, and an input bar. Data flows one way. Lines
 * and questions are read from the view model's LiveData through asState, and taps only call ask,
 * sendMessage or sendImage, or write into the view model's request fields (confirmSend,
 * productAction, copyMessage, linkOpen, loginRequired). The photo picker is registered with the
 * hosting activity's result registry while the screen is composed, and a picked picture goes
 * straight to sendImage.
 */
package chat

import android.util.Patterns
import android.widget.ImageView
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.zalrirex.shopping.R
import util.asState
import util.loadImage

/**
 * The chat: its lines (the member's on the right; a picture shown and opened full screen on a
 * tap; a line held down is copied; a link in a line opens on a tap; a line that failed asks to be
 * sent again), the assistant's popular questions, the way to an agent, and the bar to write or
 * send a picture.
 */
@Composable
fun ChatScreen(viewModel: ChatViewModel) {
    val context = LocalContext.current
    // The empty-list default lets the first frame render before the LiveData delivers a value.
    val lines by viewModel.lines.asState(emptyList())
    val questions by viewModel.hotQuestions.asState(emptyList())
    // Kept across recompositions; it is cleared after each send, whatever sendMessage does with
    // the text.
    var text by remember { mutableStateOf("") }
    // This is null when no ComponentActivity is found, and the photo button then does nothing.
    val picker = photoPicker(context) { viewModel.sendImage(context, it) }
    val listState = rememberLazyListState()
    // Keyed on the count, so it runs when a line is added or dropped, not when update only changes
    // a status. With 5 lines it scrolls to index 4, the last line, and never to the questions
    // after it. The empty check avoids scrolling to -1.
    LaunchedEffect(lines.size) {
        if (lines.isNotEmpty()) listState.scrollToItem(lines.size - 1)
    }
    MaterialTheme(colors = lightColors(primary = colorResource(R.color.color_primary))) { Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp), state = listState) {
            // The line's key ties each bubble's composition to its line across status changes.
            // LazyColumn requires keys to be unique, so local, history and database keys must not
            // collide.
            items(lines, key = { it.key }) { line -> ChatBubble(line, viewModel) }
            // Questions have no key, so they are placed by position after all the lines.
            items(questions) { question ->
                Text(
                    "\u2022 " + question.question.orEmpty(),
                    Modifier.fillMaxWidth().combinedClickable(onClick = { viewModel.ask(question) }).testTag("question").padding(vertical = 6.dp),
                    color = colorResource(R.color.color_primary),
                )
            }
        }
        // The fragment acts on this flag and resets it.
        OutlinedButton({ viewModel.loginRequired.value = true }, Modifier.fillMaxWidth().padding(horizontal = 12.dp).testTag("chat_agent")) {
            Text(stringResource(R.string.contact_service))
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // GetContent takes a MIME filter, here any image type.
            TextButton({ picker?.launch("image/*") }, Modifier.testTag("chat_photo")) { Text(stringResource(R.string.photo)) }
            TextField(text, { text = it }, Modifier.weight(1f).testTag("chat_input"), placeholder = { Text(stringResource(R.string.chat_input_hint)) })
            // The field is cleared even when the trimmed text is empty and sendMessage ignores it.
            Button({ viewModel.sendMessage(context, text); text = "" }, Modifier.padding(start = 8.dp).testTag("chat_send")) {
                Text(stringResource(R.string.send))
            }
        }
    } }
}

/** A picker of a picture on the device (the activity's result registry), while in the composition. */
@Composable
private fun photoPicker(context: Context, onPicked: (android.net.Uri) -> Unit): ActivityResultLauncher<String>? {
    // Shadows the parameter so it can be unwrapped step by step.
    var context: Context? = context
    // LocalContext may be a wrapper around the activity, so wrappers are peeled until an activity
    // or a non-wrapper is reached.
    while (context is ContextWrapper && context !is ComponentActivity) context = context.baseContext
    val registry = (context as? ComponentActivity)?.activityResultRegistry ?: return null
    // Starts null. The effect below sets it after composition, and that state write recomposes, so
    // the launcher is returned on the next pass.
    var launcher by remember { mutableStateOf<ActivityResultLauncher<String>?>(null) }
    // Keyed on the registry, so a different activity gets a new registration.
    DisposableEffect(registry) {
        // A cancelled pick delivers a null uri, which is ignored.
        val registered = registry.register("chat_photo", ActivityResultContracts.GetContent()) { uri -> if (uri != null) onPicked(uri) }
        launcher = registered
        // Unregistering on dispose keeps the callback from outliving the screen.
        onDispose { registered.unregister() }
    }
    return launcher
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ChatBubble(line: ChatLine, viewModel: ChatViewModel) {
    // Notices are plain gray text across the width, with no bubble, tap handling or status mark.
    if (line.notice) {
        Text(line.text, Modifier.fillMaxWidth().padding(vertical = 6.dp), color = Color.Gray, fontSize = 13.sp)
        return
    }
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalAlignment = if (line.self) Alignment.End else Alignment.Start) {
        // A sender name is shown only above others' lines that carry one.
        if (line.sender.isNotBlank() && !line.self) Text(line.sender, color = Color.Gray, fontSize = 12.sp)
        // The picture and text variants share one modifier for their background, taps, tag and
        // padding.
        val bubble = Modifier
            .background(colorResource(if (line.self) R.color.brown_white else R.color.gray_line), RoundedCornerShape(8.dp))
            .combinedClickable(
                onClick = {
                    when {
                        // Order matters: a failed line, even a picture, asks to be resent first.
                        // Only a picture that did not fail opens, by its address. A tap on an
                        // ordinary text line does nothing.
                        line.status == LineStatus.FAILED -> viewModel.confirmSend.value = line.text
                        line.image -> viewModel.productAction.value = line.text
                    }
                },
                onLongClick = { if (!line.image) viewModel.copyMessage.value = line.text },
            )
            .testTag(if (line.self) "line_self" else "line")
            .padding(10.dp)
        // For a picture line, text holds its address: a local uri while uploading, and the
        // uploaded URL once delivered.
        if (line.image) {
            AndroidView({ ImageView(it).apply { scaleType = ImageView.ScaleType.CENTER_CROP } }, bubble.size(120.dp)) { loadImage(it, line.text) }
        } else {
            Text(line.text, bubble, color = colorResource(R.color.dark_1))
        }
        val links = Patterns.WEB_URL.toRegex().findAll(line.text).map { it.value }.filter { it.startsWith("http") }.toList()
        // Each link is a separate tappable line under the bubble; pictures get none.
        if (!line.image) links.forEach { link ->
            Text(
                link,
                Modifier.combinedClickable(onClick = { viewModel.linkOpen.value = link }).testTag("link").padding(vertical = 2.dp),
                color = colorResource(R.color.color_primary),
                textDecoration = TextDecoration.Underline,
                fontSize = 12.sp,
            )
        }
        // The status mark: an ellipsis while sending, a red "!" on failure, nothing once sent.
        Row(horizontalArrangement = Arrangement.End) {
            when (line.status) {
                LineStatus.SENDING -> Text("\u2026", color = Color.Gray, fontSize = 12.sp)
                LineStatus.FAILED -> Text("!", color = colorResource(R.color.red), fontSize = 14.sp)
                LineStatus.SENT -> Unit
            }
        }
    }
}
