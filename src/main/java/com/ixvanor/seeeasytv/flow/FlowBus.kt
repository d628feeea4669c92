/*
 * Lets screens and worker threads send Messages to one another by tag, without holding references
 * to each other.
 */
package com.ixvanor.seeeasytv.flow

import android.os.Handler
import android.os.Looper
import android.os.Message

//delivers on the main thread to the receiver of each tag
object FlowBus {

    interface acceptMessage {
        fun handleMessage(msg: Message): Boolean
    }

    /**
     * Holds one receiver per tag. Registering a tag again replaces the earlier receiver.
     */
    private val receivers = HashMap<String, acceptMessage>()

    fun register(tag: String, receiver: acceptMessage) {
        receivers[tag] = receiver
    }

    fun unregister(tag: String, receiver: acceptMessage) {
        // Removes the entry only while the tag still maps to this exact receiver, so an older
        // owner's unregister cannot drop a newer receiver.
        receivers.remove(tag, receiver)
    }

    /**
     * withs hands the same Message object to every tag.
     */
    fun with(tag: String) = Sender(tag)

    fun withs(tags: List<String>, msg: Message) {
        tags.forEach { with(it).post(msg) }
    }

    class Sender(private val tag: String) {
        fun post(msg: Message) {
            // The receiver is looked up when the runnable runs, not when it is posted. If no
            // receiver is registered by then, the message is dropped.
            Handler(Looper.getMainLooper()).post { receivers[tag]?.handleMessage(msg) }
        }
    }
}
