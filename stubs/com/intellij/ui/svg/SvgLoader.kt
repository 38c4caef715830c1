// Stand-in for the IDE platform's SVG loading: jsvg renders the document once a size, as a square image.
package com.intellij.ui.svg

import com.github.weisj.jsvg.parser.LoaderContext
import com.github.weisj.jsvg.parser.SVGLoader
import com.github.weisj.jsvg.view.ViewBox
import java.awt.Image
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.IOException

fun loadWithSizes(sizes: List<Int>, data: ByteArray): List<Image> {
  val document = SVGLoader().load(data.inputStream(), null, LoaderContext.createDefault()) ?: throw IOException("Not an SVG image")
  return sizes.map { size ->
    BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB).also { image ->
      val g = image.createGraphics()
      try {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        document.render(null, g, ViewBox(size.toFloat(), size.toFloat()))
      }
      finally {
        g.dispose()
      }
    }
  }
}
