/*
 * Vertical list of the chain's documents. Every setDocuments call removes the old rows and adds
 * one padded TextView per document whose URL is present, and a tap on a row opens that URL.
 */
package additional

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.dpToPxInt
import app.android.ext.openUrl
import com.foodsoul.data.dto.Document

/** The chain's documents, one row each; a tap opens the document's page. */
class DocumentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    fun setDocuments(documents: List<Document>?) {
        removeAllViews()
        // A null list leaves the view empty. Documents with a null or empty URL are filtered out,
        // so url is non-null in the click handler.
        documents.orEmpty().filter { !it.url.isNullOrEmpty() }.forEach { document ->
            addView(TextView(context).apply {
                text = document.name
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                // Gives 16dp on the sides and 8dp above and below each row.
                val padding = context.dpToPxInt(16)
                setPadding(padding, padding / 2, padding, padding / 2)
                setOnClickListener { context.openUrl(document.url!!, false) }
            })
        }
    }
}
