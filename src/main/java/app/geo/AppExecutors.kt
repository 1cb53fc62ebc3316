package app.geo

/** The app's background executors; requests run on RequestExecutor's schedulers, so holders only pass it on. */
class AppExecutors
