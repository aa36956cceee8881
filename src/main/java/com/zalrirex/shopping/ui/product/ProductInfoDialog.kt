/*
 * Builds a bottom sheet that lists information rows as scrolling text, from parallel title and
 * content lists kept in the arguments, so a recreated sheet shows the same rows. Each row's layout
 * depends on which half of its pair is empty and on the table and links flags. The url callback is
 * the only outside hook and is set on the instance, not in the arguments.
 */
package com.zalrirex.shopping.ui.product

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrirex.shopping.R
import shop.InfoRow

/**
 * A sheet of product information rows: headings, and titles with their text. As a table the
 * title and text share a line. With links on, a row whose text is a web address opens it
 * through the url listener.
 */
class ProductInfoDialog : BottomSheetDialogFragment() {

    private var onUrlClick: ((String) -> Unit)? = null

    fun setOnUrlClick(listener: (String) -> Unit) {
        onUrlClick = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val args = requireArguments()
        val titles = args.getStringArrayList(ARG_TITLES).orEmpty()
        val contents = args.getStringArrayList(ARG_CONTENTS).orEmpty()
        val table = args.getBoolean(ARG_TABLE)
        val links = args.getBoolean(ARG_LINKS)
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
        }
        titles.forEachIndexed { i, title ->
            val content = contents.getOrElse(i) { "" }
            // Only when links are on, and then only for contents beginning with "http".
            val isLink = links && content.startsWith("http")
            list.addView(TextView(context).apply {
                // Examples: title "Size" with content "M" gives "Size\tM" as a table, and "Size"
                // and "M" on two lines otherwise. An empty content shows just the title. A link
                // row shows its title, or the address when the title is blank.
                text = when {
                    content.isEmpty() -> title
                    isLink -> title.ifBlank { content }
                    title.isEmpty() -> content
                    table -> "$title\t$content"
                    else -> "$title\n$content"
                }
                // Only the first row is drawn larger, and only when it is a heading.
                textSize = if (content.isEmpty() && i == 0) 18f else 15f
                setPadding(0, 12, 0, 12)
                setTextColor(ContextCompat.getColor(context, if (isLink) R.color.link_blue else R.color.black))
                if (isLink) setOnClickListener { onUrlClick?.invoke(content) }
            })
        }
        return BottomSheetDialog(context).apply { setContentView(ScrollView(context).apply { addView(list) }) }
    }

    companion object {
        private const val ARG_TITLES = "titles"
        private const val ARG_CONTENTS = "contents"
        private const val ARG_TABLE = "table"
        private const val ARG_LINKS = "links"

        fun newInstance(rows: List<InfoRow>, table: Boolean, links: Boolean) = ProductInfoDialog().apply {
            arguments = Bundle().apply {
                putStringArrayList(ARG_TITLES, ArrayList(rows.map { it.title }))
                putStringArrayList(ARG_CONTENTS, ArrayList(rows.map { it.content }))
                putBoolean(ARG_TABLE, table)
                putBoolean(ARG_LINKS, links)
            }
        }
    }
}
