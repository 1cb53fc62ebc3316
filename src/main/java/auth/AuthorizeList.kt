/*
 * Groups authorization subscribers under a service id for AuthController.
 */
package auth

data class AuthorizeList(val serviceId: Int, val list: ArrayList<AuthorizeData>)
