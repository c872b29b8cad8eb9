/*
 * Pairs a status text with a rank that may be null.
 */
package pl.norririo.framework.treespot_quest_framework.entities.user

data class UserRank(
    val status:String,
    val rank:Int?
)
