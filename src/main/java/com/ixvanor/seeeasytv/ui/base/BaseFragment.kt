/*
 * Base for screens that take part in FlowBus. Each instance is registered under getFlowTag() from
 * onCreate until onDestroy. Its key and back hooks default to false, meaning not handled.
 */
package com.ixvanor.seeeasytv.ui.base

import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.ixvanor.seeeasytv.flow.FlowBus

abstract class BaseFragment(layoutId: Int) : Fragment(layoutId), FlowBus.acceptMessage {

    abstract fun getFlowTag(): String

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens in onCreate, so messages can arrive before the view exists; view is
        // then null and the focus request is skipped.
        FlowBus.register(getFlowTag(), this)
    }

    override fun onDestroy() {
        FlowBus.unregister(getFlowTag(), this)
        super.onDestroy()
    }

    override fun handleMessage(msg: Message): Boolean {
        //focus comes back after a panel (4137) or the preview (4115) closes
        if (msg.what == 4137 || msg.what == 4115) {
            view?.requestFocus()
        }
        // Returns true for every message, including ones it ignores.
        return true
    }
}
