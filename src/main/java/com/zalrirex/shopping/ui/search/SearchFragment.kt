/*
 * Runs a search screen where the view model supplies a hint and hot keywords, saved history and
 * live suggestions, each drawn by its own observer, while typing into o feeds updateQuery. Every
 * search goes through n's click handler, whether it starts from the keyboard action, a suggestion
 * row or a keyword chip. The request carries a hot keyword's ID when the text equals that chip's
 * keyword, and the raw text otherwise. An empty product list keeps the user here in a no-result
 * state. Otherwise the term is added to history and the screen navigates to results, with
 * searchText shared across restore, request and tracking.
 */
package com.zalrirex.shopping.ui.search

import proto.ListSearchKeywordsResponse
import proto.SearchRequest
import proto.SearchResponse
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import dialog.showError
import state.UiState
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import analytics.ScreenName
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import common.BaseFragment
import ui.SearchFragmentArgs
import ui.SearchSuggestionAdapter
import ui.SearchViewModel
import datastore.DataStoreRepository
import databinding.SearchBinding
import util.NavigationHelper

@AndroidEntryPoint(BaseFragment::class)
class SearchFragment : Hilt_SearchFragment<SearchBinding>() {
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * Read in onViewStateRestored, where its keyword is applied only while searchText is still
     * blank, so a term from an earlier search on this instance is not replaced when the view is
     * rebuilt.
     */
    private val args: SearchFragmentArgs by navArgs()
    /**
     * The lazy values need an attached context and resources, so they are first read when the
     * first chip is built.
     */
    private val textColor: Int by lazy { ContextCompat.getColor(requireContext(), R.color.title) }
    private val textSize: Float by lazy { resources.getDimension(R.dimen.body_text_size) }
    private val chipHeight: Int by lazy { resources.getDimensionPixelSize(R.dimen.search_chip_height) }
    private val chipPadding: Int by lazy { resources.getDimensionPixelSize(R.dimen.search_chip_padding_horizontal) }
    private val viewModel: SearchViewModel by viewModels()
    /**
     * Lives on the fragment rather than the view, so it keeps the last searched term while the
     * view is destroyed and recreated.
     */
    private var searchText = ""

