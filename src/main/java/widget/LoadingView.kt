package widget

/** A screen that shows its own progress while a request runs. */
interface LoadingView {
    fun showProgress()
    fun hideProgress()
}
