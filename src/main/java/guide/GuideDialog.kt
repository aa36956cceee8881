package guide

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import dialog.ScopedDialogFragment

/**
 * A full-screen guide over a screen: a dimmed mask with a text and its picture. Each tap on the
 * mask goes to onClick (the dialog, the mask, the text), which may change the text for a next
 * step or close the dialog.
 */
class GuideDialog : ScopedDialogFragment() {

    private var onClick: ((GuideDialog, FrameLayout, TextView) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val guide = TextView(context).apply {
            setText(requireArguments().getInt(ARG_TEXT))
            setTextColor(Color.WHITE)
            textSize = 18f
            gravity = Gravity.CENTER
            setCompoundDrawablesWithIntrinsicBounds(0, requireArguments().getInt(ARG_IMAGE), 0, 0)
        }
        val mask = FrameLayout(context).apply {
            setBackgroundColor(Color.parseColor("#B3000000"))
            addView(guide, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        mask.setOnClickListener { onClick?.invoke(this, mask, guide) ?: close() }
        return Dialog(context).apply {
            setContentView(mask)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun close() {
        dismissAllowingStateLoss()
    }

    companion object {
        private const val ARG_TEXT = "text"
        private const val ARG_IMAGE = "image"

        fun newInstance(
            @StringRes text: Int,
            @DrawableRes image: Int,
            onClick: (GuideDialog, FrameLayout, TextView) -> Unit,
        ) = GuideDialog().apply {
            arguments = Bundle().apply {
                putInt(ARG_TEXT, text)
                putInt(ARG_IMAGE, image)
            }
            this.onClick = onClick
        }
    }
}
