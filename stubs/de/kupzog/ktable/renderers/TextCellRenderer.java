/*
 * Stand-in for KTable's renderer of text cells (de.kupzog.ktable.renderers), which no registry
 * serves.
 */
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableCellRenderer;

public class TextCellRenderer extends KTableCellRenderer {

	/** The style is KTable's own and gives this stand-in nothing to do. */
	public TextCellRenderer(int style) {
	}
}
