package app.menu2

/** What the screens show and hide the main activity's loading overlay through (the same contract as [OffersListener]). */
typealias UpdateView = OffersListener
