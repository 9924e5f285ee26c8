/*
 * Stand-in for KTable's table model (de.kupzog.ktable), which no registry serves: the public
 * methods hand on to the do... methods and the sizes that a subclass gives.
 */
package de.kupzog.ktable;

import org.eclipse.swt.graphics.Point;

public abstract class KTableDefaultModel {

	/** The sizes are read from the subclass each time, so there is nothing to prepare. */
	public void initialize() {
	}

	public Object getContentAt(int col, int row) {
		return doGetContentAt(col, row);
	}

	public KTableCellEditor getCellEditor(int col, int row) {
		return doGetCellEditor(col, row);
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		return doGetCellRenderer(col, row);
	}

	public String getTooltipAt(int col, int row) {
		return doGetTooltipAt(col, row);
	}

	public int getRowCount() {
		return doGetRowCount();
	}

	public int getColumnCount() {
		return doGetColumnCount();
	}

	public int getFixedRowCount() {
		return getFixedHeaderRowCount() + getFixedSelectableRowCount();
	}

	public int getFixedColumnCount() {
		return getFixedHeaderColumnCount() + getFixedSelectableColumnCount();
	}

	public int getColumnWidth(int col) {
		return getInitialColumnWidth(col);
	}

	public int getRowHeight(int row) {
		return row == 0 ? getInitialFirstRowHeight() : Math.max(getInitialRowHeight(row), getRowHeightMinimum());
	}

	public abstract Object doGetContentAt(int col, int row);

	public abstract KTableCellEditor doGetCellEditor(int col, int row);

	public abstract void doSetContentAt(int col, int row, Object value);

	public abstract KTableCellRenderer doGetCellRenderer(int col, int row);

	public abstract String doGetTooltipAt(int col, int row);

	public abstract int doGetRowCount();

	public abstract int doGetColumnCount();

	public abstract int getFixedHeaderRowCount();

	public abstract int getFixedHeaderColumnCount();

	public abstract int getFixedSelectableRowCount();

	public abstract int getFixedSelectableColumnCount();

	public abstract boolean isColumnResizable(int col);

	public abstract boolean isRowResizable(int row);

	public abstract int getInitialFirstRowHeight();

	public abstract int getRowHeightMinimum();

	public abstract int getInitialColumnWidth(int column);

	public abstract int getInitialRowHeight(int row);

	public abstract boolean isFixedCell(int col, int row);

	public abstract boolean isHeaderCell(int col, int row);

	public abstract Point doBelongsToCell(int col, int row);
}
