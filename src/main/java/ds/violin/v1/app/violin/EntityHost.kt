/*
 * Tracks entity loads for a host and delivers each result to the completion last registered for
 * its id. register decides from ids, tags and the entity's loaded state whether to start a load.
 * run starts it and sends the result straight to the listener or, while the paused flag is set in
 * extras, into pendingListeners with its error kept in extras. resumeEntities later delivers those
 * waiting results. loadingView shows while any entity loads, and ids and tags survive recreation
 * through the saved state.
 */
package ds.violin.v1.app.violin

import android.os.Bundle
import android.view.View
import ds.violin.v1.model.entity.Entity
import java.io.Serializable

/**
 * Runs a host's entities by id. An action ([loadEntity]) runs only after [removeEntityById] asked
 * for it; data ([fetchEntity]) loads when first registered and whenever it is not loaded. Results
 * that arrive while the host is paused wait in [pendingListeners] until it is visible again.
 */
interface EntityHost {

    val pendingResult: PendingResult?

    /** Shown while any registered entity loads. */
    var loadingView: View?

    val listeners: Map<String, EntityListener>

    /**
     * listeners and pendingListeners are declared read-only but are changed through casts, so
     * implementations must back them with mutable maps.
     */
    val pendingListeners: Map<String, EntityListener>

    val entities: MutableList<Entity>

    /**
     * Holds the paused flag under PAUSED_KEY and each waiting error under ERROR_KEY plus the id,
     * for example "violin_error_feed" for the id "feed".
     */
    var extras: HashMap<String, Any>

    /** Registered ids. */
    var ids: ArrayList<String>

    /** Ids asked to run again. */
    var tags: ArrayList<String>

    fun loadEntity(entityId: String, entity: Entity, completion: (Entity, Throwable?) -> Unit) {
        register(entityId, entity, completion, false)
    }

    fun fetchEntity(entityId: String, entity: Entity, completion: (Entity, Throwable?) -> Unit) {
        register(entityId, entity, completion, true)
    }

    /** Drops the id's waiting result; the next load or fetch of that id runs it. */
    fun removeEntityById(entityId: String) {
        (pendingListeners as MutableMap).remove(entityId)
        // The error stored for a waiting result goes with it, and the dropped result is never
        // delivered.
        extras.remove(ERROR_KEY + entityId)
        // The tag is stored once, and the next register call for this id consumes it.
        if (!tags.contains(entityId)) tags.add(entityId)
    }

    fun removeEntity(entityId: String, entity: Entity, completion: (Entity, Throwable?) -> Unit) {
        // It interrupts first and then forgets the id everywhere, so any result that still arrives
        // finds no listener and goes to a no-op one.
        entity.interrupt()
        (listeners as MutableMap).remove(entityId)
        (pendingListeners as MutableMap).remove(entityId)
        ids.remove(entityId)
        tags.remove(entityId)
        entities.remove(entity)
        // The completion is called at once with a null error, whether or not a load was running.
        completion(entity, null)
    }

    fun addEntity(entity: Entity) {
        if (!entities.contains(entity)) entities.add(entity)
    }

    /** Reports a loaded entity at once when [checkPassed]; true if it did. */
    fun checkEntity(entity: Entity, completion: (Entity, Throwable?) -> Unit, checkPassed: Boolean): Boolean {
        if (checkPassed && entity.isLoaded()) {
            completion(entity, null)
            return true
        }
        return false
    }

    /** True when no registered entity is loading. */
    fun isViolinReady(): Boolean = entities.none { it.isLoading() }

    /** Called when a load finished; error is null on success. */
    fun onError(error: Throwable?) {
        // loadingView is hidden only when no entity is loading; otherwise it stays until the last
        // load ends.
        if (isViolinReady()) loadingView?.visibility = View.GONE
    }

    fun onViolinStart() {
        resumeEntities()
    }

    fun onViolinStop() {
        pauseEntities()
    }

    fun pauseEntities() {
        // This only sets the flag: loads already running keep going, and run queues their results.
        extras[PAUSED_KEY] = true
    }

    fun onViolinFinish() {
        destroyEntities()
    }

    fun destroyEntities() {
        // It iterates over a copy, so the loop does not depend on entities staying unchanged while
        // interrupt runs. entities, ids and tags themselves are kept.
        for (entity in ArrayList(entities)) entity.interrupt()
        (listeners as MutableMap).clear()
        (pendingListeners as MutableMap).clear()
    }

