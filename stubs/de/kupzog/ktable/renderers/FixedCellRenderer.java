/*
 * Stand-in for KTable's renderer of fixed cells (de.kupzog.ktable.renderers), which no registry
 * serves.
 */
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableCellRenderer;

public class FixedCellRenderer extends KTableCellRenderer {

	/** The style is KTable's own and gives this stand-in nothing to do. */
	public FixedCellRenderer(int style) {
	}
}
