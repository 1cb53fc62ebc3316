package permission

/** A one-time token of the legacy permission listeners: lets a listener ask again once. */
class PermissionNonce