    fun saveViolinState(outState: Bundle) {
        // Only ids and tags are saved; listeners, waiting results and the errors in extras are
        // not.
        outState.putStringArrayList("violin_entity_ids", ids)
        outState.putStringArrayList("violin_entity_tags", tags)
    }

    fun restoreViolinState(b: Bundle) {
        // Each list is replaced only when present. Restored ids make a later fetch of an already
        // loaded entity count as known, so that fetch reports nothing at once.
        b.getStringArrayList("violin_entity_ids")?.let { ids = it }
        b.getStringArrayList("violin_entity_tags")?.let { tags = it }
    }

    fun restoreValue(value: Serializable?) {
    }

    fun updateHidden(hidden: Boolean) {
        // Hiding sets the paused flag; showing again clears it and delivers the waiting results.
        if (hidden) extras[PAUSED_KEY] = true else resumeEntities()
    }

    fun updateVisible(visible: Boolean) {
        // false does nothing here; pausing happens through updateHidden or onViolinStop.
        if (visible) resumeEntities()
    }

    fun onRefresh() {
        // Example: with two entities and one still loading, isViolinReady is false, so the view
        // shows.
        loadingView?.visibility = if (isViolinReady()) View.GONE else View.VISIBLE
    }

    fun bindEntityViews(view: View?, b: Bundle?) {
        loadingView?.visibility = if (isViolinReady()) View.GONE else View.VISIBLE
    }

    fun applyValue(target: Any, extraData: Serializable?) {
    }

    /**
     * The id's listener is replaced on every call, so the newest completion receives even the
     * result of a load that started earlier.
     */
    private fun register(entityId: String, entity: Entity, completion: (Entity, Throwable?) -> Unit, fetch: Boolean) {
        (listeners as MutableMap)[entityId] = EntityListener(entityId, entity, completion)
        addEntity(entity)
        // known is read before the id is added, so it is false only while the id is not yet in
        // ids.
        val known = ids.contains(entityId)
        if (!known) ids.add(entityId)
        // tags.remove both tests for and consumes a rerun request. Example: removeEntityById("a")
        // followed by loadEntity("a", e, c) runs e even if it is loaded, while a plain loadEntity
        // without the tag starts nothing. The tag is consumed even when e is already loading, and
        // then no second run starts.
        if (tags.remove(entityId) || (fetch && !entity.isLoaded())) {
            if (!entity.isLoading()) run(entityId, entity)
        } else if (fetch && !known) {
            // A fetch reaches this branch only when the entity is loaded, so the first fetch of a
            // loaded entity reports at once and a repeated fetch reports nothing.
            checkEntity(entity, completion, true)
        }
    }

    private fun run(entityId: String, entity: Entity) {
        // The listener is looked up when the result arrives; after removeEntity or destroyEntities
        // a no-op listener stands in.
        entity.load { loaded, error ->
            val listener = listeners[entityId] ?: EntityListener(entityId, loaded, { _, _ -> })
            // While paused, a later result for the same id replaces the earlier waiting one.
            if (extras[PAUSED_KEY] == true) {
                (pendingListeners as MutableMap)[entityId] = listener
                // Removing the key on success keeps a stale error from an earlier failed run off
                // this result.
                if (error != null) extras[ERROR_KEY + entityId] = error else extras.remove(ERROR_KEY + entityId)
            } else {
                listener.completion(loaded, error)
            }
            if (isViolinReady()) loadingView?.visibility = View.GONE
        }
        // The view is shown only if the entity still reports loading once load has returned.
        if (entity.isLoading()) loadingView?.visibility = View.VISIBLE
    }

    /** Clears the paused flag and delivers the results that waited for it. */
    private fun resumeEntities() {
        extras.remove(PAUSED_KEY)
        // The values are copied and the map cleared before the completions run, so a completion
        // that registers again cannot change the collection being iterated.
        val waiting = ArrayList(pendingListeners.values)
        (pendingListeners as MutableMap).clear()
        for (listener in waiting) {
            // This is null when the run succeeded, because run removes the error key on success.
            val error = extras.remove(ERROR_KEY + listener.entityId) as Throwable?
            listener.completion(listener.entity, error)
        }
    }

    class EntityListener(val entityId: String, val entity: Entity, val completion: (Entity, Throwable?) -> Unit)

    class PendingResult(val entityId: String, val error: Throwable?)
}

/**
 * The flag is stored as true in extras, and run compares against true, so any other value counts
 * as not paused.
 */
private const val PAUSED_KEY = "violin_paused"
private const val ERROR_KEY = "violin_error_"
