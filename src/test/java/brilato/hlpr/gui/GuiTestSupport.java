/*
 * Helpers that run SWT tests on the current thread: start builds the example on the default
 * display and opens it, find collects widgets of a type, click and select deliver synthetic events
 * straight to listeners, and whileOpen works a blocking JFace dialog from a timer. None of them
 * runs an event loop itself, so a dialog sees events only while its open call is dispatching.
 */
package brilato.hlpr.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import brilato.hlpr.gui.example.HLPRExample;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableDefaultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/** Starts the program as the start joins it, and acts on its widgets as a user would. */
final class GuiTestSupport {

	private GuiTestSupport() {
	}

	static HLPRExample start() {
		HLPRExample example = new HLPRExample(Display.getDefault());
		example.shell.open();
		return example;
	}

	/**
	 * This is a pre-order walk: a child comes before its own descendants and after earlier
	 * siblings, so the indexes follow the widget tree's order, which the tests rely on.
	 */
	static <T extends Widget> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	static KTable table(Composite root) {
		return find(root, KTable.class).get(0);
	}

	static Button button(Composite root, String text) {
		// Throws NoSuchElementException when no button carries that text.
		return find(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/** A click of the first mouse button in the middle of cell (col, row). */
	static void click(KTable table, int col, int row, int eventType) {
		KTableDefaultModel model = table.getModel();
		Event event = new Event();
		event.button = 1;
		// Sums the widths and heights of the cells before (col, row), then adds half the target
		// cell's size.
		for (int c = 0; c < col; c++) {
			event.x += model.getColumnWidth(c);
		}
		for (int r = 0; r < row; r++) {
			event.y += model.getRowHeight(r);
		}
		event.x += model.getColumnWidth(col) / 2;
		event.y += model.getRowHeight(row) / 2;
		table.notifyListeners(eventType, event);
	}

	static void select(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs opener, which opens a blocking dialog, and acts on that dialog while it is open. */
	static <D extends Window> void whileOpen(Class<D> type, Runnable opener, Consumer<D> action) {
		Display display = Display.getCurrent();
		// Shells already open are excluded, so only a shell created by opener can match.
		List<Shell> before = Arrays.asList(display.getShells());
		Throwable[] failure = new Throwable[1];
		boolean[] acted = new boolean[1];
		boolean[] finished = new boolean[1];
		display.timerExec(10, new Runnable() {
			@Override
			public void run() {
				// A JFace Window keeps itself as its shell's data, which is how the dialog is
				// recognised.
				Shell shell = Arrays.stream(display.getShells())
						.filter(s -> !before.contains(s) && type.isInstance(s.getData()) && s.isVisible()).findFirst()
						.orElse(null);
				if (shell == null) {
					if (!finished[0]) {
						display.timerExec(10, this);
					}
					return;
				}
				acted[0] = true;
				try {
					action.accept(type.cast(shell.getData()));
				} catch (Throwable t) {
					// The failure is kept and reported after opener returns, while finally still
					// closes the dialog so that opener's blocking open ends.
					failure[0] = t;
				} finally {
					if (!shell.isDisposed()) {
						((Window) shell.getData()).close();
					}
				}
			}
		});
		opener.run();
		// Stops the polling timer from re-arming itself if no dialog ever appeared.
		finished[0] = true;
		if (failure[0] != null) {
			fail(failure[0]);
		}
		assertTrue(acted[0], "no dialog opened");
	}
}
