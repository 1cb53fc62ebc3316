package permission

/** A one-time token that lets a legacy rationale listener ask for the permissions again (KPermissions' PermissionNonce). */
interface PermissionNonce
