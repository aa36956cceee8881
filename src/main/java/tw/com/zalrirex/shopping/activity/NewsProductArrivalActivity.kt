/*
 * Shows product arrival messages. It sets the toolbar title and back area, sets the logistics
 * layout to the product category and fills the screen with it, then asks the loader for messages
 * and hands the returned list to the layout.
 */
package tw.com.zalrirex.shopping.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import app.base2.BaseActivity
import app.listing.OrderListLoader
import app.util2.AppUtils
import callback.ApiCallback
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.LogisticsMessageDto
import tw.com.zalrirex.shopping.contain_view.custom_layout.NewsLogisticsLayout
import tw.com.zalrirex.shopping.enum_package.MessageCategory

class NewsProductArrivalActivity : BaseActivity() {

    private val presenter = OrderListLoader()

    /**
     * Readable from outside, but only this activity assigns it.
     */
    var newsLayout: NewsLogisticsLayout? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_product_arrival)
        toolbar?.setBackgroundResource(R.drawable.design_toolbar_border)
        titleText?.text = AppUtils.getString(R.string.news_product_arrival)
        titleText?.visibility = View.VISIBLE
        backLayout?.visibility = View.VISIBLE
        newsLayout = findViewById(R.id.news_product_arrival_layout)
        newsLayout?.setMessageCenterGroupType(MessageCategory.PRODUCT)
        newsLayout?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // The list arrives through the callback; on success it goes to the layout, and an error
        // leaves the layout unchanged.
        presenter.load(object: ApiCallback<ArrayList<LogisticsMessageDto>> {
            override fun onError(errorBody: String) {

            }

            override fun onSuccess(model: ArrayList<LogisticsMessageDto>) {
                newsLayout?.setData(model)
            }
        })
    }
}
