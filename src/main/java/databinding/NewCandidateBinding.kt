/*
 * Inflates the job application layout and gathers the parts the form is driven through into one
 * object. These are the toolbar, the avatar and photo views, the container of fields, the
 * telegram, whatsapp, viber and facebook views, the send button and the progress block. The
 * progress block is an included layout, so it is wrapped in its own LayoutProgressBinding rather
 * than kept as a plain view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.foodsoul.c7802.R

/** View binding of res/layout/new_candidate.xml: the job application form. */
class NewCandidateBinding private constructor(
    val root: View,
    val newCandidateToolbar: FSToolbar,
    val newCandidateAvatar: View,
    val newCandidateImageAdd: View,
    val newCandidateImage: ImageView,
    val newCandidateFields: LinearLayout,
    val newCandidateTelegram: View,
    val newCandidateWhatsapp: View,
    val newCandidateViber: View,
    val newCandidateFacebook: View,
    val newCandidateSend: View,
    val newCandidateProgress: LayoutProgressBinding,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NewCandidateBinding {
            val root = inflater.inflate(R.layout.new_candidate, parent, false)
            if (attachToParent) parent?.addView(root)
            // Arguments must follow the constructor's order. Several are plain Views, so swapping
            // two of their ids would still compile but bind the wrong views.
            return NewCandidateBinding(
                root,
                root.findViewById(R.id.new_candidate_toolbar),
                root.findViewById(R.id.new_candidate_avatar),
                root.findViewById(R.id.new_candidate_image_add),
                root.findViewById(R.id.new_candidate_image),
                root.findViewById(R.id.new_candidate_fields),
                root.findViewById(R.id.new_candidate_telegram),
                root.findViewById(R.id.new_candidate_whatsapp),
                root.findViewById(R.id.new_candidate_viber),
                root.findViewById(R.id.new_candidate_facebook),
                root.findViewById(R.id.new_candidate_send),
                LayoutProgressBinding.bind(root.findViewById(R.id.new_candidate_progress))
            )
        }
    }
}