    /**
     * Registers the uiState observer again for the current view owner; observeUiState skips it if
     * onViewCreated already did so for that owner.
     */
    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.bind(viewLifecycleOwner)
        observeUiState()
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): SearchBinding =
        SearchBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeUiState()
        observeHistory()
        observeSuggestions()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // The cursor is moved to the end of the keyword so typing continues after it.
        args.keyword.takeIf { it.isNotBlank() && searchText.isBlank() }?.let { kw ->
            searchText = kw
            binding.o.setText(searchText)
            binding.o.setSelection(searchText.length)
        }
        // Sets the initial state of f because the watcher only reacts to later edits.
        binding.f.isInvisible = binding.o.text.isEmpty()
        // Added after the text is restored, so putting the keyword or saved text back does not
        // call updateQuery; only edits made afterwards do.
        binding.o.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                binding.f.isInvisible = text.isEmpty()
                viewModel.updateQuery(text)
            }
        })
    }

    /** Put the given text in the search field and run a search. */
    private fun setSearchText(content: String) = with(binding) {
        // setText also fires the watcher, so updateQuery receives the new content before the
        // search starts.
        o.setText(content)
        o.setSelection(o.length())
        m.isVisible = false
        // Goes through the same path as a manual search, including the blank check in
        // onSearchClick.
        n.performClick()
    }

    /** Configure the primary UI elements of the screen. */
    private fun setupViews() = with(binding) {
        r.setOnClickListener {
            findNavController().navigateUp()
        }
        f.setOnClickListener {
            // Clear the text in the search field
            o.setText(null)
        }
        k.setOnClickListener {
            viewModel.clearHistory()
        }
        n.setOnClickListener {
            onSearchClick()
        }
        o.setOnEditorActionListener { textView, actionId, _ ->
            // If the user clicked the search button on the keyboard
            // and the search field is not blank, then execute a search
            if (!(textView.text.isBlank() || actionId != EditorInfo.IME_ACTION_SEARCH)) {
                n.performClick()
            }
            true
        }

        // Starts the query empty before the suggestion adapter is attached.
        viewModel.updateQuery("")
        m.adapter = SearchSuggestionAdapter().apply {
            setOnItemClickListener { view ->
                setSearchText((view.tag as? String).orEmpty())
            }
        }

        // The job is tied to the view lifecycle, and isAdded also stops it from calling
        // requireContext once the fragment has left its host during the 500 ms wait.
        viewLifecycleOwner.lifecycleScope.launch {
            // Wait briefly before focusing the search field and showing the keyboard
            delay(500)
            if (!isAdded) return@launch
            binding.o.requestFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.o, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /** Retrieve the search term that the user entered and navigate to the search result screen. */
    private fun onSearchClick() = with(binding) {
        // Blank text returns without hiding the keyboard, changing searchText or sending a
        // request.
        if (o.text.isBlank()) {
            return@with
        }
        hideKeyboard()

        // Retrieve the search text that the user entered from the search field
        searchText = o.text.toString()
        // Look up the hot keyword chip whose keyword matches the search text
        val hotKwId = e.children
            .map { it.tag as ListSearchKeywordsResponse.HotKeyword }
            .find { it.keyword == searchText }?.id.orEmpty()

        // Hide the no result image
        i.isVisible = false

        // Build the search request
        val request = SearchRequest.newBuilder().apply {
            if (hotKwId.isNotBlank()) {
                // If a hot keyword matches > use the ID to search
                setId(hotKwId)
            } else {
                // Otherwise > use the content to search
                setKeyword(searchText)
            }
        }.build()

        // Invoke search operation
        viewModel.search(viewLifecycleOwner, request).observe(viewLifecycleOwner) { uiState ->
            handleSearchResult(hotKwId, uiState)
        }
    }

    /**
     * Hides loading for every state. ErrorState shows the message with true, OrderEvent is handled
     * below, and all other states are ignored.
     */
    private fun handleSearchResult(hotKwId: String, uiState: UiState<*>) {
        hideLoading()
        when (uiState) {
            is UiState.ErrorState -> {
                // Notify the error to the user
                showError(uiState.message, true)
            }

            is UiState.OrderEvent -> {
                // Hide the suggestion list
                binding.m.isVisible = false

                val result = uiState.data as SearchResponse
                // An empty result records a failed search, shows c and i with j invisible, and
                // adds nothing to history, so the user stays on this screen.
                if (result.productsList.isEmpty()) {
                    tracker.trackSearch(searchText, false)
                    binding.j.isInvisible = true
                    binding.c.isVisible = true

                    // No result: show the no result image
                    binding.i.isVisible = true
                } else {
                    tracker.trackSearch(searchText, true)
                    viewModel.addHistory(searchText)
                    // hotKwId may be "" here when the search was made by keyword.
                    NavigationHelper.navigate(
                        findNavController(),
                        SearchFragmentDirections.toSearchResult(
                            hotKeywordId = hotKwId,
                            keyword = searchText,
                            showKeyboard = true,
                        )
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Sizes the text in pixels because getDimension already returns pixels. Tapping a chip runs a
     * full search for its value, and callers set the tag after this returns.
     */
    private fun createKeywordChip(context: Context, value: String) = TextView(context).apply {
        gravity = Gravity.CENTER
        text = value
        setTextColor(textColor)
        setPadding(chipPadding, 0, chipPadding, 0)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        setBackgroundResource(R.drawable.search_tag)
        setOnClickListener {
            setSearchText(value)
        }
    }

    /**
     * Holds the owner the uiState observer was last registered with.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun observeUiState() {
        // Compares by identity: a repeat call for the same view owner is skipped, while a
        // recreated view brings a new owner and a new registration.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            when (uiState) {
                is UiState.ErrorState -> {
                    // Notify the error to the user
                    showError(uiState.message)
                }

                is UiState.OrderEvent -> {
                    val context = requireContext()
                    val result = uiState.data as ListSearchKeywordsResponse

                    // Update the hint text
                    binding.o.hint = result.hint

                    // Populate the hot keywords
                    binding.e.removeAllViews()
                    result.hotKeywordsList.forEach { kw ->
                        binding.e.addView(
                            createKeywordChip(context, kw.keyword).apply {
                                // onSearchClick reads this tag to match typed text to a hot
                                // keyword ID.
                                tag = kw
                            },
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                chipHeight
                            )
                        )
                    }
                }
                else -> {}
            }
        }
    }

    private fun observeHistory() {
        viewModel.history.observe(viewLifecycleOwner) { data ->
            val context = requireContext()
            // Blank entries are dropped before both the visibility decision and the chips.
            val keywords = data.filterNot { it.isBlank() }
            if (keywords.isNotEmpty()) {
                // Show the recently searched if there is at least a keyword and
                binding.j.isVisible = true
                binding.c.isVisible = true

                // hide the no result image
                binding.i.isVisible = false
            } else if (!binding.i.isVisible) {
                binding.j.isVisible = false
                binding.c.isVisible = false
            }

            // History chips are rebuilt on each emission; their tags are plain strings and are
            // never cast like e's tags.
            binding.d.removeAllViews()
            keywords.forEach { kw ->
                binding.d.addView(
                    createKeywordChip(context, kw).apply {
                        tag = kw
                    },
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        chipHeight
                    )
                )
            }
        }
    }

    private fun observeSuggestions() {
        viewModel.suggestions.observe(viewLifecycleOwner) { data ->
            binding.m.isVisible = data.isNotEmpty()
            (binding.m.adapter as? SearchSuggestionAdapter)?.submitList(data)
        }
    }

    override fun getScreenName() = ScreenName.SEARCH.value

    override fun getRepository() = dataStoreRepository
}
