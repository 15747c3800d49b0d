// Names under which callers in this package's dialect reach the canonical classes.
package ai.hera.dialogs

typealias LoadingDialog = ai.hera.progress.ProgressDialogFragment
