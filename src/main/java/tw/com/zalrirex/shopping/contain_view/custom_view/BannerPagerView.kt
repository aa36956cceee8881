/*
 * Shows a horizontally swiping, looping image banner with a dot indicator and timed auto-advance.
 * init builds the view tree: a touch-intercept wrapper holding a ViewPager2, plus dots aligned to
 * the wrapper's bottom. setImageData pads the image list with copies of its last items at the
 * front, sizes the banner from the first image's aspect ratio and installs ViewPagerAdapter. The
 * page-change callback maps padded positions back to real dot indices, jumps silently between
 * copies and real pages when scrolling stops, and restarts the adapter's auto-scroll coroutine on
 * every selection. The adapter loads images with Glide as pages attach, clears them when recycled,
 * and gives each page a click handler that records a count and opens its link.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import config.DisplayConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.navigation.ClickThrottle
import app.navigation.LinkOpener
import tracking.CountTracker
import tw.com.zalrirex.shopping.api.model.ImageLinkBase
import tw.com.zalrirex.shopping.contain_view.custom_layout.PageIndicatorView
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import app.util2.AppUtils
import app.ui.view.ViewPagerTouchInterceptLayout
import tw.com.zalrirex.shopping.R

class BannerPagerView : RelativeLayout {

    private var indicatorView: ViewPagerTouchInterceptLayout? = null
    private var viewPager: ViewPager2? = null
    private var pagerAdapter: ViewPagerAdapter? = null
    private var pointIndicator: PageIndicatorView? = null

    //前方預留的循環頁數
    private var extraPageCount = 2
    /**
     * Padded-list index of the last selected page; the scroll-state handler reads it to decide
     * whether to jump.
     */
    private var currentPosition = 0
    /**
     * Padded list: items A,B,C with two extra pages become B,C,A,B,C. The same list object is
     * handed to the adapter.
     */
    private var imageLinks: ArrayList<ImageLinkBase> = ArrayList()

    /**
     * Only the XML-inflation constructor exists, and it builds the whole child tree at once.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white))
    }

    private fun initIndicator() {
        indicatorView = ViewPagerTouchInterceptLayout(context)
        // The generated id lets the dot indicator be aligned to this wrapper with a RelativeLayout
        // rule.
        indicatorView!!.id = View.generateViewId()

        addView(indicatorView)
    }

    private fun initPointIndicator() {
        pointIndicator = PageIndicatorView(context)
        pointIndicator!!.id = View.generateViewId()

        val linearParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        linearParams.setMargins(0, 0, 0, AppUtils.dpToPx(10f))
        // Aligns the dots' bottom with the banner wrapper, lifted 10dp by the margin above. This
        // needs initIndicator to have run first.
        linearParams.addRule(ALIGN_BOTTOM, indicatorView?.id ?: 0)
        //水平置中
        linearParams.addRule(CENTER_HORIZONTAL)
        pointIndicator?.layoutParams = linearParams

        // Added after the wrapper, so it is drawn over the images.
        addView(pointIndicator)
    }

    private fun initViewPager() {
        viewPager = ViewPager2(context)
        viewPager!!.id = View.generateViewId()

        viewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Child 0 is ViewPager2's internal RecyclerView; turning off its overscroll removes the
        // edge glow at the ends of the list.
        viewPager?.getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER

        viewPager?.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The parameter carries the scroll state, not a page: 0 is idle and 1 is dragging.
            override fun onPageScrollStateChanged(position: Int) {
                super.onPageScrollStateChanged(position)

                when (position) {
                    //停止捲動時，若停在頭尾的複製頁則跳到對應的實際位置
                    0 -> {
                        // Example with A,B,C padded to B,C,A,B,C: resting on index 0, the copy of
                        // B, jumps to index 3, the real B.
                        if (currentPosition == 0) {
                            viewPager?.setCurrentItem(imageLinks.size - extraPageCount, false)
                        } else if (currentPosition == imageLinks.size - 1) {
                            viewPager?.setCurrentItem(1, false)
                        }
                    }

                    //開始拖曳時，若超出範圍則跳回第一張
                    1 -> {
                        // Only a recorded position equal to the padded size triggers this jump to
                        // the first real page at index extraPageCount.
                        if (currentPosition == imageLinks.size) {
                            viewPager?.setCurrentItem(extraPageCount, false)
                        }
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                //自動播放
                pagerAdapter?.stopAutoScroll()
                pagerAdapter?.startAutoScroll()

                //記錄位置
                currentPosition = position
                // Maps the padded index to a dot index. With three items and two extra pages (size
                // 5), index 0 gives (5-4+0+3)%3 = 1 and index 1 gives 2, matching the copies of B
                // and C. Indexes 2 and up subtract 2, so 2,3,4 give 0,1,2.
                pointIndicator?.setPoint(
                    if (position < extraPageCount) {
                        (imageLinks.size - extraPageCount * 2 + position + (imageLinks.size - extraPageCount)) %
                                (imageLinks.size - extraPageCount)
                    } else {
                        position - extraPageCount
                    }
                )
            }
        })

        // The pager lives inside the touch-intercept wrapper, which also gets a reference to it.
        indicatorView?.addView(viewPager)
        viewPager?.let { viewPagerItem ->
            indicatorView?.setCustomViewPager(viewPagerItem)
        }
    }

    /**
     * Copies the list and prepends copies of its last extraPageCount items in their original
     * order. Each insert at 0 shifts the list, so index size-(i+1) picks the next earlier item.
     * A,B,C gives B,C,A,B,C, and a single item A gives A,A,A. The input list is left unchanged.
     */
    private fun createLoopList(list: ArrayList<ImageLinkBase>): ArrayList<ImageLinkBase> {
        val newList: ArrayList<ImageLinkBase> = ArrayList()
        list.forEach { item ->
            newList.add(item)
        }

        if (extraPageCount > 0) {
            for (i in 0 until extraPageCount) {
                newList.add(0, newList[newList.size - (i + 1)])
            }
        }

        return newList
    }

    fun getPagerAdapter(): ViewPagerAdapter? {
        return pagerAdapter
    }

    /**
     * Only stops the timer and drops the reference, so the next setImageData builds a new adapter.
     * The pager keeps its current adapter until then.
     */
    fun clearAdapter() {
        pagerAdapter?.stopAutoScroll()
        pagerAdapter = null
    }

    /**
     * Order matters: the pager is added into the wrapper, and the dots align to the wrapper's id.
     */
    fun init() {
        initBackground()
        initIndicator()
        initViewPager()
        initPointIndicator()
    }

    /**
     * Empty lists are ignored, and nothing happens while an adapter exists, so call clearAdapter
     * first to load new data. action is passed through to every page's click handler.
     */
    fun setImageData(imageArray: ArrayList<ImageLinkBase>, action: String) {
        if (imageArray.size > 0) {
            if (pagerAdapter == null) {
                val imageWidth = DisplayConfig.contentWidths.width
                // Height keeps the first image's aspect ratio at the content width, rounded up. A
                // 750x300 image at width 1080 gives ceil(300*1080/750) = 432.
                val imageHeight = AppUtils.ceilToInt(
                    imageArray[0].height.toDouble() * (DisplayConfig.contentWidths.width.toDouble() /
                            imageArray[0].width.toDouble())
                )

                currentPosition = 0
                imageLinks.clear()
                // Dots count the real images, not the padded pages.
                pointIndicator?.populateDots(imageArray.size, false)

                //設定ViewPager圖片位置
                imageLinks = createLoopList(imageArray)
                indicatorView?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, imageHeight)
                // ViewPager2 lays out pages up to this many away on each side, so every padded
                // page stays created instead of being recycled.
                viewPager?.offscreenPageLimit = imageLinks.size
                pagerAdapter =
                    ViewPagerAdapter(context, imageLinks, imageWidth, imageHeight, action, viewPager)
                viewPager?.adapter = pagerAdapter
                // Starts on the first real item rather than on a copy.
                viewPager?.setCurrentItem(extraPageCount, false)
            }
        }
    }

    class ViewPagerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private var action: String = ""
        private var context: Context? = null
        private var imageLinks: ArrayList<ImageLinkBase> = ArrayList()
        private var viewPager: ViewPager2? = null
        private var imageWidth = 0
        private var imageHeight = 0
        private var autoScrollJob: Job? = null
        /**
         * Milliseconds before the first automatic advance and between later ones.
         */
        private var autoScrollInterval: Long = 5000L

        constructor(
            context: Context,
            imageArray: ArrayList<ImageLinkBase>,
            imageWidth: Int,
            imageHeight: Int,
            action: String,
            viewPager: ViewPager2?,
        ) : super() {
            this.context = context
            this.imageLinks = imageArray
            this.imageWidth = imageWidth
            this.imageHeight = imageHeight
            this.action = action
            this.viewPager = viewPager
        }

        private fun clearImage(imageView: ZalrirexImageView) {
            context?.let { contextInner ->
                Glide.with(contextInner.applicationContext).clear(imageView)
            }
        }

        /**
         * Both branches request the WebP form of the path at the fixed banner size and cache the
         * source data on disk. GIF paths skip the decode-format and priority settings. Other
         * images use ARGB_8888 only when enough memory is reported, otherwise RGB_565; they also
         * load at top priority and bypass the memory cache.
         */
        private fun loadImage(imageView: ZalrirexImageView, imageLink: ImageLinkBase) {
            context?.let { contextInner ->
                val type = if (AppUtils.isGifUrl(imageLink.path)) {
                    Glide.with(contextInner.applicationContext)
                        .load(AppUtils.toWebpUrl(imageLink.path))
                        .override(imageWidth, imageHeight)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate()
                } else {
                    Glide.with(contextInner.applicationContext)
                        .load(AppUtils.toWebpUrl(imageLink.path))
                        .format(
                            if (AppUtils
                                    .hasEnoughMemory()
                            ) DecodeFormat.PREFER_ARGB_8888
                            else
                                DecodeFormat.PREFER_RGB_565
                        )
                        .priority(Priority.IMMEDIATE)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(true)
                        .override(imageWidth, imageHeight)
                        .dontAnimate()
                }

                type.into(imageView)
            }
        }

        /**
         * Cancels any running job, then waits one interval on a new main-thread coroutine before
         * advancing one page. Past the last index it returns to 0: with five padded pages, index 4
         * goes to 0, and the idle handler then moves to index 3.
         */
        fun startAutoScroll() {
            stopAutoScroll()
            autoScrollJob = MainScope().launch {
                delay(autoScrollInterval)
                while (true) {
                    val nextPosition = if ((viewPager?.currentItem ?: 0) + 1 >= imageLinks.size) {
                        0
                    } else {
                        (viewPager?.currentItem ?: 0) + 1
                    }
                    // Changing the page fires onPageSelected, which cancels this job and starts a
                    // new one, so in practice each job makes one step.
                    viewPager?.setCurrentItem(nextPosition)
                    delay(autoScrollInterval)
                }
            }
        }

        fun stopAutoScroll() {
            autoScrollJob?.cancel()
        }

        override fun getItemCount(): Int {
            return imageLinks.size
        }

        /**
         * Only records the item in the view's tag and sets its click handler; the image itself
         * loads when the view attaches.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ImageViewHolder) {
                val imageView = holder.getImageView()

                if (imageView != null) {
                    // The tag is read back in onViewAttachedToWindow, which runs after binding.
                    imageView.tag = imageLinks[position]

                    context?.let { contextInner ->
                        imageView.setOnClickListener(
                            ImageClickListener(
                                contextInner,
                                imageLinks[position],
                                action
                            )
                        )
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_banner_pager_list_design, parent, false)

            return ImageViewHolder(view)
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)

            if (holder is ImageViewHolder) {
                val imageView = holder.getImageView()
                if (imageView != null) {
                    // Loads from the tag set at bind time, so every attach reloads the current
                    // item.
                    val imageLink = imageView.tag as ImageLinkBase

                    loadImage(imageView, imageLink)
                }
            }
        }

        /**
         * Cancels the view's Glide load and releases its image before the holder is reused.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            if (holder is ImageViewHolder) {
                val imageView = holder.getImageView()

                if (imageView != null) {
                    clearImage(imageView)
                }
            }
        }

        class ImageViewHolder : RecyclerView.ViewHolder {
            private var imageView: ZalrirexImageView? = null

            constructor(itemView: View) : super(itemView) {
                imageView = itemView.findViewById(R.id.banner_pager_image_view)
                // Forces a cropped, full-size image regardless of the layout file.
                imageView?.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView?.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            }

            fun getImageView(): ZalrirexImageView? {
                return imageView
            }
        }

        private class ImageClickListener : View.OnClickListener {
            private var imageBase: ImageLinkBase? = null
            private var context: Context? = null
            private var action: String = ""

            constructor(context: Context, imageBase: ImageLinkBase, action: String) : super() {
                this.context = context
                this.imageBase = imageBase
                this.action = action
            }

            override fun onClick(view: View?) {
                // Ignores taps that ClickThrottle rejects and images without a link. Otherwise it
                // records the image's count id before opening its href with the action.
                if (ClickThrottle.allowSlowClick()) {
                    if (!imageBase?.href.isNullOrEmpty()) {
                        CountTracker().track(imageBase!!.countId)
                        context?.let { contextInner ->
                            LinkOpener().openWithTitle(contextInner, imageBase!!.href, action)
                        }
                    }
                }
            }
        }
    }
}
