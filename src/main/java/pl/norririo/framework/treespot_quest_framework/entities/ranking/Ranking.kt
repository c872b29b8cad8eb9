package pl.norririo.framework.treespot_quest_framework.entities.ranking

import pl.norririo.library.baseEntity.Entity

/**
 * The superclass argument reads id before init increments it, so the first Ranking gets id 0, the
 * next 1, and so on.
 */
data class Ranking(val login: String, val score: Int, val no: Int) : Entity(id) {
    companion object {
        var id: Int = 0
    }

    // Every new instance advances the shared counter used as the entity id
    init {
        // copy() also runs this constructor, so every copy takes a new id.
        Companion.id++
    }
}
