/*
 * Checks how an EntityHost starts, merges and reports entity loads. Pending is an entity whose
 * loads finish only when the test calls finish, and Host supplies nothing but empty collections.
 * Each test registers a listener under an id, drives the completion by hand, and checks what was
 * heard through the shared heard list. The host, entity and list are fields, and JUnit makes a
 * fresh instance for every test, so no state carries over between tests.
 */
package ds.violin.v1.app.violin

import android.view.View
import ds.violin.v1.model.entity.Entity
import org.junit.Assert.assertEquals
import org.junit.Test

class EntityHostTest {
    /** An entity whose loads finish when the test says so. */
    class Pending : Entity {
        /**
         * Every load call adds one wrapped completion here, so its size counts how many loads the
         * host started.
         */
        val completions = ArrayList<(Entity, Throwable?) -> Unit>()
        private var loading = false
        private var loaded = false
        override fun load(completion: (Entity, Throwable?) -> Unit) {
            loading = true
            // The wrapper clears loading, and sets loaded only when no error came, before the
            // host's completion runs, so the host sees the final state.
            completions.add { e, t -> loading = false; loaded = t == null; completion(e, t) }
        }
        /**
         * Only the newest load is finished; earlier completions are never called.
         */
        fun finish(error: Throwable? = null) = completions.last()(this, error)
        override fun interrupt() { loading = false }
        override fun invalidate() { loaded = false }
        override fun isLoading() = loading
        override fun setLoading(loading: Boolean) { this.loading = loading }
        override fun isLoaded() = loaded
        override fun setLoaded(loaded: Boolean) { this.loaded = loaded }
    }

    class Host : EntityHost {
        override val pendingResult: EntityHost.PendingResult? = null
        override var loadingView: View? = null
        override val listeners = HashMap<String, EntityHost.EntityListener>()
        override val pendingListeners = HashMap<String, EntityHost.EntityListener>()
        override val entities: MutableList<Entity> = ArrayList()
        override var extras = HashMap<String, Any>()
        override var ids = ArrayList<String>()
        override var tags = ArrayList<String>()
    }

    private val host = Host()
    private val entity = Pending()
    private val heard = ArrayList<String>()

    @Test
    fun fetchedEntityLoadsOnceAndReports() {
        host.fetchEntity("data", entity) { e, t -> heard.add("first ${e === entity} $t") }
        // A second fetch under the same id while the first is still loading starts no new load;
        // the expected heard list shows that its listener replaced the first one.
        host.fetchEntity("data", entity) { e, t -> heard.add("again ${e === entity} $t") }
        assertEquals(1, entity.completions.size)
        entity.finish()
        // Once the entity is loaded, fetching again starts no load and this listener is not
        // called, so heard keeps one entry.
        host.fetchEntity("data", entity) { _, _ -> heard.add("loaded") }

        assertEquals(1, entity.completions.size)
        assertEquals(listOf("again true null"), heard)
        assertEquals(true, host.isViolinReady())
    }

    @Test
    fun actionRunsOnlyWhenAskedAgain() {
        // The first loadEntity for an id is expected to start nothing; a load starts only after
        // removeEntityById, and a second call while it runs adds none.
        host.loadEntity("send", entity) { _, t -> heard.add("sent $t") }
        assertEquals(0, entity.completions.size)

        host.removeEntityById("send")
        host.loadEntity("send", entity) { _, t -> heard.add("sent $t") }
        host.loadEntity("send", entity) { _, t -> heard.add("sent $t") }
        val failure = IllegalStateException("offline")
        // The failure reaches the listener once, as its error.
        entity.finish(failure)

        assertEquals(1, entity.completions.size)
        assertEquals(listOf("sent $failure"), heard)
    }

    @Test
    fun resultWaitsWhilePaused() {
        host.fetchEntity("data", entity) { _, _ -> heard.add("done") }
        // While paused, the host holds the finished result, and updateVisible(true) is expected to
        // deliver it.
        host.pauseEntities()
        entity.finish()
        assertEquals(emptyList<String>(), heard)

        host.updateVisible(true)
        assertEquals(listOf("done"), heard)
    }
}
