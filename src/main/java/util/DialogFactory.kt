package util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.DialogCallback
import kotlin.math.floor

/** Builds and shows the app's standard dialogs. */
object DialogFactory {

    /**
     * Shows the alert [config] describes. A confirm button appears when [onConfirm] is given; the
     * cancel button runs [onCancel] when given. Each gets the tapped button, and both close it.
     * With [outsideDismiss] a tap outside closes it.
     */
    fun create(
        context: Context,
        config: DialogConfig,
        onConfirm: ((View) -> Unit)? = null,
        onCancel: ((View) -> Unit)? = null,
        outsideDismiss: Boolean = false,
    ): Dialog {
        val content = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null)
        val glyph = content.findViewById<TextView>(R.id.dialog_glyph)
        val title = content.findViewById<TextView>(R.id.dialog_title)
        val message = content.findViewById<TextView>(R.id.dialog_message)
        val styled = config.titleResId != 0 && context.resources.getResourceTypeName(config.titleResId) == "style"
        if (styled) TextViewCompat.setTextAppearance(title, config.titleResId)
        else if (config.titleResId != 0) show(glyph, context.getString(config.titleResId))
        show(title, config.title)
        show(message, config.messageText)
        if (config.contentTextSize > 0f) message.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.contentTextSize)
        if (config.titleSize > 0f) (if (styled) title else glyph).let { heading ->
            heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxOf(config.titleSize, message.textSize))
            // a heading wider than the dialog is lowered till it fits one line, but not below the message's size
            content.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                val wide = heading.paint.measureText(heading.text.toString())
                val room = view.width - view.paddingLeft - view.paddingRight
                if (wide > room) heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxOf(floor(heading.textSize * room / wide), message.textSize))
            }
        }
        if (config.useMonospaceContent) message.typeface = Typeface.MONOSPACE
        if (config.textColor != 0) context.getColor(config.textColor).let { title.setTextColor(it); message.setTextColor(it) }
        val builder = AlertDialog.Builder(context).setView(content).setCancelable(config.cancelable)
        onConfirm?.let { callback ->
            builder.setPositiveButton(config.positiveButtonText ?: context.getString(R.string.dialog_ok)) { dialog, which ->
                callback((dialog as AlertDialog).getButton(which))
            }
        }
        if (config.showCancel || config.negativeButtonText != null) {
            builder.setNegativeButton(config.negativeButtonText ?: context.getString(R.string.cancel)) { dialog, which ->
                onCancel?.invoke((dialog as AlertDialog).getButton(which))
            }
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(outsideDismiss)
        if (config.cornerRadiusDp > 0f) {
            dialog.window?.setBackgroundDrawable(GradientDrawable().apply {
                cornerRadius = config.cornerRadiusDp
                // a light text gets a dark card
                val light = config.textColor != 0 && ColorUtils.calculateLuminance(context.getColor(config.textColor)) > 0.5
                setColor(context.getColor(if (light) R.color.black else R.color.white))
            })
        }
        dialog.show()
        return dialog
    }

    /** The form with its one callback written after the call. */
    fun create(context: Context, config: DialogConfig, onConfirm: (View) -> Unit): Dialog =
        create(context, config, onConfirm, null)

    private fun show(view: TextView, text: CharSequence?) {
        view.text = text
        view.isVisible = text != null
    }

    /** The dialog MainActivity keeps while fragments wait for the user to go on or cancel. */
    fun createPendingDialog(activity: Activity, onGo: () -> Unit, onCancel: () -> Unit): Dialog =
        create(activity, DialogConfig(messageText = activity.getString(R.string.pending_dialog_message), cancelable = false,
            negativeButtonText = activity.getString(R.string.cancel)), { onGo() }, { onCancel() })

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
