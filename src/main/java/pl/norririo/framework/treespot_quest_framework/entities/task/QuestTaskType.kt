/*
 * Defines the closed set of quest task kinds as singleton objects, each carrying a numeric index
 * and a flag saying whether the task needs a multimedia file. Kinds that need media extend
 * HasMultimediaTaskType, which fixes the flag to true and adds the expected file extension.
 * Parcelize lets each object travel through Android bundles and intents.
 */
package pl.norririo.framework.treespot_quest_framework.entities.task

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.core_treespot_framework.file.FileExtension

/**
 * Quest task type (Text, quiz, photo, etc.)
 */
sealed class QuestTaskType(val index: Int, val requireMultimedia: Boolean) : Parcelable {

    /**
     * Every subclass reports requireMultimedia as true. Photo, Puzzle, MaskedPhoto and FindPlace
     * expect JPG, Audio expects MP3, and Ar expects PNG.
     */
    abstract class HasMultimediaTaskType(index: Int, val fileExtension: FileExtension) :
        QuestTaskType(index, true)

    /**
     * Indices run from 1 to 13 with no gaps and must stay unique, because QuestTaskTypeConverter
     * maps each number back to exactly one object.
     */
    @Parcelize
    object Text : QuestTaskType(1, false)

    @Parcelize
    object Quiz : QuestTaskType(2, false)

    @Parcelize
    object Photo : HasMultimediaTaskType(3, FileExtension.JPG)

    @Parcelize
    object Audio : HasMultimediaTaskType(4, FileExtension.MP3)

    @Parcelize
    object YouTube : QuestTaskType(5, false)

    @Parcelize
    object Puzzle : HasMultimediaTaskType(6, FileExtension.JPG)

    @Parcelize
    object Qr : QuestTaskType(7, false)

    @Parcelize
    object MaskedPhoto : HasMultimediaTaskType(8, FileExtension.JPG)

    @Parcelize
    object Crossword : QuestTaskType(9, false)

    @Parcelize
    object FindPlace : HasMultimediaTaskType(10, FileExtension.JPG)

    @Parcelize
    object ShortPhrases : QuestTaskType(11, false)

    @Parcelize
    object MatchPhrases : QuestTaskType(12, false)

    @Parcelize
    object Ar : HasMultimediaTaskType(13, FileExtension.PNG)
}
