/*
 * Builds the chat screen's navigation directions, each an action id paired with a bundle of its
 * arguments through one private helper.
 */
package com.zalrirex.shopping.ui.chat

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** ChatFragment's actions (res/xml/nav_graph.xml). */
object ChatDirections {
    /** The member's orders, on tab [tabCount]. */
    fun toList(tabCount: Int): NavDirections = directions(R.id.to_list, bundleOf("tabCount" to tabCount))

    /** The chat about product [id]. */
    fun toRoom(id: String): NavDirections = directions(R.id.to_room, bundleOf("chatRoomId" to id))

    /**
     * Uses the same "chatRoomId" key as toRoom, but goes through a different action of the graph.
     */
    fun toChatRoom(id: String): NavDirections = directions(R.id.to_chat_room, bundleOf("chatRoomId" to id))

    private fun directions(action: Int, args: android.os.Bundle): NavDirections = object : NavDirections {
        override val actionId: Int = action
        override val arguments = args
    }
}
