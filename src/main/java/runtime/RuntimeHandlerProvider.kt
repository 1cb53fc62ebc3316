package runtime

import permissionhandler.PermissionHandler

/** Gives the handler through which a runtime permission request asks the user. */
fun interface RuntimeHandlerProvider {
    fun provideHandler(): PermissionHandler
}
