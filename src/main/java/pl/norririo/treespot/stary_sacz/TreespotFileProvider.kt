/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package pl.norririo.treespot.stary_sacz

import androidx.core.content.FileProvider

class TreespotFileProvider : FileProvider()
