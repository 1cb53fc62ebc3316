package menu2

import app.cart.restore.MenuBuilder as MenuAssembler
import app.cart.restore.ModifiersBinder
import com.foodsoul.data.dto.foods.MenuFood
import com.foodsoul.data.ws.response.BranchDataResponse

object MenuBuilder {
    /**
     * Rebuild menu filling modifiers into items
     */
    fun buildMenu(
        response: BranchDataResponse,
        favoriteItems: List<Int>?
    ): MenuFood {
        // Bind modifiers to menu items
        val binder = ModifiersBinder()
        // Modifiers are attached to the same item list before createMenu reads it, so order
        // matters; a null item or category list throws here.
        binder.attachModifiers(response.getItems()!!, response.modifiers)

        // Fill menu object with bound data
        val builder = MenuAssembler()
        return builder.createMenu(
            response.getItems()!!,
            response.categories!!,
            favoriteItems
        )
    }
}
