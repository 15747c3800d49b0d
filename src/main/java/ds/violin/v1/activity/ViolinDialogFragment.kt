/*
 * Adapts the platform DialogFragment to the violin framework by implementing ViolinFragment,
 * EntityHost and Screens, and sends each shared member to one of those interfaces' default bodies
 * through qualified super calls. Platform lifecycle callbacks feed the interface helpers: attach
 * binds the host, view creation builds and binds views, pause and destroy release entities, and
 * state save and restore pass through both interfaces. Where a member comes from more than one
 * interface, the override fixes which bodies run and in what order. Concrete dialogs supply
 * content by overriding the open vals and the result hook.
 */
package ds.violin.v1.activity

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ds.violin.v1.app.violin.EntityHost
import ds.violin.v1.app.violin.ViewHost as PlayingViolin
import ds.violin.v1.app.violin.ViolinActivity
import ds.violin.v1.app.violin.ViolinFragment
import ds.violin.v1.model.entity.Entity
import ds.violin.v1.widget.binding.Screens
import java.io.Serializable

/**
 * Abstract, so a concrete dialog supplies its own screen; the overridden properties below are the
 * storage the three interfaces declare, since Kotlin interfaces hold no backing fields.
 */
abstract class ViolinDialogFragment : DialogFragment(), ViolinFragment, EntityHost, Screens {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; getContext
     * below Android M and the default argument of bindCurrent both read it.
     */
    public override lateinit var violinActivity: ViolinActivity

    public override var rootView: View? = null

    /**
     * Fixed to null here, but override members stay open, so a subclass may override themeId,
     * pendingResult or menuId to supply a value.
     */
    public override val themeId: Int? = null

    public override var violin: PlayingViolin? = null

    public override var isInitialized: Boolean = false

    public override var isDestroyed: Boolean = false

    public override val pendingResult: EntityHost.PendingResult? = null

    public override var loadingView: View? = null

    public override val violins = HashMap<String, PlayingViolin>()

    public override val listeners: Map<String, EntityHost.EntityListener> = HashMap()

    public override val pendingListeners: Map<String, EntityHost.EntityListener> = HashMap()

    public override val entities: MutableList<Entity> = java.util.ArrayList()

    public override var extras = HashMap<String, Any>()

    public override var ids = java.util.ArrayList<String>()

    public override var tags = java.util.ArrayList<String>()

    public override val callbacks: Map<String, PlayingViolin.ViolinCallback> = HashMap()

    public override val menuId: Int? = null

    /**
     * EntityHost's start runs before ViolinFragment's, so entity setup is in place when the
     * fragment-side start body runs.
     */
    public override fun onViolinStart() {
        super<EntityHost>.onViolinStart()
        super<ViolinFragment>.onViolinStart()
    }

    /**
     * Only EntityHost's body runs here; ViolinFragment's stop, if it has one, is not called.
     */
    public override fun onViolinStop() {
        super<EntityHost>.onViolinStop()
    }

    public override fun isViolinReady(): Boolean {
        return super<EntityHost>.isViolinReady()
    }

    public override fun onViolinFinish() {
        super<EntityHost>.onViolinFinish()
    }

    public override fun showDialog(dialogClass: Class<*>, tag: String): DialogFragment {
        return super<ViolinFragment>.showDialog(dialogClass, tag)
    }

    public override fun bindView(id: Int, view: View): View {
        return super<Screens>.bindView(id, view)
    }

    public override fun inflateView(id: Int, container: ViewGroup?, attachToRoot: Boolean): View {
        return super<ViolinFragment>.inflateView(id, container, attachToRoot)
    }

    public override fun wrapState(state: Serializable?): Serializable? {
        return super<ViolinFragment>.wrapState(state)
    }

    public override fun bindValue(entryPoint: Any?, targetId: Int, spec: Int, on: PlayingViolin?, parent: View): Any? {
        return super<Screens>.bindValue(entryPoint, targetId, spec, on, parent)
    }

    public override fun bindValueTo(o: Any?, target: View, spec: Int, on: PlayingViolin?): Any? {
        return super<Screens>.bindValueTo(o, target, spec, on)
    }

    public override fun dispatchEvent(code: Int, arg: Int, obj: Any?) {
        super<ViolinFragment>.dispatchEvent(code, arg, obj)
    }

    /**
     * Writes ViolinFragment's state into the bundle first, then EntityHost's.
     */
    public override fun saveViolinState(outState: Bundle) {
        super<ViolinFragment>.saveViolinState(outState)
        super<EntityHost>.saveViolinState(outState)
    }

    public override fun addEntity(entity: Entity) {
        super<EntityHost>.addEntity(entity)
    }

    /** Binds the value against the hosting activity and the current root view. */
    fun bindCurrent(o: Any?, targetId: Int, spec: Int, navigatable: PlayingViolin = violinActivity as PlayingViolin, target: View = rootView!!) {
        // Default arguments are evaluated at each call: target falls back to rootView!!, which
        // throws NullPointerException before the view exists unless a target is passed, and
        // navigatable falls back to violinActivity cast to PlayingViolin.
        this.bindValue(o, targetId, spec, navigatable, target)
    }

    public override fun requirePermission(permissionPackId: String, onAgreed: () -> Unit) {
        super<ViolinFragment>.requirePermission(permissionPackId, onAgreed)
    }

