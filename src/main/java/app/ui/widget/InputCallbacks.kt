/*
 * Confirm and cancel callbacks shared by input views.
 */
package app.ui.widget

interface InputCallbacks {
  fun onConfirm()
  fun onCancel()
}
