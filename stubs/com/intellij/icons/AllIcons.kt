// Stand-in for the IDE platform's icon set: the default plugin logo is a blank 40 px square.
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
  object Plugins {
    @JvmField
    val PluginLogo: Icon = ImageIcon(BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB))
  }
}
