/*
 * Contract for row holders that bind from a whole model M.
 */
package ds.violin.v1.viewmodel.binding

/** A row holder that binds a whole model. */
interface ModelBinder<M> {
    fun bind(model: M)
}
