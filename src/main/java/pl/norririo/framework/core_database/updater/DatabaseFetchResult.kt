package pl.norririo.framework.core_database.updater

import pl.norririo.framework.core_database.read.DatabaseStructure

sealed class DatabaseFetchResult {

    class SctructureFetchSuccess(val structure: DatabaseStructure) : DatabaseFetchResult()

    /**
     * The server's rows are saved and its time recorded.
     */
    object DataFetchSuccess : DatabaseFetchResult()

    /**
     * The server's time is the one recorded: nothing was downloaded.
     */
    object UpToDate : DatabaseFetchResult()

    class Failure(val error: Throwable) : DatabaseFetchResult()
}
