/*
 * Tells whether a view type is clickable: only CLICK and CLICK_NEW.
 */
package listing

object ViewTypeHelper {

    fun isClickable(type: ViewType?): Boolean {
        return type == ViewType.CLICK || type == ViewType.CLICK_NEW
    }
}
