/*
 * Base activity that stacks fragments inside containers and shows a loading overlay. onCreate sets
 * the layout, then registers the optional FlowBus receiver, then runs initCreat, so subclasses can
 * use views and receive messages from initCreat on. Fragments that share a container id form a
 * stack: the last one added is the top, adding hides the previous top, and removing shows the new
 * top again. Every transaction commits immediately and allows state loss.
 */
package com.ixvanor.seeeasytv.ui.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixvanor.seeeasytv.R
import com.ixvanor.seeeasytv.flow.FlowBus

abstract class BaseFragmentActivity : FragmentActivity() {

    /**
     * Codes of work still in progress. The overlay stays visible while any code is present.
     * Because this is a set, adding the same code twice counts once.
     */
    private val loadingCodes = HashSet<Int>()

    abstract fun getFlowTag(): String

    abstract fun getLayoutId(): Int

    abstract fun initCreat()

    abstract fun getAcceptMessage(): FlowBus.acceptMessage?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        getAcceptMessage()?.let { FlowBus.register(getFlowTag(), it) }
        initCreat()
    }

    override fun onDestroy() {
        getAcceptMessage()?.let { FlowBus.unregister(getFlowTag(), it) }
        super.onDestroy()
    }

    fun getFragment(id: Int): Fragment? {
        // fragments is in add order, so lastOrNull gives the top of that container's stack. It
        // returns null when the container is empty.
        return supportFragmentManager.fragments.lastOrNull { it.id == id }
    }

    //hideBelow: focus can't reach a hidden screen
    fun addFragment(fragment: Fragment, id: Int, tag: String, hideBelow: Boolean = true) {
        addFragment(fragment, id, tag, 0, 0, hideBelow)
    }

    fun addFragment(fragment: Fragment, id: Int, tag: String, enterAnim: Int, exitAnim: Int, hideBelow: Boolean = true) {
        // Animations must be set before hide and add so that they apply to those operations.
        val transaction = supportFragmentManager.beginTransaction().setCustomAnimations(enterAnim, exitAnim)
        getFragment(id)?.let { if (hideBelow) transaction.hide(it) }
        // Commits synchronously, so getFragment returns the new top as soon as this call returns.
        transaction.add(id, fragment, tag).commitNowAllowingStateLoss()
    }

    fun replaceFragment(fragment: Fragment, id: Int, tag: String) {
        // replace removes every fragment in the container, not only the top one.
        supportFragmentManager.beginTransaction().replace(id, fragment, tag).commitNowAllowingStateLoss()
    }

    fun removeFragment(id: Int) {
        getFragment(id)?.let { remove(it, true) }
    }

    fun removeFragment(tag: String, showBelow: Boolean) {
        supportFragmentManager.findFragmentByTag(tag)?.let { remove(it, showBelow) }
    }

    private fun remove(fragment: Fragment, showBelow: Boolean) {
        val id = fragment.id
        supportFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        // This lookup runs after the removal has committed, so it finds the fragment that was
        // below.
        getFragment(id)?.let { if (showBelow) supportFragmentManager.beginTransaction().show(it).commitNowAllowingStateLoss() }
    }

    fun removeListFragment(id: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Removes the container's whole stack in one transaction. Nothing is shown afterwards.
        supportFragmentManager.fragments.filter { it.id == id }.forEach { transaction.remove(it) }
        transaction.commitNowAllowingStateLoss()
    }

    fun addLoading(code: Int) {
        loadingCodes.add(code)
        showLoading()
    }

    /**
     * Removing a code that was never added is harmless; the overlay is just recomputed.
     */
    fun cancleLoading(code: Int) {
        loadingCodes.remove(code)
        showLoading()
    }

    private fun showLoading() {
        // The content layout must contain a view with id loading; otherwise the !! throws.
        findViewById<View>(R.id.loading)!!.visibility = if (loadingCodes.isEmpty()) View.GONE else View.VISIBLE
    }
}
