package pl.norririo.framework.treespot_quest_framework.network

/**
 * Reply to register and save calls. Every field is nullable, so any of them may be absent from the
 * response.
 */
data class SubmitResponse(
        val status : String?,
        val code: Int?,
        val message : String?,
        val token : String?,
        val errors :  Map<String, List<String>>?
)
