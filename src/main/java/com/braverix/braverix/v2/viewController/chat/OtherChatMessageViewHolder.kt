/*
 * Shows another user's chat message in a list row, adds a coloured translation line when the
 * message is in mode 1, and loads the sender's avatar. Tapping the row opens a shared options
 * popup above the bubble, whose buttons pass the action to the delegate. When correction mode
 * turns on, the row observes the delegate's current correction LiveData and redraws on each new
 * value. Turning the mode off, or unbinding, disposes that subscription, and turning it off also
 * rebinds the current message.
 */
package com.braverix.braverix.v2.viewController.chat

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.widget.PopupWindowCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.ChatMessage
import com.braverix.braverix.v2.model.api.normalized
import com.braverix.braverix.v2.util.LiveDataDisposable
import com.braverix.braverix.v2.util.appResources
import com.braverix.braverix.v2.util.applySpan
import com.braverix.braverix.v2.util.getResourceColor
import com.braverix.braverix.v2.util.inflate
import com.braverix.braverix.v2.util.setVisible
import com.braverix.braverix.v2.util.glide.loadImage
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.Disposable

/**
 * ViewHolder que representa un mensaje de otro usuario
 */
class OtherChatMessageViewHolder(
        parent: ViewGroup,
        delegate: ChatMessagesAdapterDelegate) : BaseTextChatMessageViewHolder(parent.inflate(R.layout.item_chat_message_other), delegate),
        CorrectableRow {

    /**
     * The parent is kept after construction because the popup inflation and the item-decoration
     * refresh both need it later.
     */
    private val parentGroup = parent

    // Al ser un ViewHolder que se va a reutilizar por la lista, el mensaje actual es variable
    private var currentMessage: ChatMessage? = null

    // Se mantiene el popup window inicializado para evitar que se vuelva a crear
    private val optionsPopup by lazy {
        // The popup height comes from the same dimension that showOptionsPopup subtracts in its
        // vertical offset.
        PopupWindow(
                parentGroup.inflate(R.layout.chat_message_options_popup),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                parentGroup.resources.getDimensionPixelSize(R.dimen.chat_message_options_popup_height)
        ).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
        }
    }

    private fun showOptionsPopup(view: View, message: ChatMessage) {

        // The delegate is told before the popup shows, using the holder's current adapter
        // position.
        delegate.showOptions(position)

        val popup = optionsPopup

        val parentView = view.findViewById<LinearLayout>(R.id.viewMessageBubble)

        // The x offset is half the bubble width. The y offset moves up by the row height plus the
        // popup height, so a 120 px row with an 80 px popup gives -200 and the popup sits above
        // the row.
        PopupWindowCompat.showAsDropDown(
                popup,
                view,
                parentView.width / 2,
                -view.height - appResources.getDimensionPixelSize(R.dimen.chat_message_options_popup_height),
                Gravity.TOP
        )

        // The popup is shared across calls, so the selection state and click listeners are reset
        // for this message each time it opens.
        popup.contentView.apply {
            // modo 1: traduccion
            findViewById<ImageView>(R.id.buttonTranslate).isSelected = message.mode == 1

            findViewById<ImageView>(R.id.buttonTranslate).setOnClickListener {
                delegate.toggleMessageAt(position)
                optionsPopup.dismiss()
            }

            // modo 2: correccion
            findViewById<ImageView>(R.id.buttonCorrect).isSelected = message.mode == 2
            findViewById<ImageView>(R.id.buttonCorrect).setOnClickListener {
                delegate.startCorrection(position)
                optionsPopup.dismiss()
            }

        }

        // This also fires after either button dismisses the popup, so resetEditMode runs after
        // toggleMessageAt and after startCorrection.
        popup.setOnDismissListener { delegate.resetEditMode(position) }
    }

    override fun bind(message: ChatMessage, position: Int) {

        super.bind(message, position)

        currentMessage = message

        if (message.mode == 1) {
            // A null translation becomes an empty string, and the colour span is applied to the
            // whole text.
            val translation = message.translatedMessage ?: ""
            itemView.findViewById<TextView>(R.id.altMessageView).text =
                    SpannableString(translation).apply {
                        applySpan(translation, ForegroundColorSpan(appResources.getResourceColor(R.color.idmBlue)))
                    }
            itemView.findViewById<LinearLayout>(R.id.altVersionContainer).setVisible(true)
        }

        itemView.findViewById<CircleImageView>(R.id.imgThumbnail).loadImage(message.user?.profilePic?.normalized())

        // The profile click is only wired when the sender has an id.
        message.user?.id?.let { userId ->

            itemView.findViewById<CircleImageView>(R.id.imgThumbnail).setOnClickListener {
                delegate.openUserProfile(userId)
            }
        }

        itemView.setOnClickListener { showOptionsPopup(it, message) }
    }

    private var disposable: Disposable? = null

    override fun setCorrectionModeActive(active: Boolean) {
        if (active) {
            val correctionData = delegate.currentCorrection
            // Values that arrive while no message is bound are ignored, and a null correction is
            // shown as an empty string. The decoration refresh is posted so it runs after the new
            // text has been laid out.
            val observer = Observer<String> { correction ->
                currentMessage?.let { message ->
                    displayCorrection(message, correction ?: "")
                    (parentGroup as? RecyclerView)?.let { it.post { it.invalidateItemDecorations() } }
                }
            }

            // observeForever has no lifecycle owner, so this subscription lasts until the
            // disposable built on the next line is disposed.
            correctionData.observeForever(observer)
            disposable = LiveDataDisposable(correctionData, observer)
        } else if (disposable != null) {
            unbind()
            currentMessage?.let { m ->
                bind(m, position)
            }
        }
    }

    override fun onHighlightChanged(highlighted: Boolean) {
        itemView.findViewById<View>(R.id.overlayCellActive).setVisible(highlighted)
    }

    override fun unbind() {
        super.unbind()
        // Clearing the field lets a later setCorrectionModeActive(false) skip the rebind when
        // nothing is being observed.
        disposable?.dispose()
        disposable = null
    }
}