    public override fun loadEntity(entityId: String, entity: Entity, completion: (Entity, Throwable?) -> Unit) {
        super<EntityHost>.loadEntity(entityId, entity, completion)
    }

    public override fun requestPermissions(permissions: Array<String>) {
        super<ViolinFragment>.requestPermissions(permissions)
    }

    public override fun checkEntity(entity: Entity, completion: (Entity, Throwable?) -> Unit, checkPassed: Boolean): Boolean {
        return super<EntityHost>.checkEntity(entity, completion, checkPassed)
    }

    public override fun checkValid(value: Any?): Boolean {
        return super<Screens>.checkValid(value)
    }

    public override fun checkPermissions(permissionPackId: String, permissions: Array<String>, completion: (
            Array<String>, IntArray) -> Unit): Boolean {
        return super<ViolinFragment>.checkPermissions(permissionPackId, permissions, completion)
    }

    /**
     * Reads back in the reverse of the save order, with EntityHost first and then ViolinFragment.
     */
    public override fun restoreViolinState(savedInstanceState: Bundle) {
        super<EntityHost>.restoreViolinState(savedInstanceState)
        super<ViolinFragment>.restoreViolinState(savedInstanceState)
    }

    public override fun bindViolin(violin: PlayingViolin) {
        super<ViolinFragment>.bindViolin(violin)
    }

    public override fun restoreValue(value: Serializable?) {
        // Both interfaces receive the same value, with EntityHost first.
        super<EntityHost>.restoreValue(value)
        super<ViolinFragment>.restoreValue(value)
    }

    public override fun removeEntity(entityId: String, entity: Entity, completion: (Entity, Throwable?) -> Unit) {
        super<EntityHost>.removeEntity(entityId, entity, completion)
    }

    public override fun updateHidden(hidden: Boolean) {
        // ViolinFragment reacts to the hidden flag before EntityHost does.
        super<ViolinFragment>.updateHidden(hidden)
        super<EntityHost>.updateHidden(hidden)
    }

    public override fun unbindViolin(violin: PlayingViolin) {
        super<ViolinFragment>.unbindViolin(violin)
    }

    public override fun updateVisible(visible: Boolean) {
        // The visible update runs in the opposite order to updateHidden: EntityHost first, then
        // ViolinFragment.
        super<EntityHost>.updateVisible(visible)
        super<ViolinFragment>.updateVisible(visible)
    }

    public override fun bindParent(parent: PlayingViolin) {
        super<ViolinFragment>.bindParent(parent)
    }

    public override fun dismissByTag(tag: String) {
        super<ViolinFragment>.dismissByTag(tag)
    }

    public override fun removeEntityById(entityId: String) {
        super<EntityHost>.removeEntityById(entityId)
    }

    public override fun findViewById(id: Int): View? {
        return super<ViolinFragment>.findViewById(id)
    }

    public override fun onRefresh() {
        // EntityHost refreshes before ViolinFragment.
        super<EntityHost>.onRefresh()
        super<ViolinFragment>.onRefresh()
    }

    public override fun getContext(): Context? {
        // From Android M onward the platform context is returned; on older versions the context is
        // violinActivity, so it must already be assigned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            super.getContext()
        else
            violinActivity as Context
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The violin result handling runs before the platform's own onActivityResult.
        super<ViolinFragment>.handleFragmentResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The violin hook for activity results; subclasses override it. */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Any?) {
    }

    /**
     * The host must implement PlayingViolin, or the cast throws ClassCastException; the platform
     * attach runs first so the fragment is attached before the violin host is bound.
     */
    public override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        super<ViolinFragment>.attachViolinHost(activity as PlayingViolin)
    }

    /**
     * Applies the same rule as the Activity overload, for callers that pass a Context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        super<ViolinFragment>.attachViolinHost(context as PlayingViolin)
    }

    public override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view comes entirely from ViolinFragment, and whatever it returns becomes the
        // dialog's content view.
        return super<ViolinFragment>.createViolinView(inflater, container, savedInstanceState)
    }

    public override fun onDestroy() {
        // Entities are torn down before the platform destroy, while the fragment is still in a
        // valid state.
        super<EntityHost>.destroyEntities()
        super.onDestroy()
    }

    public override fun onDestroyView() {
        // The violin view is released before the platform clears the view.
        super<ViolinFragment>.destroyViolinView()
        super.onDestroyView()
    }

    public override fun onDetach() {
        // Violin detach runs first, while the fragment still has its host.
        super<ViolinFragment>.detachViolinFragment()
        super.onDetach()
    }

    public override fun onPause() {
        // Entities pause before the platform pause.
        super<EntityHost>.pauseEntities()
        super.onPause()
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The platform handles the result first, then the violin permission flow runs its
        // callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super<ViolinFragment>.handleViolinPermissionResult(requestCode, permissions, grantResults)
    }

    public override fun onResume() {
        // The platform resume completes before the violin resumes.
        super.onResume()
        super<ViolinFragment>.resumeViolin()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The platform fills the bundle first; saveViolinState then adds both interfaces' state to
        // the same bundle.
        this.saveViolinState(outState)
    }

    public override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // The view is set up by ViolinFragment before EntityHost binds entity views into it; both
        // receive the same saved state.
        super<ViolinFragment>.setupViolinView(view, savedInstanceState)
        super<EntityHost>.bindEntityViews(view, savedInstanceState)
    }

    public override fun isReadyToShow(): Boolean {
        return super<ViolinFragment>.isReadyToShow()
    }

}
