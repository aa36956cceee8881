/*
 * Grid cell image that loads a remote picture through Glide at a fixed decode size. setImageInfo
 * stores the path and target size in the public fields, and loadImage builds the request from
 * them, so the fields must be set first. clearImage clears whatever request is bound to this view,
 * so a reused cell can drop an old load before new info arrives.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import app.util2.AppUtils


/**
 * 雜誌 => 單品 item 圖
 */
class MagazineGridImageView : ZalrirexImageView {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    var imagePath : String = ""
    var resizeWidth : Int = 0
    var resizeHeight : Int = 0


    fun clearImage() = Glide.with(context.applicationContext).clear(this)


    fun setImageInfo(path : String, resizeWidth : Int, resizeHeight : Int){
        this.imagePath = path
        this.resizeWidth = resizeWidth
        this.resizeHeight = resizeHeight
    }



    @SuppressLint("CheckResult")
    fun loadImage(){

        // No request is made until a non-empty path and two sizes above zero are set. With the
        // defaults (empty, 0, 0) loadImage does nothing.
        if (imagePath.isEmpty() || resizeWidth <= 0 || resizeHeight <= 0){
            return
        }


        val config = DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true).build()


        val glide = Glide.with(context.applicationContext)

        // When AppUtils reports low memory, decoding drops to RGB_565, which uses 2 bytes per
        // pixel instead of 4. override keeps the bitmap at resizeWidth by resizeHeight, and the
        // gray ColorDrawable shows until the image arrives.
        glide.load(AppUtils.toWebpUrl(imagePath))
                .transition(DrawableTransitionOptions.with(config))
                .format(if (AppUtils.hasEnoughMemory()) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565)
                .priority(Priority.IMMEDIATE)
                .override(resizeWidth, resizeHeight)
                .dontAnimate()
                .placeholder(ColorDrawable(AppUtils.getColor(R.color.gray_white_EEE)))
                .into(this)
    }


    
}
