/*
 * Deserializing yields the same single NoState, so identity checks keep working.
 */
package ds.violin.v1.activity.api

import java.io.Serializable

/** Marks a host that received no payload. */
object NoState : Serializable {
    private fun readResolve(): Any = NoState
}
