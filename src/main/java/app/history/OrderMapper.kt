package app.history

import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.ws.response.BranchDataResponse

/** Completes a history order with what the branch menu knows: the pictures of its items. */
object OrderMapper {

    fun withBranch(branch: BranchDataResponse, order: Order): Order {
        val foods = branch.getItems(false)
        val items = order.cartOrder.items.map { item ->
            if (!item.imageUrl.isNullOrEmpty()) return@map item
            val food = foods.firstOrNull { food -> food.parameters.orEmpty().any { it.parameterId == item.id } }
            item.copy(imageUrl = food?.image)
        }
        return order.copy(cartOrder = order.cartOrder.copy(items = items))
    }
}
