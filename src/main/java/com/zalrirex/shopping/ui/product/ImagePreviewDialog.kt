/*
 * Pages full-screen pictures from a list of addresses in a black full-screen dialog; each page
 * fits its picture and closes the dialog when tapped. All input travels in the arguments bundle
 * written by newInstance, so a recreated dialog rebuilds the same pages.
 */
package com.zalrirex.shopping.ui.product

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import util.loadImage

/**
 * The product's colour pictures full screen, side by side, opened on [index] (the first when it
 * is -1). A tap closes it.
 */
class ImagePreviewDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // With no address list the pager has no pages.
        val urls = args.getStringArrayList(ARG_URLS).orEmpty()
        val pager = ViewPager2(requireContext()).apply {
            setBackgroundColor(Color.BLACK)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    ImageView(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        // Dismisses while allowing state loss, so a tap that arrives after the
                        // state is saved does not throw.
                        setOnClickListener { dismissAllowingStateLoss() }
                    }
                ) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val view = holder.itemView as ImageView
                    // Each page is tagged with the colour id at its position, or with null when
                    // the id list is shorter.
                    view.tag = args.getStringArrayList(ARG_COLOR_IDS)?.getOrNull(position)
                    loadImage(view, urls[position])
                }

                // The page count follows the address list only; titles and colour ids do not add
                // pages.
                override fun getItemCount() = urls.size
            }
            // An index of -1 becomes 0, opening the first page without animation.
            setCurrentItem(args.getInt(ARG_INDEX).coerceAtLeast(0), false)
        }
        return Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply { setContentView(pager) }
    }

    companion object {
        private const val ARG_INDEX = "index"
        private const val ARG_TITLES = "titles"
        private const val ARG_COLOR_IDS = "color_ids"
        private const val ARG_URLS = "urls"

        fun newInstance(index: Int, titles: ArrayList<String>, colorIds: ArrayList<String>, imageUrls: ArrayList<String>) =
            ImagePreviewDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_INDEX, index)
                    putStringArrayList(ARG_TITLES, titles)
                    putStringArrayList(ARG_COLOR_IDS, colorIds)
                    putStringArrayList(ARG_URLS, imageUrls)
                }
            }
    }
}
