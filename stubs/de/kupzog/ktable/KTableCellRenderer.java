/*
 * Stand-in for KTable's cell renderer (de.kupzog.ktable), which no registry serves: fills the
 * cell's background and draws its content centred, a line for each "\n".
 */
package de.kupzog.ktable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class KTableCellRenderer {

	private Color foreground;
	private Color background;
	private Font font;

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	/** KTable's alignment bits; this stand-in always centres. */
	public void setAlignment(int alignment) {
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void drawCell(GC gc, Rectangle rect, Object content) {
		gc.setBackground(background);
		gc.fillRectangle(rect);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
		gc.drawRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1);
		gc.setForeground(foreground);
		gc.setFont(font);
		gc.setClipping(rect);
		String[] lines = String.valueOf(content).split("\n");
		int lineHeight = gc.getFontMetrics().getHeight();
		int y = rect.y + (rect.height - lineHeight * lines.length) / 2;
		for (String line : lines) {
			Point extent = gc.textExtent(line);
			gc.drawText(line, rect.x + (rect.width - extent.x) / 2, y, true);
			y += lineHeight;
		}
		gc.setClipping((Rectangle) null);
	}
}
