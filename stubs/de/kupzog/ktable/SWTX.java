/*
 * Stand-in for KTable's SWT helpers (de.kupzog.ktable), which no registry serves.
 */
package de.kupzog.ktable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTX {

	/** An image from the classpath, such as "/icons/tableCursor.gif". */
	public static Image loadImageResource(Display display, String name) {
		try (InputStream in = SWTX.class.getResourceAsStream(name)) {
			return new Image(display, in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
