/*
 * Builds, entirely in code, one row for a member's bank account: a radio icon, the account name,
 * the bank name with the account number and a default badge, and a bottom strip with edit and
 * delete buttons. The constructor runs initViews, which creates each layout and view in a fixed
 * order, gives each a generated id and attaches it to its parent. Later views are anchored to
 * earlier ones by id. bindAccount fills the texts, the badge visibility and the radio icon from
 * one entry of MemberBankAccounts. The three listener setters route taps on the row, the edit
 * button and the delete button to the caller.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.util2.AppUtils
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.MemberBankAccounts
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView

class BankSelectInfoView : RelativeLayout {

    /**
     * containerLayout is the white upper block holding the radio, name and bank details, and it is
     * also the tap target for selecting the row. bottomLayout holds the buttons below it.
     */
    private var containerLayout: RelativeLayout? = null
    private var rowLayout: RelativeLayout? = null
    private var radioLayout: RelativeLayout? = null
    private var radioImageView: ZalrirexImageView? = null
    private var accountNameTextView: ZalrirexTextView? = null
    private var contentLayout: RelativeLayout? = null
    private var bankNameTextView: ZalrirexTextView? = null
    private var accountNumberTextView: ZalrirexTextView? = null
    private var defaultBadgeTextView: ZalrirexTextView? = null
    private var bottomLayout: RelativeLayout? = null
    private var deleteTextView: ZalrirexTextView? = null
    private var editTextView: ZalrirexTextView? = null
    /**
     * Button size in dp, converted with AppUtils.dpToPx. buttonHeight is also passed as the radius
     * argument of both button backgrounds.
     */
    private val buttonWidth = 66
    private val buttonHeight = 29

    /**
     * The attributes go only to the superclass. The whole child tree is built here by initViews.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

        initViews()
    }

    private fun initContentLayout() {

        // Second line of the row, placed below the account name and to the right of the radio
        // column. Both of those must already exist with ids when this runs; a missing one would
        // give the rule 0 in place of an anchor id.
        contentLayout = RelativeLayout(context).apply {

            id = View.generateViewId()
        }

        val contentParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        contentParams.addRule(RelativeLayout.BELOW, accountNameTextView?.id ?: 0)

        contentParams.addRule(RelativeLayout.RIGHT_OF, radioLayout?.id ?: 0)

        contentParams.setMargins(0, AppUtils.dpToPx(15f), 0, 0)

        contentLayout?.run {

            layoutParams = contentParams
        }

        rowLayout?.run {

            addView(contentLayout)
        }
    }

    private fun initAccountNumberText() {

        accountNumberTextView = ZalrirexTextView(context).apply {

            id = View.generateViewId()
        }

        accountNumberTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large).toFloat())
        }

        accountNumberTextView?.run {

            setTextColor(AppUtils.getColor(R.color.light_black))
        }

        accountNumberTextView?.run {

            maxLines = 1
        }

        accountNumberTextView?.run {

            ellipsize = TextUtils.TruncateAt.END
        }

        val accountNumberTextViewParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        accountNumberTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL)

        // A 15 dp gap after the bank name, so a longer bank name pushes the number to the right.
        // All three texts are limited to one line and end in an ellipsis when cut.
        accountNumberTextViewParams.addRule(RelativeLayout.RIGHT_OF, bankNameTextView?.id ?: 0)

        accountNumberTextViewParams.setMargins(AppUtils.dpToPx(15f), 0, 0, 0)

        accountNumberTextView?.run {

            layoutParams = accountNumberTextViewParams
        }

        contentLayout?.run {

            addView(accountNumberTextView)
        }
    }

    private fun initContainer() {

        containerLayout = RelativeLayout(context).apply {

            id = View.generateViewId()
        }

        containerLayout?.run {

            setBackgroundColor(AppUtils.getColor(R.color.white))
        }

        containerLayout?.run {

            layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }

        // Added directly to this view, as bottomLayout is. Every other layout sits inside
        // containerLayout.
        addView(containerLayout)
    }

    private fun initBackground() {

        // The gray shows only where margins leave gaps: the 1 dp between containerLayout and
        // bottomLayout, and the 10 dp below bottomLayout.
        setBackgroundColor(AppUtils.getColor(R.color.gray_line))
    }

    private fun initBankNameText() {

        bankNameTextView = ZalrirexTextView(context).apply {

            id = View.generateViewId()
        }

        bankNameTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large).toFloat())
        }

        bankNameTextView?.run {

            setTextColor(AppUtils.getColor(R.color.light_black))
        }

        bankNameTextView?.run {

            maxLines = 1
        }

        bankNameTextView?.run {

            ellipsize = TextUtils.TruncateAt.END
        }

        val bankNameTextViewParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        bankNameTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL)

        bankNameTextView?.run {

            layoutParams = bankNameTextViewParams
        }

        contentLayout?.run {

            addView(bankNameTextView)
        }
    }

    private fun initRadioIcon() {

        radioImageView = ZalrirexImageView(context).apply {

            id = View.generateViewId()
        }

        radioImageView?.run {

            scaleType = ImageView.ScaleType.FIT_XY
        }

        radioImageView?.run {

            // The radio state is held in the background, not the image, so bindAccount also
            // switches it with setBackgroundResource. The row starts out unselected.
            setBackgroundResource(R.drawable.ic_unselecticon)
        }

        val radioIconParams = RelativeLayout.LayoutParams(AppUtils.dpToPx(18f), AppUtils.dpToPx(18f))

        // The 18 dp icon is centered in the 48 dp radio column, which leaves 15 dp on each side.
        radioIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

        radioImageView?.run {

            layoutParams = radioIconParams
        }

        radioLayout?.run {

            addView(radioImageView)
        }
    }

    private fun initRadioLayout() {

        radioLayout = RelativeLayout(context).apply {

            id = View.generateViewId()
        }

        // The fixed 48 dp width provides the row's left inset, since rowLayout has no left margin.
        val radioLayoutParams = RelativeLayout.LayoutParams(AppUtils.dpToPx(48f), LayoutParams.WRAP_CONTENT)

        radioLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)

        radioLayout?.run {

            layoutParams = radioLayoutParams
        }

        rowLayout?.run {

            addView(radioLayout)
        }
    }

    private fun initDefaultBadge() {

        // A 27 by 15 dp badge with the default_address label, on a drawable built with a 15 dp
        // radius argument.
        defaultBadgeTextView = ZalrirexTextView(context).apply {

            id = View.generateViewId()
        }

        defaultBadgeTextView?.run {

            background = AppUtils.createRoundedDrawable(R.color.latte_brown, AppUtils.dpToPx(15f))
        }

        defaultBadgeTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_small).toFloat())
        }

        defaultBadgeTextView?.run {

            setTextColor(AppUtils.getColor(R.color.white))
        }

        defaultBadgeTextView?.run {

            gravity = Gravity.CENTER
        }

        defaultBadgeTextView?.run {

            text = AppUtils.getString(R.string.default_address)
        }

        defaultBadgeTextView?.run {

            // GONE rather than INVISIBLE, so an account that is not the default leaves no gap
            // after the number.
            visibility = View.GONE
        }

        val defaultBadgeParams = RelativeLayout.LayoutParams(AppUtils.dpToPx(27f), AppUtils.dpToPx(15f))

        defaultBadgeParams.addRule(RelativeLayout.CENTER_VERTICAL)

        defaultBadgeParams.addRule(RelativeLayout.RIGHT_OF, accountNumberTextView?.id ?: 0)

        defaultBadgeParams.setMargins(AppUtils.dpToPx(10f), 0, 0, 0)

        defaultBadgeTextView?.run {

            layoutParams = defaultBadgeParams
        }

        contentLayout?.run {

            addView(defaultBadgeTextView)
        }
    }

    private fun initDeleteButton() {

        deleteTextView = ZalrirexTextView(context).apply {

            id = View.generateViewId()
        }

        deleteTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
        }

        deleteTextView?.run {

            setTextColor(AppUtils.getColor(R.color.black))
        }

        deleteTextView?.run {

            text = AppUtils.getString(R.string.delete)
        }

        deleteTextView?.run {

            gravity = Gravity.CENTER
        }

        deleteTextView?.run {

            background = AppUtils.createStrokedDrawable(R.color.white, R.color.gray_white, AppUtils.dpToPx(buttonHeight.toFloat()))
        }

        val deleteButtonParams = RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth.toFloat()), AppUtils.dpToPx(buttonHeight.toFloat()))

        deleteButtonParams.addRule(RelativeLayout.CENTER_VERTICAL)

        // Delete is pinned to the right edge and inset by margin_on_both_sides. Edit is then
        // placed to its left, so initDeleteButton must run before initEditButton.
        deleteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        deleteButtonParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)

        deleteTextView?.run {

            layoutParams = deleteButtonParams
        }

        bottomLayout?.run {

            addView(deleteTextView)
        }
    }

    private fun initBottomLayout() {

        bottomLayout = RelativeLayout(context).apply {

            id = View.generateViewId()
        }

        bottomLayout?.run {

            setBackgroundColor(AppUtils.getColor(R.color.white))
        }

        val bottomLayoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(45f))

        // Placed below containerLayout by id, so initContainer must run first. Its height is a
        // fixed 45 dp.
        bottomLayoutParams.addRule(RelativeLayout.BELOW, containerLayout?.id ?: 0)

        bottomLayoutParams.setMargins(0, AppUtils.dpToPx(1f), 0, AppUtils.dpToPx(10f))

        bottomLayout?.run {

            layoutParams = bottomLayoutParams
        }

        addView(bottomLayout)
    }

    private fun initEditButton() {

        editTextView = ZalrirexTextView(context).apply {

            id = View.generateViewId()
        }

        editTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small).toFloat())
        }

        editTextView?.run {

            setTextColor(AppUtils.getColor(R.color.black))
        }

        editTextView?.run {

            text = AppUtils.getString(R.string.edit)
        }

        editTextView?.run {

            gravity = Gravity.CENTER
        }

        editTextView?.run {

            background = AppUtils.createStrokedDrawable(R.color.white, R.color.gray_white, AppUtils.dpToPx(buttonHeight.toFloat()))
        }

        val editButtonParams = RelativeLayout.LayoutParams(AppUtils.dpToPx(buttonWidth.toFloat()), AppUtils.dpToPx(buttonHeight.toFloat()))

        editButtonParams.addRule(RelativeLayout.CENTER_VERTICAL)

        // Anchored 10 dp to the left of deleteTextView. If delete did not exist yet, the anchor id
        // would fall back to 0.
        editButtonParams.addRule(RelativeLayout.LEFT_OF, deleteTextView?.id ?: 0)

        editButtonParams.setMargins(0, 0, AppUtils.dpToPx(10f), 0)

        editTextView?.run {

            layoutParams = editButtonParams
        }

        bottomLayout?.run {

            addView(editTextView)
        }
    }

    private fun initAccountNameText() {

        accountNameTextView = ZalrirexTextView(context).apply {

            id = View.generateViewId()
        }

        accountNameTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large).toFloat())
        }

        accountNameTextView?.run {

            setTextColor(AppUtils.getColor(R.color.light_black))
        }

        accountNameTextView?.run {

            maxLines = 1
        }

        accountNameTextView?.run {

            ellipsize = TextUtils.TruncateAt.END
        }

        val accountNameTextViewParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        accountNameTextViewParams.addRule(RelativeLayout.RIGHT_OF, radioLayout?.id ?: 0)

        accountNameTextView?.run {

            layoutParams = accountNameTextViewParams
        }

        rowLayout?.run {

            addView(accountNameTextView)
        }
    }

    private fun initRowLayout() {

        rowLayout = RelativeLayout(context).apply {

            id = View.generateViewId()
        }

        val horizontalLayoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // 20 dp above and below, margin_on_both_sides on the right and nothing on the left.
        horizontalLayoutParams.setMargins(0, AppUtils.dpToPx(20f), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(20f))

        rowLayout?.run {

            layoutParams = horizontalLayoutParams
        }

        containerLayout?.run {

            addView(rowLayout)
        }
    }

    /**
     * The order matters. Each parent must exist before its children are added through ?.run,
     * because a null parent silently skips the addView. Each view used as an anchor must be
     * created before the view that refers to its id. A second call adds a second full set of
     * views.
     */
    fun initViews() {

        initBackground()

        initContainer()

        initRowLayout()

        initRadioLayout()

        initRadioIcon()

        initAccountNameText()

        initContentLayout()

        initBankNameText()

        initAccountNumberText()

        initDefaultBadge()

        initBottomLayout()

        initDeleteButton()

        initEditButton()
    }

    /**
     * Does nothing when memberBankAccounts is null or position is past the end, so the row keeps
     * what it showed before. A negative position passes the size check, but getOrNull returns
     * null, so that also changes nothing. With 2 accounts, position 1 binds the second entry and
     * position 2 is skipped.
     */
    fun bindAccount(memberBankAccounts: MemberBankAccounts?, position: Int) {

        if (memberBankAccounts != null && position < memberBankAccounts.bankAccounts.size) {

            val memberAccount = memberBankAccounts.bankAccounts.getOrNull(position)

            memberAccount?.run {

                // The option returned for this bankId supplies the displayed bank name through its
                // value field.
                val bankOption = memberBankAccounts.findBankOption(this.bankId)

                // When no bank option matches bankId, the bank name is left empty.
                bankNameTextView?.text = ""

                bankOption?.run {

                    bankNameTextView?.text = this.value
                }

                accountNameTextView?.run {

                    text = memberAccount.bankAccountName
                }

                accountNumberTextView?.run {

                    text = memberAccount.bankAccount
                }

                defaultBadgeTextView?.run {

                    // The == true test makes a null isDefault count as not default, which hides
                    // the badge.
                    visibility = if (memberAccount.isDefault == true) {

                        View.VISIBLE
                    } else {

                        View.GONE
                    }
                }

                radioImageView?.run {

                    // Only isSelected == true shows the selected icon; null or false shows the
                    // unselected one.
                    setBackgroundResource(if (memberAccount.isSelected == true) R.drawable.ic_selecticon_zalrirex_brown else R.drawable.ic_unselecticon)
                }
            }
        }
    }

    /**
     * A null listener leaves any existing listener attached; the same holds for the other two
     * setters.
     */
    fun setDeleteTextViewOnClickListener(clickListener: View.OnClickListener?) {

        clickListener?.run {

            deleteTextView?.setOnClickListener(this)
        }
    }

    fun setEditTextViewOnClickListener(clickListener: View.OnClickListener?) {

        clickListener?.run {

            editTextView?.setOnClickListener(this)
        }
    }

    /**
     * The listener goes on containerLayout, the white upper block, so taps on the edit and delete
     * strip below it do not reach this listener.
     */
    fun setSelectedOnClickListener(clickListener: View.OnClickListener?) {

        clickListener?.run {

            containerLayout?.setOnClickListener(this)
        }
    }
}
