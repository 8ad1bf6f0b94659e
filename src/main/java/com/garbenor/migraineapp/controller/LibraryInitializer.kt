package com.garbenor.migraineapp.controller

/** The library start-up steps of MainApplication.onCreate, in the order it calls them. */
object LibraryInitializer {
    /** Koin, with the REST clients' network module. */
    @JvmStatic
    fun initNetwork(app: MainApplication) {
        app.initializeDI()
    }

    /** Fresco's image pipeline and its caches. */
    @JvmStatic
    fun initStorage(app: MainApplication) {
        app.initializeFresco()
    }

    @JvmStatic
    fun initAnalytics(app: MainApplication) {
        app.initializeAWS()
        app.initializeAnalytics()
    }

    /** Sendbird, whose pushes the chat screens receive. */
    @JvmStatic
    fun initPush(app: MainApplication) {
        app.initializeSendbird()
    }

    /** Branch's Facebook app id and Lokalise's strings. */
    @JvmStatic
    fun initSession(app: MainApplication) {
        app.initializeBranch()
        app.initializeLokalise()
    }
}
