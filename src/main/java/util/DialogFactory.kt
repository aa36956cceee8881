package util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.DialogCallback

/** Builds and shows the app's standard dialogs. */
object DialogFactory {

    /**
     * Shows the alert [config] describes. The positive button (text or "OK") runs [onPositive];
     * a negative button appears when the config names one, and runs [onNegative]. Both close it.
     */
    fun create(
        context: Context,
        config: DialogConfig,
        onPositive: () -> Unit,
        onNegative: () -> Unit = {},
    ): Dialog {
        val builder = AlertDialog.Builder(context)
            .setMessage(config.messageText)
            .setCancelable(config.cancelable)
            .setPositiveButton(config.positiveButtonText ?: context.getString(R.string.dialog_ok)) { _, _ -> onPositive() }
        if (config.titleResId != 0) builder.setTitle(config.titleResId) else config.title?.let { builder.setTitle(it) }
        config.negativeButtonText?.let { text -> builder.setNegativeButton(text) { _, _ -> onNegative() } }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(config.cancelable)
        if (config.cornerRadiusDp > 0f) {
            dialog.window?.setBackgroundDrawable(GradientDrawable().apply {
                cornerRadius = config.cornerRadiusDp
                setColor(context.getColor(R.color.white))
            })
        }
        dialog.show()
        return dialog
    }

    /** The dialog MainActivity keeps while fragments wait for the user to go on or cancel. */
    fun createPendingDialog(activity: Activity, onGo: () -> Unit, onCancel: () -> Unit): Dialog =
        create(activity, DialogConfig(messageText = activity.getString(R.string.pending_dialog_message), cancelable = false,
            negativeButtonText = activity.getString(R.string.cancel)), onGo, onCancel)

    /**
     * Asks for a number between 1 and [max], starting at [count]; the chosen number (a larger one
     * is lowered to [max]) goes to [callback].
     */
    fun createNumberDialog(context: Context, title: Int, max: Int, count: Int, callback: DialogCallback): AlertDialog {
        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(count.toString())
        }
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                input.text.toString().toIntOrNull()?.let { callback.onCountSet(minOf(it, max)) }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        return dialog
    }
}
