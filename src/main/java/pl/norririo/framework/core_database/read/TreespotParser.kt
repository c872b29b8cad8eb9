package pl.norririo.framework.core_database.read

import com.google.gson.Gson
import com.google.gson.JsonParseException
import pl.norririo.framework.core_database.updater.DatabaseFetchResult

object TreespotParser {

    /**
     * Reads a structure asset (see DatabaseStructure); SctructureFetchSuccess with its tables, or
     * Failure when the JSON is broken.
     */
    fun parseToStructure(json: String): DatabaseFetchResult = try {
        DatabaseFetchResult.SctructureFetchSuccess(Gson().fromJson(json, DatabaseStructure::class.java))
    } catch (e: JsonParseException) {
        DatabaseFetchResult.Failure(e)
    }
}
