/*
 * Lifecycle glue for fragments that are ViewHosts. attachViolinHost binds the fragment into its
 * activity's host tree, and createViolinView and setupViolinView give it a rootView. resumeViolin
 * starts or reshows it and then refreshes, while destroyViolinView and detachViolinFragment undo
 * these steps. rootView and isDestroyed decide isReadyToShow, and isInitialized, reset with the
 * view, decides whether a resume is a first start. Results of started activities and permission
 * requests come in through handleFragmentResult and handleViolinPermissionResult.
 */
package ds.violin.v1.app.violin

import android.app.DialogFragment
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ds.violin.v1.activity.api.NoState
import java.io.Serializable

/**
 * A ViewHost that is a fragment of a ViolinActivity. The fragment's lifecycle callbacks call the
 * members below; the first resume with a view delivers the activity's payload to [wrapState].
 */
interface ViolinFragment : ViewHost {

    var isDestroyed: Boolean

    /** Options menu to inflate; null for none. */
    val menuId: Int?

    override fun checkState(): Boolean = isReadyToShow()

    /** Receives the host activity's payload before the first refresh; returns what is kept. */
    fun wrapState(state: Serializable?): Serializable? = state

    /** Hook for the fragment's own saved state; called after [restoreViolinState]. */
    fun restoreState(b: Bundle) {
    }

    fun saveViolinState(outState: Bundle) {
    }

    fun restoreViolinState(b: Bundle) {
        restoreState(b)
    }

    fun bindParent(parent: ViewHost) {
        // This sets only the parent link; unlike bindViolin, it leaves the parent's violins map
        // unchanged.
        violin = parent
    }

    fun dismissByTag(tag: String) {
        // fragmentManager is null while the fragment is not attached, and then nothing is
        // dismissed.
        val manager = (this as Fragment).fragmentManager ?: return
        // Running queued commits first means a dialog whose show is still pending is found and
        // dismissed.
        manager.executePendingTransactions()
        (manager.findFragmentByTag(tag) as DialogFragment?)?.dismissAllowingStateLoss()
    }

    /**
     * The cast requires the implementing class to be an android.app.Fragment.
     */
    fun isReadyToShow(): Boolean = rootView != null && (this as Fragment).isAdded && !isDestroyed

    /** Binds this fragment to the activity [host]; runs on every attach, binding once. */
    fun attachViolinHost(host: ViewHost) {
        violinActivity = host.violinActivity
        // Rebinding is skipped when the same instance is already under screenName, so repeated
        // attaches leave the map unchanged.
        if (violinActivity.violins[screenName] !== this) violinActivity.bindViolin(this)
    }

    fun createViolinView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The flag is cleared so that a fragment created again after detachViolinFragment counts
        // as live.
        isDestroyed = false
        // Without a layout no view is made, and rootView keeps its old value.
        val id = layoutId ?: return null
        // With no inflater it inflates from the container's context, so one of the two must be
        // given.
        rootView = (inflater ?: LayoutInflater.from(container?.context)).inflate(id, container, false)
        return rootView
    }

    fun setupViolinView(view: View?, b: Bundle?) {
        // A view passed in here replaces the inflated one as rootView.
        if (view != null) rootView = view
        if (b != null) restoreViolinState(b)
    }

    /**
     * Starts the fragment on its first ready resume, else shows it again; then refreshes it. It waits
     * while its activity is not ready (e.g. a screen that asked for the login).
     */
    fun resumeViolin() {
        // When not ready it returns without refreshing, and a later resume tries again.
        if (!isReadyToShow() || !violinActivity.isReady()) return
        // onRefresh then sets isInitialized, so the next resume takes the other branch. Example:
        // the first resume starts and refreshes; a resume after a pause calls updateVisible(true)
        // and refreshes; after destroyViolinView, the next resume starts again with the payload.
        if (!isInitialized) {
            val payload = violinActivity.extraData
            // NoState marks an empty payload and is not passed on.
            if (payload != null && payload !== NoState) wrapState(payload)
            onViolinStart()
        } else {
            updateVisible(true)
        }
        onRefresh()
    }

    fun destroyViolinView() {
        // Resetting isInitialized makes the next view start over, payload included.
        rootView = null
        isInitialized = false
    }

    fun detachViolinFragment() {
        isDestroyed = true
        // The fragment is unbound only if the activity's map still holds it under its name.
        violinActivity.unbindViolin(this)
    }

    /** Result of an activity this fragment started; data is the result Intent or null. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Any?)

    fun handleFragmentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The value that goBack put into the result reaches restoreValue before onActivityResult
        // runs.
        if (data != null && data.hasExtra("transport-data")) restoreValue(data.getSerializableExtra("transport-data"))
        onActivityResult(requestCode, resultCode, data)
    }

    fun handleViolinPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Codes not issued by Permissions are ignored.
        ViewHost.Permissions.deliver(requestCode, permissions, grantResults)
    }
}
