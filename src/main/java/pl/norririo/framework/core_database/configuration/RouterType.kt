package pl.norririo.framework.core_database.configuration

enum class RouterType {
    /**
     * Routes come from GPX files.
     */
    GPX
}
