package app.push

/** The device's push-notification token; empty, since no push messaging service runs in this build. */
class PushTokenProvider {

    val token: String
        get() = ""
}
