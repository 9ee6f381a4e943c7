package network

/**
 * The game's REST API, built by AppModule.provideKingimApi. No caller uses an endpoint yet.
 */
interface KingimApi
