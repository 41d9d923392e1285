/*
 * ActionListener extension notified when a text item is chosen or dismissed.
 */
package com.bravonex.app.release

interface TextItemListener : ActionListener {
    fun onTextItemSelected(textItem: TextItem)
    fun onDismiss()
}
