package repositories

/** The market's data source; the market reads its rows from the managers and its games from KingimDatabase.gameDao. */
class MarketRepository
