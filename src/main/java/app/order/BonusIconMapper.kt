/*
 * Picks the drawable resource shown for a bonus, keyed by its type; the activity field matters
 * only for order bonuses.
 */
package app.order

import androidx.annotation.DrawableRes
import app.android.ext.ActivityFieldIcons
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.bonuses.BonusType
import ru.foodsoul.c7802.R

object BonusIconMapper {
    @DrawableRes
    fun getIconRes(bonusType: BonusType?, activityField: ActivityField): Int {
        // A null bonusType, or any type not listed, falls to else and gets the handshake icon.
        return when (bonusType) {
            BonusType.BIRTHDAY -> R.drawable.ic_birthday
            BonusType.ORDER -> ActivityFieldIcons.getIcon(activityField)
            BonusType.FEEDBACK -> R.drawable.ic_comment
            BonusType.PROMO_CODE -> R.drawable.ic_promo_code
            BonusType.REGISTRATION -> R.drawable.ic_registration
            BonusType.GIFT -> R.drawable.ic_giftbox
            else -> R.drawable.ic_handshake
        }
    }
}
