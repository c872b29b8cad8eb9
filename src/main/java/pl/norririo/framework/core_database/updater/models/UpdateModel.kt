package pl.norririo.framework.core_database.updater.models

import com.google.gson.JsonObject

/**
 * All the rows of one table as the server sends them, e.g.
 * {"table": "item_translation", "rows": [{"item_id": 1, "lang": "pl", "name": "Rynek"}]}.
 * Saving one replaces the table's rows.
 */
data class UpdateModel(val table: String, val rows: List<JsonObject>)
