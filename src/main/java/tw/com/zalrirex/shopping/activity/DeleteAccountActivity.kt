/*
 * Hosts the account-deletion layout under a bordered toolbar whose title the layout can replace as
 * pages load. The toolbar's left button and the hardware back key both call the layout's goBack,
 * which steps back through web history or closes the screen. The back key is always consumed here,
 * so it never reaches the default handling.
 */
package tw.com.zalrirex.shopping.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import app.base2.BaseActivity
import app.util2.AppUtils
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.contain_view.custom_layout.DeleteAccountLayout

class DeleteAccountActivity : BaseActivity() {

    private var accountLayout: DeleteAccountLayout? = null
    private fun goBack() {
        accountLayout?.goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)

        // 初始化 UI
        toolbar?.setBackgroundResource(R.drawable.design_toolbar_border)
        getLeftLayout().visibility = View.VISIBLE
        getLeftLayout().setOnClickListener(clickListener)
        getTitleView().text = AppUtils.getString(R.string.delete_account)
        getTitleView().visibility = View.VISIBLE

        // The layout can be found only after setContentView inflates it; the callback lets web
        // page titles overwrite the toolbar text.
        accountLayout = findViewById(R.id.delete_account_layout)
        accountLayout?.setTitleCallback(object : DeleteAccountLayout.TitleCallback {
            override fun onTitleChanged(title: String) {
                getTitleView().text = title
            }
        })

        // Full-size params are set in code and replace whatever sizes the inflated XML gave the
        // layout.
        this.accountLayout?.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private val clickListener = View.OnClickListener {
        goBack()
    }
}
