// Stand-in for Google Analytics (play-services-analytics), which is not served here: no hit leaves the app.
package com.google.android.gms.analytics

/** Stand-in for HitBuilders: builds the parameter map of a screen-view or event hit. */
class HitBuilders {

    /** A screen-view hit. */
    class ScreenViewBuilder {

        fun build(): Map<String, String> = mapOf("&t" to "screenview")
    }

    /** An event hit with its category, action and label. */
    class EventBuilder {

        private val params = linkedMapOf("&t" to "event")

        fun setCategory(category: String?): EventBuilder = put("&ec", category)

        fun setAction(action: String?): EventBuilder = put("&ea", action)

        fun setLabel(label: String?): EventBuilder = put("&el", label)

        fun build(): Map<String, String> = params

        private fun put(key: String, value: String?): EventBuilder {
            if (value != null) params[key] = value
            return this
        }
    }
}
