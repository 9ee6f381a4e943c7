package validation

import database.DatabaseManager

object DbTypeValidator {
    /** A stored db type code is valid when this game still offers that db type. */
    fun isValid(code: String): Boolean = DatabaseManager.getDbTypes().any { it.code == code }
}
