/*
 * Shows an editable name field and saves the trimmed entry over the network. Only when the server
 * accepts it does the dialog report the name and close. newInstance sets the prefill and the
 * callback on the instance rather than passing them as arguments.
 */
package com.zalrirex.shopping.ui.personnelinfo

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.api.MemberInfoService
import app.network.ApiClientProvider
import com.zalrirex.shopping.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tw.com.zalrirex.shopping.api.model.ModifyMemberInfo
import util.showToast

/**
 * Asks the member's new name, starting from [name], and saves it (the app's PUT v1/users); the
 * saved name goes to [onSelected]. A name the server refuses is told and the dialog stays.
 */
class EditNameDialog : DialogFragment() {
    private var name = ""
    private var onSelected: (String) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            id = R.id.edit_name
            setText(name)
            setSingleLine()
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.edit_name)
            .setView(input)
            .setPositiveButton(R.string.confirm, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        // The confirm button gets its listener only once the dialog is shown. This replaces the
        // builder's default, which dismisses on every tap, so a failed save keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { save(input.text.toString().trim()) }
        }
        return dialog
    }

    private fun save(newName: String) {
        val context = requireContext().applicationContext
        lifecycleScope.launch {
            // Any exception from building the client or making the call becomes a null response,
            // which falls into the failure toast below.
            val response = runCatching {
                // The blocking execute runs on the IO dispatcher; the result comes back to the
                // main thread for the callback and the dismiss.
                withContext(Dispatchers.IO) {
                    ApiClientProvider(context).authClient().create(MemberInfoService::class.java)
                        .updateMemberInfo(ModifyMemberInfo().apply { name = newName }).execute()
                }
            }.getOrNull()
            if (response?.isSuccessful == true) {
                // The body is closed because its content is never read.
                response.body()?.close()
                onSelected(newName)
                dismiss()
            } else {
                showToast(R.string.edit_name_failed)
            }
        }
    }

    companion object {
        fun newInstance(name: String, onSelected: (String) -> Unit) = EditNameDialog().apply {
            this.name = name
            this.onSelected = onSelected
        }
    }
}
