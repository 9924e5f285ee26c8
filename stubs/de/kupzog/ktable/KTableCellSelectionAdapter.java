/*
 * Stand-in for KTable's listener of cell selections (de.kupzog.ktable), which no registry serves.
 */
package de.kupzog.ktable;

public class KTableCellSelectionAdapter {

	/** A fixed cell, such as a header, was clicked. */
	public void fixedCellSelected(int col, int row, int statemask) {
	}
}
