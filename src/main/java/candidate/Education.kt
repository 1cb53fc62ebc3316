package candidate

import androidx.annotation.StringRes
import ru.foodsoul.c7802.R

/** Education of a job candidate; sent to the API as the lower-cased name. */
enum class Education(@StringRes val titleRes: Int) {
    SECONDARY(R.string.education_secondary),
    VOCATIONAL(R.string.education_vocational),
    INCOMPLETE_HIGHER(R.string.education_incomplete_higher),
    HIGHER(R.string.education_higher),
}
