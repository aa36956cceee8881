package com.zalrirex.shopping.ui.csinfo

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.util2.AppUtils
import com.zalrirex.shopping.R

/**
 * The customer-service screens' actions (res/xml/nav_graph.xml). A question's answer is the help
 * centre's page of that question on the shop's site, shown in the web view with the way to the
 * chat under it.
 */
object CsInfoDirections {
    /** The answer to [question] (already encoded for a link), titled [title]. */
    fun toQaDetail(question: String, title: String, showAction: Boolean): NavDirections =
        answer(R.id.to_qa_detail, question, title, showAction)

    /** The answer to [question] (already encoded for a link) from the questions of type [qaName]. */
    fun actionToAnswer(question: String, qaName: String, showSearchIcon: Boolean): NavDirections =
        answer(R.id.action_to_answer, question, qaName, showSearchIcon)

    fun toChat(): NavDirections = ActionOnlyNavDirections(R.id.to_chat)

    fun toQaType(): NavDirections = ActionOnlyNavDirections(R.id.to_qa_type)

    private fun answer(action: Int, question: String, title: String, showAction: Boolean): NavDirections = object : NavDirections {
        override val actionId: Int = action
        override val arguments = bundleOf("url" to answerUrl(question), "title" to title, "showAction" to showAction)
    }

    /** The help centre's page of an encoded question, on the shop's site. */
    fun answerUrl(question: String): String = "https://m.${AppUtils.getString(R.string.web_title)}/help/answer?question=$question"
}

object CsQaTypeDirections {
    /** The questions of type [type]. */
    fun toQaList(type: String): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.to_qa_list
        override val arguments = bundleOf("qaName" to type)
    }
}
