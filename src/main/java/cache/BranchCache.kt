package cache

import com.foodsoul.data.ws.response.BranchDataResponse

/** In-memory holder of the last branch data (menu, offers, regional settings) the app loaded. */
object BranchCache {

    var branch: BranchDataResponse? = null
        private set

    fun get(): BranchDataResponse? = branch

    fun getBranchData(): BranchDataResponse? = branch

    fun cachedBranch(): BranchDataResponse? = branch

    fun store(response: BranchDataResponse) {
        branch = response
    }

    fun clear() {
        branch = null
    }
}
