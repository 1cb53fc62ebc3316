/*
 * Choice of scope passed to the feedback list request listeners of FeedbackView.
 */
package app.feedback2

enum class FeedbackFilter
{
    FEEDBACK_ALL, FEEDBACK_USER
}
