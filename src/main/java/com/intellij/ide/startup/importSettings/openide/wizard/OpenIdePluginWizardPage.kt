/*
 * Builds a scrollable onboarding page of checkboxes, one row per catalog item, placed in an AI
 * box, a three-column grid of language cards and a tools box. Every checkbox or card-level click
 * ends in selectionChanged, which disables rows whose required item is not selected and refreshes
 * each card's group checkbox and border. At construction the page preloads icons and starts a
 * marketplace lookup; applyMarketplaceInfo later hides rows whose not-installed plugins are
 * unavailable and rebuilds the grid. Continue saves the choices, computes plugin changes for the
 * Pro or non-Pro edition and hands the ids to install to goForwardAction.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.ide.setToolTipText
import com.intellij.ide.startup.importSettings.ImportSettingsBundle
import com.intellij.ide.startup.importSettings.chooser.ui.BaseController
import com.intellij.ide.startup.importSettings.chooser.ui.OnboardingPage
import com.intellij.ide.startup.importSettings.chooser.ui.WizardPagePane
import com.intellij.ide.startup.importSettings.openide.service.PluginIconService
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.platform.ide.bootstrap.StartupWizardStage
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.GraphicsUtil
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ThreeStateCheckBox
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GridLayout
import java.awt.Rectangle
import java.awt.geom.RoundRectangle2D
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.Scrollable
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants
import kotlin.math.max
import kotlinx.coroutines.launch

internal class OpenIdePluginWizardPage(
  controller: BaseController,
  private val pluginService: OpenIdePluginService,
  goBackAction: (() -> Unit)?,
  private val goForwardAction: (List<String>) -> Unit,
) : OnboardingPage {
  override val stage = StartupWizardStage.WizardPluginPage

  /**
   * Scaled size; the body scrolls vertically when its content is taller than this.
   */
  override val contentSize = JBDimension(980, 690)

  /**
   * Read once; it decides which rows carry a Pro tag, whether the Pro note is shown, which icons
   * are preloaded and how computePluginChanges splits the selection.
   */
  private val isPro = OpenIdePluginStates.isPro()

  /**
   * Rows and rowsByItem must be initialized before cards, aiBox and body, because those look rows
   * up with getValue, which throws for an item that is not in OpenIdePluginCatalog.items.
   */
  private val rows = OpenIdePluginCatalog.items.map {
    ItemRow(it)
  }

  private val rowsByItem = rows.associateBy {
    it.item
  }

  /**
   * Each card shares the same ItemRow objects as rowsByItem, so a row toggled here is the row read
   * by goForward.
   */
  private val cards = OpenIdePluginCatalog.languages.map { section ->
    SectionCard(section, section.items.map { rowsByItem.getValue(it) })
  }

  /**
   * Zero rows lets GridLayout add rows as needed, for example seven visible cards give three rows
   * with one card in the last.
   */
  private val cardGrid = JPanel(GridLayout(0, 3, JBUI.scale(CARD_GAP), JBUI.scale(CARD_GAP)))
    .apply {
      isOpaque = false
    }

  private val aiBox = createBox(OpenIdePluginCatalog.ai, AI_BACKGROUND, AI_BORDER)

  private val body = PageBody()
    .apply {
      border = JBUI.Borders.empty(0, 24, 12, 24)
      add(createHeader())
      add(aiBox)

      add(JBLabel(ImportSettingsBundle.message("openide.plugins.wizard.section.languages"))
            .apply {
              font = TITLE_FONT
              border = JBUI.Borders.empty(10, 0, 6, 0)
            })

      // Only non-Pro editions get the note explaining the Pro tag.
      if (!isPro) {
        add(createProNote())
      }

      add(cardGrid)
      add(withTopGap(createToolsBox(OpenIdePluginCatalog.tools)))
    }

  private val continueButton = controller.createDefaultButton(ImportSettingsBundle.message("openide.plugins.wizard.continue")) {
    goForward()
  }

  private val backButton = goBackAction?.let {
    controller.createButton(ImportSettingsBundle.message("import.settings.back.ru"), it)
  }

  /**
   * On macOS the back button comes first; listOfNotNull drops it when no goBackAction was given.
   */
  private val buttons = if (SystemInfo.isMac) listOfNotNull(backButton, continueButton) else listOfNotNull(continueButton, backButton)

  /**
   * The viewport background matches the body so any area the body doesn't cover has the same
   * color.
   */
  override val content = WizardPagePane(
    JBScrollPane(body, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER).apply {
      border = JBUI.Borders.empty()
      viewport.background = SURFACE
    },
    buttons
  )

  /**
   * layoutCards fills the grid before first display, and selectionChanged applies requirement
   * blocking to the default selections.
   */
  init {
    layoutCards()
    selectionChanged()

    val ids = OpenIdePluginCatalog.items.flatMap { it.pluginIds }
    // A LinkedHashSet removes ids shared by several items while keeping catalog order.
    val notInstalled = ids.filterTo(LinkedHashSet()) {
      OpenIdePluginStates.get(it) == OpenIdePluginState.NOT_INSTALLED
    }
    // Pro-only items are skipped in non-Pro editions, so icons are preloaded only for
    // not-installed plugins the user can choose.
    val availableFreeIds = OpenIdePluginCatalog.items
      .filter { isPro || !it.requiresPro }
      .flatMap { it.pluginIds }
    PluginIconService.getInstance().preload(availableFreeIds.filter { notInstalled.contains(it) }.map { it.idString })
    loadMarketplaceInfo(controller, notInstalled)

    continueButton.requestFocus()
  }

  /**
   * Leaving the page never asks for confirmation.
   */
  override fun confirmExit(parentComponent: Component?) = true

  /**
   * Hidden and blocked rows report isSelected as false, so they never reach the saved choices or
   * the computed changes.
   */
  private fun goForward() {
    val selectedItems = rows.filter { it.isSelected }.mapTo(HashSet()) { it.item }

    OpenIdePluginWizardChoices.getInstance().save(selectedItems)
    val changes = computePluginChanges(
      OpenIdePluginCatalog.items,
      selectedItems,
      isPro,
      OpenIdePluginStates::get,
    )

    OpenIdeDeferredProPlugins.save(changes.deferred)
    pluginService.applyEnabledState(changes)
    goForwardAction(changes.toInstall.map { it.idString })
  }

  /**
   * A requirement row that is hidden or blocked also counts as unselected, so its dependents are
   * blocked too; afterwards every card recounts its rows.
   */
  private fun selectionChanged() {
    for (row in rows) {
      val requirement = row.item.requires ?: continue
      val requirementRow = rowsByItem.getValue(requirement)
      row.setBlocked(!requirementRow.isSelected, requirementRow.item.name)
    }

    cards.forEach { it.update() }
  }

  private fun loadMarketplaceInfo(controller: BaseController, notInstalled: Set<PluginId>) {
    // With nothing to install there is nothing to check, so no coroutine is launched and all rows
    // stay visible.
    if (notInstalled.isEmpty()) return
    // The lookup runs in the controller's lifetime scope and receives this page.
    controller.lifetime.coroutineScope
      .launch {
        loadMarketplaceInfoTask(notInstalled, this@OpenIdePluginWizardPage)
      }
  }

  /**
   * A row is hidden when any of its plugin ids is not installed and missing from available;
   * installed ids never hide a row. For ids {a, b} with notInstalled {b} and an empty available
   * set, the row is hidden. The grid is then rebuilt and blocking recomputed, since hidden rows
   * count as unselected.
   */
  internal fun applyMarketplaceInfo(notInstalled: Set<PluginId>, available: Set<PluginId>) {
    for (row in rows) {
      if (row.item.pluginIds.any { notInstalled.contains(it) && !available.contains(it) }) {
        row.component.isVisible = false
      }
    }
    layoutCards()
    selectionChanged()
  }

  /**
   * Re-adding in cards order keeps catalog order and drops any card whose rows are all hidden;
   * revalidate and repaint are needed because children change after the page is shown.
   */
  private fun layoutCards() {
    cardGrid.removeAll()
    for (card in cards) {
      if (card.rows.any { it.component.isVisible }) {
        cardGrid.add(card.component)
      }
    }
    cardGrid.revalidate()
    cardGrid.repaint()
  }

  private fun createHeader(): JComponent {
    return JPanel(VerticalLayout(6)).apply {
      isOpaque = false
      border = JBUI.Borders.empty(18, 0, 14, 144)
      val product = ApplicationNamesInfo.getInstance().fullProductName
      add(JBLabel(ImportSettingsBundle.message("openide.plugins.wizard.title", product))
            .apply {
              font = JBFont.h1()
            })
      add(JBLabel(ImportSettingsBundle.message("openide.plugins.wizard.subtitle"))
            .apply {
              font = JBFont.label().biggerOn(1f)
              foreground = UIUtil.getContextHelpForeground()
            })
    }
  }

  /**
   * Rows here are added directly, without a group checkbox.
   */
  private fun createBox(section: OpenIdeWizardSection, background: Color, border: Color): JComponent {
    return RoundedBox(background, border).apply {
      layout = VerticalLayout(4)
      this.border = JBUI.Borders.empty(8, 16)
      add(JBLabel(section.title).apply { font = TITLE_FONT })
      for (item in section.items) {
        add(rowsByItem.getValue(item).component)
      }
    }
  }

  private fun createProNote(): JComponent {
    return JPanel(HorizontalLayout(8, 0))
      .apply {
        isOpaque = false
        border = JBUI.Borders.emptyBottom(8)
        add(createProTag())
        add(JBLabel(ImportSettingsBundle.message("openide.plugins.wizard.pro.note"))
              .apply {
                font = JBFont.small()
                foreground = UIUtil.getContextHelpForeground()
              })
      }
  }

  /**
   * Fill and outline use the same color, so the tag shows no separate border. A new tag is built
   * on each call because a Swing component can have only one parent.
   */
  private fun createProTag(): JComponent {
    return RoundedBox(PRO_BACKGROUND, PRO_BACKGROUND, 8).apply {
      layout = BorderLayout()
      border = JBUI.Borders.empty(0, 5)

      add(JBLabel(PRO_TAG).apply {
        font = JBFont.small().asBold()
        foreground = PRO_FOREGROUND
        setToolTipText(HtmlChunk.text(ImportSettingsBundle.message("openide.plugins.wizard.pro.tag.description")))
      })
    }
  }

  /**
   * Tool rows sit side by side, 24 px apart, instead of stacking.
   */
  private fun createToolsBox(section: OpenIdeWizardSection): JComponent {
    return RoundedBox(TOOLS_BACKGROUND, CARD_BORDER).apply {
      layout = VerticalLayout(4)
      border = JBUI.Borders.empty(8, 16)

      add(JBLabel(section.title).apply { font = TITLE_FONT })

      val toolRows = JPanel(HorizontalLayout(24, 0))
        .apply {
          isOpaque = false
        }
      for (item in section.items) {
        toolRows.add(rowsByItem.getValue(item).component)
      }
      add(toolRows)
    }
  }

  private fun withTopGap(component: JComponent): JComponent {
    return JPanel(BorderLayout()).apply {
      isOpaque = false
      border = JBUI.Borders.emptyTop(8)
      add(component)
    }
  }

  /**
   * While blocked, selectionWhileBlocked holds the selection to restore on unblock; null means the
   * row is not blocked.
   */
  private inner class ItemRow(val item: OpenIdeWizardItem) {
    val checkBox = JBCheckBox(item.name, item.selectedByDefault).apply {
      isOpaque = false
      addActionListener { selectionChanged() }
    }

    private var selectionWhileBlocked: Boolean? = null

    /**
     * A Pro-only item in a non-Pro edition stays checkable but gets a trailing Pro tag and an
     * accessible description.
     */
    val component: JComponent = if (!item.requiresPro || isPro) {
      JPanel(BorderLayout())
        .apply {
          isOpaque = false
          add(checkBox, BorderLayout.WEST)
        }
    }
    else {
      checkBox.accessibleContext.accessibleDescription = ImportSettingsBundle.message("openide.plugins.wizard.pro.tag.description")
      TaggedRow(checkBox, createProTag())
    }

    /**
     * True only for a visible, enabled, checked row.
     */
    val isSelected: Boolean
      get() = component.isVisible && checkBox.isEnabled && checkBox.isSelected

    /**
     * On a blocked row a group click only changes the remembered value, so the box stays cleared
     * and disabled and shows the new value once unblocked.
     */
    fun setSelectedByGroup(value: Boolean) {
      if (selectionWhileBlocked != null) {
        selectionWhileBlocked = value
      }
      else {
        checkBox.isSelected = value
      }
    }

    /**
     * Returning when the state is unchanged keeps a second block from overwriting the remembered
     * value with the forced false: a checked row blocked twice and then unblocked comes back
     * checked.
     */
    fun setBlocked(blocked: Boolean, requirementName: String) {
      if (blocked == (selectionWhileBlocked != null)) return
      if (blocked) {
        selectionWhileBlocked = checkBox.isSelected
        checkBox.isSelected = false
      }
      else {
        checkBox.isSelected = selectionWhileBlocked == true
        selectionWhileBlocked = null
      }
      checkBox.isEnabled = !blocked
      checkBox.setToolTipText(if (blocked) HtmlChunk.text(ImportSettingsBundle.message("openide.plugins.wizard.requires", requirementName)) else null)
    }
  }

  /**
   * Row with a trailing tag. The tag stays centered on the first line of the label,
   * which is wrapped when it doesn't fit the available width.
   */
  private class TaggedRow(private val checkBox: JBCheckBox, private val tag: JComponent) : JPanel(null) {
    /**
     * Captured before any wrapping, while the text is still the plain name.
     */
    private val itemName = checkBox.text

    /**
     * Single-line height, captured before wrapping, used to center the tag on the first line.
     */
    private val lineHeight = checkBox.preferredSize.height

    /** A checkbox + its margins, without the label. Stays the same through the label wrapping. */
    private val boxWidth = checkBox.preferredSize.width - nameWidth(itemName)

    init {
      isOpaque = false
      // Keeps the plain name even when the label text is wrapped into HTML.
      checkBox.accessibleContext.accessibleName = itemName
      add(checkBox)
      add(tag)
    }

    /**
     * After wrapping, the checkbox's preferred size follows the HTML width, so the row's preferred
     * width shrinks with it.
     */
    override fun getPreferredSize(): Dimension {
      val box = checkBox.preferredSize
      val tagSize = tag.preferredSize
      return Dimension(box.width + JBUI.scale(TAG_GAP) + tagSize.width, max(box.height, tagSize.height))
    }

    /**
     * The tag sits at the right edge, centered on the first line: with lineHeight 20 and a 14 px
     * tag, y is 3. The checkbox gets the rest of the width.
     */
    override fun doLayout() {
      val tagSize = tag.preferredSize
      tag.setBounds(width - tagSize.width, (lineHeight - tagSize.height) / 2, tagSize.width, tagSize.height)
      checkBox.setBounds(0, 0, width - tagSize.width - JBUI.scale(TAG_GAP), checkBox.preferredSize.height)
    }

    /**
     * Each resize recomputes the room left for the name, for example width 300, tag 30, gap 6 and
     * box 22 leave 242.
     */
    override fun setBounds(x: Int, y: Int, width: Int, height: Int) {
      super.setBounds(x, y, width, height)
      wrapName(width - tag.preferredSize.width - JBUI.scale(TAG_GAP) - boxWidth)
    }

    /** Wraps the label into HTML when the name is wider than the available width. */
    private fun wrapName(availableWidth: Int) {
      // A non-positive width, such as before the first real layout, leaves the text as it is.
      if (availableWidth <= 0) return
      val wrap = nameWidth(itemName) > availableWidth
      val text = if (wrap) {
        HtmlChunk.text(itemName).wrapWith(HtmlChunk.div().attr("width", availableWidth)).wrapWith(HtmlChunk.html()).toString()
      }
      else {
        itemName
      }
      // Setting the text only when it differs keeps repeated setBounds calls with the same width
      // from resetting the label.
      if (checkBox.text != text) {
        checkBox.text = text
        checkBox.verticalTextPosition = if (wrap) SwingConstants.TOP else SwingConstants.CENTER
      }
    }

    private fun nameWidth(text: String): Int = checkBox.getFontMetrics(checkBox.font).stringWidth(text)
  }

  /**
   * The group checkbox can't be clicked into the third state, but update sets it to DONT_CARE for
   * partial selection.
   */
  private inner class SectionCard(section: OpenIdeWizardSection, val rows: List<ItemRow>) {
    private val groupCheckBox = ThreeStateCheckBox(section.title)
      .apply {
        isOpaque = false
        isThirdStateEnabled = false
        font = TITLE_FONT
        accessibleContext.accessibleName = ImportSettingsBundle.message("openide.plugins.wizard.group.accessible.name", section.title)
        // A click that leaves the box SELECTED checks every row of the card, hidden ones included,
        // and any other state clears them.
        addActionListener {
          val target = state == ThreeStateCheckBox.State.SELECTED
          rows.forEach { it.setSelectedByGroup(target) }
          selectionChanged()
        }
      }

    private val rowsPanel = JPanel(VerticalLayout(0))
      .apply {
        isOpaque = false
        border = JBUI.Borders.emptyLeft(24)
        for (row in rows) {
          add(row.component)
        }
      }

    private val box = RoundedBox(SURFACE, CARD_BORDER)
      .apply {
        layout = VerticalLayout(2)
        border = JBUI.Borders.empty(8, 14)
        add(groupCheckBox)
        add(rowsPanel)
      }

    val component: JComponent
      get() = box

    /**
     * Only visible rows are counted. With three visible and one selected the state is DONT_CARE
     * and the border is highlighted. With no visible rows the 0 branch wins, giving NOT_SELECTED.
     */
    fun update() {
      val visibleRows = rows.filter { it.component.isVisible }
      val count = visibleRows.count { it.isSelected }
      groupCheckBox.state = when (count) {
        0 -> ThreeStateCheckBox.State.NOT_SELECTED
        visibleRows.size -> ThreeStateCheckBox.State.SELECTED
        else -> ThreeStateCheckBox.State.DONT_CARE
      }
      box.lineColor = if (count > 0) CARD_SELECTED_BORDER else CARD_BORDER
      box.repaint()
    }
  }

  /**
   * Tracking the viewport width keeps the grid reflowing to the window with no horizontal
   * scrolling, while the height scrolls; a block increment moves one visible page.
   */
  private inner class PageBody : JPanel(VerticalLayout(0)), Scrollable {
    init {
      background = SURFACE
    }

    // The mascot is painted over the children, standing on the top edge of the AI box.
    override fun paintChildren(g: Graphics) {
      super.paintChildren(g)
      val x = width - insets.right - MASCOT.iconWidth - JBUI.scale(16)
      val y = aiBox.y - MASCOT.iconHeight + JBUI.scale(MASCOT_OVERLAP)
      MASCOT.paintIcon(this, g, x, y)
    }

    override fun getPreferredScrollableViewportSize() = preferredSize
    override fun getScrollableUnitIncrement(visibleRect: Rectangle, orientation: Int, direction: Int) = JBUI.scale(16)
    override fun getScrollableBlockIncrement(visibleRect: Rectangle, orientation: Int, direction: Int): Int {
      return if (orientation == SwingConstants.VERTICAL) visibleRect.height else visibleRect.width
    }

    override fun getScrollableTracksViewportWidth() = true
    override fun getScrollableTracksViewportHeight() = false
  }

  /**
   * Non-opaque panel that paints its own rounded fill and outline; lineColor is mutable so
   * SectionCard can highlight the border.
   */
  private class RoundedBox(private val fill: Color, var lineColor: Color, private val unscaledArc: Int = 16) : JPanel() {
    init {
      isOpaque = false
    }

    override fun paintComponent(g: Graphics) {
      // A copy of the Graphics keeps antialiasing settings from leaking to other painting and is
      // disposed in finally even when painting throws.
      val g2 = g.create() as Graphics2D
      try {
        GraphicsUtil.setupAAPainting(g2)
        val arc = JBUI.scale(unscaledArc).toFloat()
        // Width and height minus one keep the stroke inside the component's bounds.
        val shape = RoundRectangle2D.Float(0f, 0f, (width - 1).toFloat(), (height - 1).toFloat(), arc, arc)
        g2.color = fill
        g2.fill(shape)
        g2.color = lineColor
        g2.draw(shape)
      }
      finally {
        g2.dispose()
      }
    }
  }

  private companion object {
    val LOG = logger<OpenIdePluginWizardPage>()

    val MASCOT: Icon = IconLoader.getIcon("openide/pluginWizardMascot.png", OpenIdePluginWizardPage::class.java.classLoader)

    const val MASCOT_WIDTH = 120

    const val MASCOT_OVERLAP = 12

    const val CARD_GAP = 10

    // Space between a row and its trailing Pro tag
    const val TAG_GAP = 6

    /**
     * Uses the theme's named color when defined, else white in light themes and a dark gray in
     * dark ones.
     */
    val SURFACE = JBColor.namedColor("WelcomeScreen.Details.background", JBColor(Color.WHITE, Color(0x313335)))
    val CARD_BORDER = JBColor(0xDCE1E8, 0x43454A)
    val CARD_SELECTED_BORDER = JBColor(0xB7CFF8, 0x3D5A8C)
    val AI_BACKGROUND = JBColor(0xF2F7FF, 0x2B3546)
    val AI_BORDER = JBColor(0xCFE0FC, 0x3D5A8C)
    val TOOLS_BACKGROUND = JBColor(0xFAFBFC, 0x2E3033)

    const val PRO_TAG = "PRO"

    val PRO_FOREGROUND = JBColor(0x7352AF, 0xC3AEF5)
    val PRO_BACKGROUND = JBColor(0xEDE8FB, 0x3B3350)

    /**
     * A getter builds the font on each access instead of caching one instance.
     */
    val TITLE_FONT: JBFont
      get() = JBFont.label().biggerOn(2f).asBold()
  }
}
