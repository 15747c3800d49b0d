package ds.violin.v1.view.binding

import java.io.Serializable

/** A click target: opens the activity [target] with [payload]. */
class Navigation @JvmOverloads constructor(val target: Class<*>, val payload: Serializable? = null)
