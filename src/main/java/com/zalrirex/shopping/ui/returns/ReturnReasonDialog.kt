package com.zalrirex.shopping.ui.returns

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.zalrirex.shopping.R
import feature.ReturnViewModel

/**
 * The return reasons of the return form (its parent, a [MultipleReturnFragment]) for one line;
 * the one chosen goes back to the form with whether it needs a note.
 */
class ReturnReasonDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val parent = requireParentFragment()
        val reasons = ViewModelProvider(parent)[ReturnViewModel::class.java].reasons
        val skuId = requireArguments().getString(KEY_SKU).orEmpty()
        val current = reasons.indexOfFirst { it.text == requireArguments().getString(KEY_REASON) }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.return_reason_choose)
            .setSingleChoiceItems(reasons.map { it.text }.toTypedArray(), current) { dialog, which ->
                val reason = reasons[which]
                (parent as? MultipleReturnFragment)?.updateItemReason(skuId, reason.text, reason.needNote)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    /** Shows the dialog unless the screen's state is already saved. */
    fun showSafely(manager: FragmentManager, tag: String) {
        if (!manager.isStateSaved) show(manager, tag)
    }

    companion object {
        private const val KEY_SKU = "sku_id"
        private const val KEY_REASON = "reason"

        fun newInstance(skuId: String, reason: String) = ReturnReasonDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_SKU, skuId)
                putString(KEY_REASON, reason)
            }
        }
    }
}
