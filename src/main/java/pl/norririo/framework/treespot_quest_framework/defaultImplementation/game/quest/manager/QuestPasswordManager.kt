/*
 * Keeps a quest password whose letters are masked with '_' while spaces stay, and reveals random
 * letters in step with the share of finished games. The constructor infers finishedGames from how
 * many letters are already shown. Each addGame then raises that count and calls revealPassword
 * with the new percentage, which only ever uncovers more letters. preparePassword builds the fully
 * masked starting form, and isPasswordFilled tells when no mask is left.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager

import java.util.ArrayList

class QuestPasswordManager(private val originalPassword: String, private var revealedPassword: String, private val totalGames : Int) {

    var finishedGames: Int

    // Number of finished games estimated from the share of letters already revealed
    init {
        // For example, original "AB CD", revealed "A_ __" and 4 games: 1 of 4 letters is shown,
        // giving 0.25, so finishedGames = 1.
        finishedGames = Math.round(totalGames * getPartOfRevealedPassword(revealedPassword))}

    fun addGame(){
        // Continuing the example, 2 of 4 games gives 50%, which is 2 letters, so one more random
        // masked letter is uncovered.
        finishedGames++
        revealPassword(finishedGames.toFloat() / totalGames * 100f)
    }

    fun revealPassword(percent : Float) : String {
        revealedPassword = unmask(percent, originalPassword, revealedPassword)
        return revealedPassword
    }

    private fun unmask(percent: Float, questPassword: String, actualPassword: String): String {

        val lettersToUnmask = countLettersToUnmask(percent, questPassword)
        val unmaskedLetters = countUnmaskedLetters(actualPassword)

        // Letters are never masked again, so a lower percentage leaves the password unchanged.
        return if (lettersToUnmask > unmaskedLetters)
            revealLetters(questPassword, actualPassword, shuffleIndexesToDiscover(lettersToUnmask - unmaskedLetters, actualPassword))
        else
            actualPassword
    }

    private fun revealLetters(questPassword: String, actualPassword: String, indexesToDiscover: List<Int>): String {

        val newPasswordList : MutableList<Char> = actualPassword.toMutableList()
        indexesToDiscover.forEach { index -> newPasswordList[index] = questPassword[index]}

        return StringBuilder().also { sb ->  newPasswordList.forEach { c -> sb.append(c) }}.toString()
    }

    private fun shuffleIndexesToDiscover(lettersToReveal: Int, actualPassword: String): List<Int> {

        val maskedIndexes = ArrayList<Int>()
        actualPassword.forEachIndexed { index, c -> if (c == MASK) maskedIndexes.add(index) }

        // When fewer letters remain masked than are asked for, all of them are revealed.
        return if (maskedIndexes.size > lettersToReveal) {
            maskedIndexes.shuffle()
            maskedIndexes.subList(0, lettersToReveal)
        } else {
            maskedIndexes
        }
    }

    private fun countUnmaskedLetters(actualPassword: String) = actualPassword.count { c -> c != BLANK && c != MASK }

    private fun countLettersToUnmask(percent: Float, questPassword: String) = passwordLength(percentToPart(percent), questPassword)

    private fun passwordLength(part: Float, questPassword: String) = (part * passwordLength(questPassword)).toInt()

    private fun passwordLength(questPassword: String) = questPassword.count { c -> c != BLANK }

    private fun percentToPart(percent: Float) = percent /100

    /**
     * Divides by the letter count without spaces, so for a consistent password the result runs
     * from 0 to 1.
     */
    private fun getPartOfRevealedPassword(password: String) = countUnmaskedLetters(password).toFloat() / originalPassword.replace(" ", "").length

    companion object {
        private const val MASK = '_'
        private const val BLANK = ' '

        fun preparePassword(rawPassword: String) = StringBuilder().let { sb -> rawPassword.forEach { sb.append(if (it != BLANK) MASK else BLANK) }; sb.toString() }

        fun isPasswordFilled(password: String) = password.isNotEmpty() && !password.contains("$MASK")
    }

    fun getPassword() = revealedPassword
}
