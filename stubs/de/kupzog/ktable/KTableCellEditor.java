/*
 * Stand-in for KTable's cell editor (de.kupzog.ktable), which no registry serves.
 */
package de.kupzog.ktable;

public abstract class KTableCellEditor {

	public static final int SINGLECLICK = 1;
	public static final int DOUBLECLICK = 2;

	protected KTable table;

	/** The clicks that open this editor, SINGLECLICK and DOUBLECLICK combined. */
	public abstract int getActivationSignals();

	public void open(KTable table, int col, int row) {
		this.table = table;
	}

	public void close(boolean save) {
		table.redraw();
	}
}
