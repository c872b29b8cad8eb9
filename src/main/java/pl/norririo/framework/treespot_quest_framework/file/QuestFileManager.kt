/*
 * Quest-module file manager that inherits DateFileManager unchanged.
 */
package pl.norririo.framework.treespot_quest_framework.file

import pl.norririo.framework.core_treespot_framework.file.DateFileManager

class QuestFileManager : DateFileManager()
