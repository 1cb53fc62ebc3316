/*
 * Collects permission names, a nonce generator and a runtime handler provider, then checks them in
 * build() and passes them to the subclass's createRequest. withPermissions and
 * withRuntimeHandlerProvider must run before build(), or build() throws. A missing nonce generator
 * is not an error, because a default is made at build time.
 */
package permission2

import permission.PermissionNonceGenerator
import permission.RuntimePermissionNonceGenerator
import app.permission2.PermissionRequest
import runtime.RuntimeHandlerProvider

abstract class PermissionRequestBuilder : PermissionBuilder {

    private var permissions: Array<String>? = null

    /**
     * When this is still null at build time, build() creates a new
     * RuntimePermissionNonceGenerator.
     */
    private var nonceGenerator: PermissionNonceGenerator? = null

    private var runtimeHandlerProvider: RuntimeHandlerProvider? = null

    override fun build(): PermissionRequest {
        // If withPermissions was never called, requireNotNull throws IllegalArgumentException with
        // this message.
        val permissionsToRequest = requireNotNull(permissions) { "The permissions names are necessary." }
        val nonceGenerator = nonceGenerator ?: RuntimePermissionNonceGenerator()
        val runtimeHandlerProvider =
            requireNotNull(runtimeHandlerProvider) { "A runtime handler is necessary to request the permissions." }
        return createRequest(
            permissionsToRequest,
            nonceGenerator,
            runtimeHandlerProvider
        )
    }

    open fun withPermissions(firstPermission: String, vararg otherPermissions: String): PermissionBuilder {
        // A separate first parameter means at least one name is always given; withPermissions("a",
        // "b") stores ["a", "b"]. Duplicates are kept, and a later call replaces the earlier
        // array.
        this.permissions = (arrayOf(firstPermission) + otherPermissions)
        return this
    }

    override fun withRuntimeHandlerProvider(runtimeHandlerProvider: RuntimeHandlerProvider): PermissionBuilder {
        // A later call replaces the earlier provider; build() fails if none was ever set.
        this.runtimeHandlerProvider = runtimeHandlerProvider
        return this
    }

    protected abstract fun createRequest(
        permissions: Array<String>,
        nonceGenerator: PermissionNonceGenerator,
        runtimeHandlerProvider: RuntimeHandlerProvider
    ): PermissionRequest
}
