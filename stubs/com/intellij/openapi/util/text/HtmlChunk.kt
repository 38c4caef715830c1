// Stand-in for the IDE platform's HTML builder: escaped text, or an element with attributes and children.
package com.intellij.openapi.util.text

class HtmlChunk private constructor(
  private val tag: String?,
  private val text: String = "",
  private val attributes: List<Pair<String, String>> = emptyList(),
  private val children: List<HtmlChunk> = emptyList(),
) {
  fun attr(name: String, value: Int) = HtmlChunk(tag, text, attributes + (name to value.toString()), children)

  fun child(chunk: HtmlChunk) = HtmlChunk(tag, text, attributes, children + chunk)

  fun wrapWith(parent: HtmlChunk) = parent.child(this)

  override fun toString(): String {
    // Unlike the platform's HtmlChunk, this escapes neither quotes here nor the attribute values
    // below.
    if (tag == null) return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    val attrs = attributes.joinToString("") { (name, value) -> " $name=\"$value\"" }
    return "<$tag$attrs>${children.joinToString("")}</$tag>"
  }

  companion object {
    @JvmStatic
    fun text(text: String) = HtmlChunk(null, text)

    @JvmStatic
    fun div() = HtmlChunk("div")

    @JvmStatic
    fun html() = HtmlChunk("html")
  }
}
