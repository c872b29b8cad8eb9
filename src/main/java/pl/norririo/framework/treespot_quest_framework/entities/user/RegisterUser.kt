/*
 * Value holder for a registration form's login, password, confirmation and email.
 */
package pl.norririo.framework.treespot_quest_framework.entities.user

data class RegisterUser(
    val login: String,
    val password:String,
    val confirmPassword:String,
    val email:String
)
