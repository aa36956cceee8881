/*
 * Shows a title and a numbered list, both taken from the fragment arguments. The list is built as
 * one block of text, one line per item. A leading-margin span then indents each item's wrapped
 * lines past the start of its first line.
 */
package com.zalrirex.shopping.ui.listInformation

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.LeadingMarginSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalrirex.shopping.R
import common.BaseFragment
import auth.AuthManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import datastore.DataStoreRepository
import databinding.ListInformationBinding

@AndroidEntryPoint(BaseFragment::class)
class ListInformationFragment : Hilt_ListInformationFragment<ListInformationBinding>() {

    companion object {}

    override fun onReload(bundle: Bundle?) { }

    override
    fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = ListInformationBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = getTitle()
        binding.btnReturn.setOnClickListener { }

        val listItems: List<String> = getListItems()
        // Numbers the items from 1 and separates them with newlines, so each item is its own
        // paragraph for the span below; for example ["Milk", "Eggs"] becomes "1. Milk\n2. Eggs".
        val formattedList = listItems.mapIndexed { index, item ->
            "${index + 1}. $item"
        }.joinToString("\n")

        binding.tvContent.text = with(SpannableStringBuilder()) {
            append(formattedList)
            // With a first-line margin of 0 and a rest margin of space_24, each item's first line
            // starts flush and any wrapped continuation lines of that item are indented by that
            // dimension.
            setSpan(
                LeadingMarginSpan.Standard(0, resources.getDimensionPixelSize(R.dimen.space_24)),
                0,
                formattedList.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Copies the builder into an immutable SpannedString, which becomes the result of the
            // with block and is assigned to the text view.
            SpannedString(this)
        }
        binding.tvContent.visibility = View.VISIBLE
    }

    /**
     * Falls back to an empty title when there are no arguments or the key is absent.
     */
    private fun getTitle(): String = arguments?.getString("key_title") ?: ""

    /**
     * Falls back to an empty list when there are no arguments or the key is absent.
     */
    private fun getListItems(): ArrayList<String> = arguments?.getStringArrayList("key_list_item") ?: arrayListOf()

    override fun getScreenName(): String  = "ListInformationFragment"

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    @Inject
    lateinit var authManager: AuthManager

    override fun getRepository() = dataStoreRepository
}
