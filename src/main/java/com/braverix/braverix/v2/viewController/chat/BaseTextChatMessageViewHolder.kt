/*
 * Fills in the time and body text of a text message row and, when a message carries a correction,
 * shows a word-level diff of the original against the corrected text. bind runs the base edit-mode
 * wiring first, then records the position and writes the text fields.
 */
package com.braverix.braverix.v2.viewController.chat

import android.support.annotation.CallSuper
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.ChatMessage
import com.braverix.braverix.v2.util.appResources
import com.braverix.braverix.v2.util.buildHighlightedText
import com.braverix.braverix.v2.util.diffWords
import com.braverix.braverix.v2.util.getResourceColor
import com.braverix.braverix.v2.util.setVisible

/**
 * Base class for view holders that display a text-based [ChatMessage].
 */
abstract class BaseTextChatMessageViewHolder(itemView: View, delegate: ChatMessagesAdapterDelegate)
    : BaseChatMessageViewHolder(itemView, delegate) {

    /**
     * Holds -1 until the first bind; subclasses may read it, but only bind sets it.
     */
    protected var messagePosition = -1
        private set

    @CallSuper
    override fun bind(message: ChatMessage, position: Int) {
        super.bind(message, position)

        this.messagePosition = position

        itemView.findViewById<TextView>(R.id.labelMessageTime).text =
                dateFormat.format(message.createdAt)

        itemView.findViewById<TextView>(R.id.labelMessageBody).text = message.content

        // With mode 2 and a correction present, the diff view is shown; any other mode hides the
        // alternate-version container.
        if (message.mode == 2) {
            message.correction?.let {
                displayCorrection(message, it.content ?: "")
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.altVersionContainer).setVisible(false)
        }
    }

    protected fun displayCorrection(message: ChatMessage, correctedText: String) {
        // A null original content returns early, leaving the body text and the container as they
        // were before.
        val content = message.content ?: return
        itemView.findViewById<LinearLayout>(R.id.altVersionContainer).setVisible(true)

        // diffWords splits both texts into spans; the original side is tinted red and the
        // corrected side blue.
        val (originalSpans, correctedSpans) = content.diffWords(correctedText)

        itemView.findViewById<TextView>(R.id.labelMessageBody).text = originalSpans.buildHighlightedText {
            ForegroundColorSpan(appResources.getResourceColor(R.color.idmRed))
        }
        itemView.findViewById<TextView>(R.id.altMessageView).text = correctedSpans.buildHighlightedText {
            ForegroundColorSpan(appResources.getResourceColor(R.color.idmBlue))
        }
    }
}
