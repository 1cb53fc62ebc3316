package app.navigation

interface ResultListener {
	fun onResult(data: Any)
}
