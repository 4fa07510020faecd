/*
 * Binds a chat message row and reacts to the delegate's edit mode, giving each view holder its own
 * lifecycle so it can observe the shared editMode LiveData. The holder's registry starts CREATED,
 * moves to STARTED on bind, and becomes DESTROYED through unbind when the delegate's lifecycle is
 * destroyed. Each bind swaps the edit-mode observer for one that captures the newly bound message
 * and position. That observer then toggles the inactive overlay, the highlight hook and, for
 * CorrectableRow holders, correction mode.
 */
package com.braverix.braverix.v2.viewController.chat

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.Observer
import android.arch.lifecycle.OnLifecycleEvent
import android.support.annotation.CallSuper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.ChatMessage
import com.braverix.braverix.v2.util.setVisible

/**
 * Base class for view holders that display a [ChatMessage].
 */
abstract class BaseChatMessageViewHolder(itemView: View,
    protected val delegate: ChatMessagesAdapterDelegate)
    : RecyclerView.ViewHolder(itemView), LifecycleOwner, LifecycleObserver {

    /**
     * Uses the delegate as the registry's owner; the holder reports this registry as its own
     * lifecycle.
     */
    private val lifecycleRegistry = LifecycleRegistry(delegate)

    init {
        lifecycleRegistry.markState(Lifecycle.State.CREATED)

        // Registering with the delegate's lifecycle makes the ON_DESTROY handler unbind run when
        // the delegate is destroyed.
        delegate.lifecycle.addObserver(this)
    }
    @CallSuper
    open fun bind(message: ChatMessage, position: Int) {
        // LiveData delivers updates only while the owner is at least STARTED, so marking STARTED
        // here makes the observer below active.
        lifecycleRegistry.markState(Lifecycle.State.STARTED)

        // Watch for edit state changes, in place of the observer of an earlier bind.
        delegate.editMode.removeObservers(this)
        delegate.editMode.observe(this, object: Observer<ChatRoomViewModel.EditMode?> {
            override fun onChanged(editMode: ChatRoomViewModel.EditMode?) {
                editMode?.let {
                    when (it) {
                        is ChatRoomViewModel.EditMode.Send -> {
                            setOverlayVisible(false)
                            onHighlightChanged(false)
                            if (this@BaseChatMessageViewHolder is CorrectableRow) {
                                setCorrectionModeActive(false)
                            }
                        }
                        is ChatRoomViewModel.EditMode.Correct -> {
                            // For example, while message 7 is being corrected, only the row bound
                            // to id 7 is highlighted and every other row gets the overlay.
                            val shouldHighlight = (it.message.id == message.id)
                            setOverlayVisible(!shouldHighlight)
                            onHighlightChanged(shouldHighlight)
                            if (this@BaseChatMessageViewHolder is CorrectableRow) {
                                setCorrectionModeActive(shouldHighlight)
                            }
                        }
                        is ChatRoomViewModel.EditMode.ShowingOptions -> {
                            // Options mode is matched by adapter position rather than by message
                            // id.
                            setOverlayVisible(it.position != position)
                            onHighlightChanged(it.position == position)
                            if (this@BaseChatMessageViewHolder is CorrectableRow) {
                                setCorrectionModeActive(false)
                            }
                        }
                    }
                }
            }
        })
    }

    @CallSuper
    protected open fun onHighlightChanged(isHighlighted: Boolean) {
    }

    protected fun setOverlayVisible(isVisible: Boolean) {
        itemView.findViewById<View>(R.id.overlayCellInactive).setVisible(isVisible)
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Suppress("unused")
    open fun unbind() {
        // Moving to DESTROYED makes LiveData drop the editMode observer registered against this
        // holder.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED)
    }
}
