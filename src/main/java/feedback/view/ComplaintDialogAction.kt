/*
 * Builds the complaint bottom sheet for one feedback item each time it is invoked as a function. A
 * non-empty complaint goes to FeedbackFragment.sendComplaint and closes the sheet.
 */
package feedback.view

import app.android.ext.BottomDialogFactory
import app.android.ext.showDialog
import app.feedback2.ComplaintView
import dialog.addDismissButton
import ru.foodsoul.c7802.R

internal class ComplaintDialogAction(
    private val fragment: FeedbackFragment,
    private val feedbackId: String
) : () -> Unit {

    override fun invoke() {
        val complaintView = ComplaintView.create(fragment.context)
        val dialog = BottomDialogFactory.create(fragment, complaintView)
        complaintView.setSendListener { complaint ->
            if (complaint.isEmpty()) {
                // An empty complaint keeps the sheet open and only shows a notice that can be
                // dismissed.
                fragment.showDialog(R.string.cant_send_empty_complaint) { addDismissButton {} }
            } else {
                fragment.sendComplaint(feedbackId, complaint)
                dialog.dismiss()
            }
        }
    }
}
