/*
 * Shows the countries the shop delivers to in a list dialog and sends the member to the overseas
 * address form for the one tapped. The dialog is built empty and returned at once; a coroutine
 * then loads the countries from CartRepository and fills the list. A failed load shows its message
 * as a toast and closes the dialog, while a tap navigates from the parent fragment with the
 * country's code as the "country" argument.
 */
package overseas

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.CartRepository
import util.navigateTo
import util.showToast

/**
 * Settings' overseas addresses: the countries the shop delivers to; the one picked opens the
 * overseas address form for it.
 */
@AndroidEntryPoint(DialogFragment::class)
class OverseaAddressDialog : Hilt_OverseaAddressDialog() {

    @Inject
    lateinit var cartRepository: CartRepository

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.oversea_address)
            .setItems(arrayOf<CharSequence>(), null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        lifecycleScope.launch {
            val countries = runCatching { cartRepository.countries().countriesList }.getOrElse {
                showToast(it.message.orEmpty())
                dismiss()
                return@launch
            }
            dialog.listView.adapter = android.widget.ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                countries.map { it.name })
            dialog.listView.setOnItemClickListener { _, _, position, _ ->
                val parent = requireParentFragment()
                dismiss()
                parent.findNavController().navigateTo(R.id.editOverseaAddressFragment, bundleOf("country" to countries[position].code))
            }
        }
        return dialog
    }

    companion object {
        fun newInstance() = OverseaAddressDialog()
    }
}
