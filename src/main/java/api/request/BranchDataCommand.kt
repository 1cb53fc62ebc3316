/*
 * Loads branch data and returns it, with extra preparation for a fresh response. Categories and
 * foods are numbered by position, each food is linked to its labels, and the regional settings are
 * stored. Google Pay payments are then moved to the front and special offers are applied. An error
 * response comes back untouched. A cache response instead triggers preparation of the copy held in
 * BranchCache, and the returned response itself is left unprocessed.
 */
package api.request

import android.util.SparseArray
import app.dialogs.BranchDataRepository
import app.prefs.SettingsPreferences
import cache.BranchCache
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.domain.exception.EmptyFoodException
import java.io.IOException

class BranchDataCommand() : BaseCommand<BranchDataResponse>(BranchDataResponse::class.java) {

    /**
     * The key joins a fixed prefix, chainId and buildCacheKey, so each chain gets its own cache
     * entry.
     */
    override val cacheKey: String
        get() = "getBranchId_" + chainId + buildCacheKey()

    /**
     * Index follows list order, so the third food gets index 2. When getItems is empty,
     * EmptyFoodException is thrown before labels or regional settings are touched.
     */
    private fun prepareBranchData(branchDataResponse: BranchDataResponse) {

        branchDataResponse.data?.categoryFoods?.let {
            for (i in it.indices) {
                it[i].index = i
            }
        }

        val foods = branchDataResponse.getItems().ifEmpty { throw EmptyFoodException() }
        for (i in foods.indices) {
            foods[i].index = i
        }

        attachLabels(branchDataResponse.labels, foods)
        SettingsPreferences.instance.regionalSettings = branchDataResponse.regionalSettings
    }

    /**
     * Keeps only the first Google Pay entry and puts it at position 0, so [Cash, GPay, Card]
     * becomes [GPay, Cash, Card]. Any later Google Pay entries are removed along with it.
     */
    private fun moveGooglePayFirst(branchDataResponse: BranchDataResponse) {
        val payments = branchDataResponse.regionalSettings?.payments ?: return
        val mutablePayments = payments.toMutableList()
        if (!mutablePayments.any { it.isGooglePay }) return

        val googlePay = mutablePayments.firstOrNull { it.isGooglePay } ?: return
        mutablePayments.removeAll { it.isGooglePay }
        mutablePayments.add(0, googlePay)

        branchDataResponse.regionalSettings?.payments = mutablePayments
    }

    /**
     * Labels are put in a SparseArray keyed by id, and each food's labels are rebuilt from its
     * labelsId values. Ids with no matching label are skipped. When labels is null, foods keep
     * their existing labels.
     */
    private fun attachLabels(labels: List<Label>?, goods: List<Food>) {
        if (labels == null) {
            return
        }
        val labelsSparseArray = SparseArray<Label>()
        for (label in labels) {
            labelsSparseArray.put(label.id, label)
        }
        for (food in goods) {
            // Clearing first means that preparing the same food objects again does not duplicate
            // their labels.
            food.labels.clear()
            if (food.labelsId != null) {
                for (id in food.labelsId!!) {
                    val label: Label? = labelsSparseArray[id.toInt()]
                    if (label != null)
                        food.labels.add(label)
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun execute(): BranchDataResponse {
        val response = api.getBranchData(timestamp).execute().body()!!

        if (response.isError) return response

        if (response.isCache) {
            // On this path moveGooglePayFirst and applyOffers are not run, and nothing happens if
            // BranchCache holds no data.
            BranchCache.get()?.let { prepareBranchData(it) }
        } else {
            prepareBranchData(response)
            moveGooglePayFirst(response)
            BranchDataRepository.applyOffers(response,response.specialOffers)
        }

        return response
    }
}
