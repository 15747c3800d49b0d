/*
 * Checks JSONEntity's load state against a PendingLoader that keeps each completion until the test
 * calls it. The tests expect one loader call per load, a second load ignored while the first runs,
 * and data readable by key once delivered. They also expect invalidate to clear both the entity
 * and the loader, and interrupt to drop a late delivery.
 */
package ds.violin.v1.model

import ds.violin.v1.data.AsyncLoader
import org.json.simple.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JSONEntityTest {
    private class PendingLoader : AsyncLoader("test") {
        val completions = ArrayList<(Any?, Throwable?) -> Unit>()
        override fun load(completion: (Any?, Throwable?) -> Unit) {
            completions.add(completion)
        }
    }

    @Test
    fun loadsOnceRemembersStateAndInvalidates() {
        val loader = PendingLoader()
        val entity = JSONEntity(loader)
        var done = 0
        entity.load { _, _ -> done++ }
        // This load is sent while the first one runs, so the loader is called once and done ends
        // at 1.
        entity.load { _, _ -> done++ }

        assertEquals(1, loader.completions.size)
        assertTrue(entity.isLoading)
        loader.completions[0](JSONObject().apply { put("firstName", "Ann") }, null)
        assertEquals(1, done)
        assertFalse(entity.isLoading())
        assertTrue(entity.isLoaded() && loader.isLoaded())
        // Keys of the delivered JSONObject can be read through the entity.
        assertEquals("Ann", entity["firstName"])

        entity.invalidate()
        assertFalse(entity.isLoaded() || loader.isLoaded())
    }

    @Test
    fun interruptedLoadDeliversNothing() {
        val loader = PendingLoader()
        val entity = JSONEntity(loader)
        var done = false
        entity.load { _, _ -> done = true }
        entity.interrupt()
        // The delivery arrives after interrupt, so nothing is reported and neither flag is set.
        loader.completions[0](JSONObject(), null)

        assertFalse(done || entity.isLoaded() || entity.isLoading())
    }
}
