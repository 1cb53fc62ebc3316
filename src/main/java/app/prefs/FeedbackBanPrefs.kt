/*
 * Keeps a list of banned feedback ids in preferences, wrapped in a holder object for JSON.
 * banFeedback loads the list, appends the id and saves it.
 */
package app.prefs

object FeedbackBanPrefs : BasePrefs()  {

    private val KEY_BANS = "KEY_1"

    override val prefsName: String = "feedback_ban_pref"

    private class FeedbackBansHolder {
        var bans: ArrayList<String> = ArrayList()
    }

    private var feedbackBans = ArrayList<String>()

    fun banFeedback(feedbackId: String) {
        // The id is added without a duplicate check, so banning twice stores it twice.
        val bans = loadBans()
        bans.add(feedbackId)
        saveBans(bans)
    }

    private fun loadBans(): ArrayList<String> {
        // Falls back to storage when the memory list is empty.
        if (feedbackBans.isEmpty()) {
            val holder = getObject(KEY_BANS, FeedbackBansHolder::class.java)
            if (holder != null) {
                return holder.bans
            }
            return ArrayList()
        }
        return feedbackBans
    }

    fun getBans(): ArrayList<String> {
        return loadBans()
    }

    private fun saveBans(value: ArrayList<String>) {
        feedbackBans = value
        val holder = FeedbackBansHolder()
        holder.bans = feedbackBans
        setString(KEY_BANS, toJson(holder))
    }

}
