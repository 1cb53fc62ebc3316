package app.permission

/** The permission request builder under the name the screens import. */
typealias PermissionBuilder = permission2.PermissionBuilder
