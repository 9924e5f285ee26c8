/*
 * Stand-in for KTable (de.kupzog.ktable), which no registry serves: written from this plug-in's
 * calls, it paints a KTableDefaultModel's cells with their renderers and hands on clicks.
 */
package de.kupzog.ktable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class KTable extends Canvas {

	private KTableDefaultModel model;
	private int numRowsVisible = 1;
	private int numColsVisible = 1;
	private final List<KTableCellSelectionAdapter> cellSelectionListeners = new ArrayList<>();

	/** The style is KTable's own and gives this stand-in nothing to do. */
	public KTable(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseDown, e -> click(e, KTableCellEditor.SINGLECLICK));
		addListener(SWT.MouseDoubleClick, e -> click(e, KTableCellEditor.DOUBLECLICK));
		addListener(SWT.MouseMove, e -> {
			Point cell = getCellForCoordinates(e.x, e.y);
			String tooltip = cell == null ? null : model.getTooltipAt(cell.x, cell.y);
			if (!Objects.equals(tooltip, getToolTipText())) {
				setToolTipText(tooltip);
			}
		});
	}

	public void setModel(KTableDefaultModel model) {
		this.model = model;
		redraw();
	}

	public KTableDefaultModel getModel() {
		return model;
	}

	public void setNumRowsVisibleInPreferredSize(int numRows) {
		numRowsVisible = numRows;
	}

	public void setNumColsVisibleInPreferredSize(int numCols) {
		numColsVisible = numCols;
	}

	public void setDefaultCursor(Cursor cursor, Point size) {
		setCursor(cursor);
	}

	public void addCellSelectionListener(KTableCellSelectionAdapter listener) {
		cellSelectionListeners.add(listener);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = new Point(0, 0);
		for (int col = 0; model != null && col < Math.min(numColsVisible, model.getColumnCount()); col++) {
			size.x += model.getColumnWidth(col);
		}
		for (int row = 0; model != null && row < Math.min(numRowsVisible, model.getRowCount()); row++) {
			size.y += model.getRowHeight(row);
		}
		return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
	}

	/** The cell (col, row) at a point, or null outside the cells. */
	private Point getCellForCoordinates(int x, int y) {
		if (model == null || x < 0 || y < 0) {
			return null;
		}
		int col = 0;
		int right = model.getColumnWidth(0);
		while (x >= right && ++col < model.getColumnCount()) {
			right += model.getColumnWidth(col);
		}
		int row = 0;
		int bottom = model.getRowHeight(0);
		while (y >= bottom && ++row < model.getRowCount()) {
			bottom += model.getRowHeight(row);
		}
		return col < model.getColumnCount() && row < model.getRowCount() ? new Point(col, row) : null;
	}

	/**
	 * This stub draws every cell from the top-left corner with no scroll offset, whereas the real
	 * KTable scrolls its cells under the fixed rows and columns.
	 */
	private void paint(GC gc) {
		gc.setBackground(getBackground());
		gc.fillRectangle(getClientArea());
		if (model == null) {
			return;
		}
		int x = 0;
		for (int col = 0; col < model.getColumnCount(); col++) {
			int y = 0;
			for (int row = 0; row < model.getRowCount(); row++) {
				Rectangle rect = new Rectangle(x, y, model.getColumnWidth(col), model.getRowHeight(row));
				model.getCellRenderer(col, row).drawCell(gc, rect, model.getContentAt(col, row));
				y += rect.height;
			}
			x += model.getColumnWidth(col);
		}
	}

	/** A fixed cell goes to the selection listeners; an open one to its editor, if the signal fits. */
	private void click(Event e, int signal) {
		Point cell = getCellForCoordinates(e.x, e.y);
		if (cell == null || e.button != 1) {
			return;
		}
		if (model.isFixedCell(cell.x, cell.y)) {
			if (signal == KTableCellEditor.SINGLECLICK) {
				for (KTableCellSelectionAdapter listener : new ArrayList<>(cellSelectionListeners)) {
					listener.fixedCellSelected(cell.x, cell.y, e.stateMask);
				}
			}
			return;
		}
		KTableCellEditor editor = model.getCellEditor(cell.x, cell.y);
		if (editor != null && (editor.getActivationSignals() & signal) != 0) {
			editor.open(this, cell.x, cell.y);
		}
	}
}
