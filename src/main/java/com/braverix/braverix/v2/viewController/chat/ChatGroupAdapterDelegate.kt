package com.braverix.braverix.v2.viewController.chat

/**
 * Instances of this protocol are passed to a [ChatGroupAdapter].
 */
interface ChatGroupAdapterDelegate {

}
