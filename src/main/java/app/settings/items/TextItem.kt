/*
 * Plain text row whose index stays 0, since only this class could set it.
 */
package app.settings.items

class TextItem(
  val text: String
) : IndexedItem {
  override var index: Int = 0
    private set
}
