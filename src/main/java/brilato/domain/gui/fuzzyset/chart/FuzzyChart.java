package brilato.domain.gui.fuzzyset.chart;

import brilato.domain.Domain;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.fuzzyset.labelset.LabelSet;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Draws a label set as triangular membership functions evenly spread over [0, 1], and highlights
 * the labels that a selection covers.
 */
public class FuzzyChart {

	private static final int MARGIN = 20;

	private LabelSet labelSet;
	private Canvas canvas;
	private int from = -1;
	private int to = -1;

	public void initialize(Domain domain, Composite parent, int width, int height, int style) {
		labelSet = ((FuzzySet) domain).getLabelSet();
		canvas = new Canvas(parent, style | SWT.DOUBLE_BUFFERED);
		canvas.setSize(width, height);
		canvas.addPaintListener(e -> paint(e.gc));
	}

	/**
	 * One index highlights that label, two the labels from the first to the second, inclusive. An
	 * empty list or an index out of range highlights nothing.
	 */
	public void setSelection(List<Integer> indexes) {
		from = to = -1;
		if (!indexes.isEmpty()) {
			int first = indexes.get(0);
			int last = indexes.get(indexes.size() - 1);
			if (first >= 0 && first <= last && last < labelSet.getCardinality()) {
				from = first;
				to = last;
			}
		}
		canvas.redraw();
	}

	private void paint(GC gc) {
		Point size = canvas.getSize();
		int width = size.x - 2 * MARGIN;
		int bottom = size.y - MARGIN;
		int n = labelSet.getCardinality();
		int step = n == 1 ? width / 2 : width / (n - 1);
		gc.setAntialias(SWT.ON);
		gc.drawLine(MARGIN, bottom, MARGIN + width, bottom);
		gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_CYAN));
		// The fills come first, so that no fill hides an outline.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < n; i++) {
				int peak = MARGIN + (n == 1 ? width / 2 : width * i / (n - 1));
				int[] triangle = { peak - step, bottom, peak, MARGIN, peak + step, bottom };
				boolean selected = i >= from && i <= to;
				gc.setClipping(MARGIN, 0, width + 1, size.y);
				if (pass == 0 && selected) {
					gc.fillPolygon(triangle);
				} else if (pass == 1) {
					gc.setForeground(canvas.getDisplay().getSystemColor(selected ? SWT.COLOR_BLUE : SWT.COLOR_DARK_GRAY));
					gc.drawPolygon(triangle);
					gc.setClipping((Rectangle) null);
					String name = labelSet.getLabel(i).getName();
					gc.drawText(name, peak - gc.textExtent(name).x / 2, bottom + 2, true);
				}
			}
		}
	}
}
