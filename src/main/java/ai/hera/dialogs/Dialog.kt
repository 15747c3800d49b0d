// Other names under which this package's callers import classes declared elsewhere.
package ai.hera.dialogs

/**
 * LoadingDialog is the same class as ProgressDialogFragment, so type checks on either match.
 */
typealias LoadingDialog = ai.hera.progress.ProgressDialogFragment
