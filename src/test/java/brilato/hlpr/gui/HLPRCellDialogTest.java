/*
 * Works HLPRCellDialog as a user would: a double click on view cell (4, 1) opens it, then the test
 * clicks the dialog's matrix, sets radio buttons and combos, presses Save, Remove and OK, and
 * reads the results from the dialog's matrix, the example's relation and the view. A table cell at
 * column c and row r shows preferences[r - 1][c - 1], as the asserts on cells (4, 2) and (2, 4)
 * show.
 */
package brilato.hlpr.gui;

import static brilato.hlpr.gui.GuiTestSupport.button;
import static brilato.hlpr.gui.GuiTestSupport.click;
import static brilato.hlpr.gui.GuiTestSupport.find;
import static brilato.hlpr.gui.GuiTestSupport.select;
import static brilato.hlpr.gui.GuiTestSupport.start;
import static brilato.hlpr.gui.GuiTestSupport.table;
import static brilato.hlpr.gui.GuiTestSupport.whileOpen;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.hlpr.gui.dialog.HLPRCellDialog;
import brilato.hlpr.gui.example.HLPRExample;

import de.kupzog.ktable.KTable;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HLPRCellDialogTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own example, shell and relation.
	 */
	private final HLPRExample example = start();
	private final KTable view = table(example.hlprComposite.getDomainComposite());

	@AfterEach
	void close() {
		example.shell.dispose();
	}

	private void withDialog(Consumer<Shell> action) {
		whileOpen(HLPRCellDialog.class, () -> click(view, 4, 1, SWT.MouseDoubleClick),
				dialog -> action.accept(dialog.getShell()));
	}

	/**
	 * setSelection fires no event, so both radios are set by hand and then notified, the
	 * deselected one first, so the last event the dialog sees is for the chosen one.
	 */
	private static void choose(Shell shell, String radio, String other) {
		button(shell, other).setSelection(false);
		button(shell, radio).setSelection(true);
		select(button(shell, other));
		select(button(shell, radio));
	}

	private static Combo combo(Shell shell, int index) {
		// The index follows find's tree order.
		return find(shell, Combo.class).get(index);
	}

	private static void pick(Combo combo, String item) {
		// Combo.select fires no Selection event, so one is sent here.
		combo.select(combo.indexOf(item));
		select(combo);
	}

	@Test
	void savesAPairWithItsReciprocalAndRemovesBoth() {
		withDialog(shell -> {
			Button save = button(shell, "Save");
			// Save stays disabled until a cell of the dialog's matrix is clicked.
			assertFalse(save.getEnabled());
			KTable matrix = table(shell);
			click(matrix, 4, 2, SWT.MouseDown);
			assertTrue(save.getEnabled());

			pick(combo(shell, 0), "s1");
			select(save);
			// preferences[1][3] is s1, and its mirror [3][1] is s(4 - 1) = s3.
			assertEquals("s1", matrix.getModel().getContentAt(4, 2));
			assertEquals("s3", matrix.getModel().getContentAt(2, 4));

			select(button(shell, "Remove"));
			assertNull(example.hlpr.getPreferences()[1][3]);
			assertNull(example.hlpr.getPreferences()[3][1]);
			// An emptied cell shows an empty string.
			assertEquals("", matrix.getModel().getContentAt(4, 2));

			click(matrix, 4, 1, SWT.MouseDown);
			choose(shell, "Composite", "Primary");
			pick(combo(shell, 0), "at most");
			pick(combo(shell, 1), "s1");
			select(save);
			// SWT accepts a null event here and builds an empty one.
			button(shell, "OK").notifyListeners(SWT.Selection, null);
		});
		assertEquals("at most s1", view.getModel().getContentAt(4, 1));
		// The mirror of at most s1 is at least s3: ordinal 3 ^ 1 = 2, and the label is s(4 - 1).
		assertEquals("at least s3", view.getModel().getContentAt(1, 4));
	}

	@Test
	void labelListsAndChartRangesFollowTheRelation() {
		withDialog(shell -> {
			HLPRCellDialog dialog = (HLPRCellDialog) shell.getData();
			click(table(shell), 4, 1, SWT.MouseDown);
			assertArrayEquals(new String[] { "s0", "s1", "s2", "s3", "s4" }, combo(shell, 0).getItems());
			pick(combo(shell, 0), "s3");
			assertEquals(List.of(3), dialog.getSelection());

			choose(shell, "Composite", "Primary");
			Combo type = combo(shell, 0);
			assertArrayEquals(new String[] { "lower than", "greater than", "at least", "at most" }, type.getItems());
			// For lower than, s0 is not offered; the upper four labels are.
			assertArrayEquals(new String[] { "s1", "s2", "s3", "s4" }, combo(shell, 1).getItems());
			pick(combo(shell, 1), "s2");
			// Lower than s2 covers indexes 0 and 1, the labels below it.
			assertEquals(List.of(0, 1), dialog.getSelection());
			pick(type, "greater than");
			assertArrayEquals(new String[] { "s0", "s1", "s2", "s3" }, combo(shell, 1).getItems());
			pick(combo(shell, 1), "s2");
			// Greater than offers s0..s3, and greater than s2 covers indexes 3 to 4.
			assertEquals(List.of(3, 4), dialog.getSelection());
			pick(type, "at least");
			assertEquals(5, combo(shell, 1).getItemCount());
			pick(combo(shell, 1), "s2");
			// At least offers all five labels, and at least s2 covers 2 to 4, including s2 itself.
			assertEquals(List.of(2, 4), dialog.getSelection());
			pick(type, "at most");
			pick(combo(shell, 1), "s2");
			assertEquals(List.of(0, 2), dialog.getSelection());

			choose(shell, "Binary", "Unary");
			Combo lower = combo(shell, 0);
			Combo upper = combo(shell, 1);
			assertArrayEquals(new String[] { "s0", "s1", "s2", "s3" }, lower.getItems());
			assertArrayEquals(new String[] { "s1", "s2", "s3", "s4" }, upper.getItems());
			pick(upper, "s3");
			pick(lower, "s2");
			// Choosing lower s2 narrows the upper list to the labels above it and keeps s3 chosen.
			assertArrayEquals(new String[] { "s3", "s4" }, upper.getItems());
			assertEquals("s3", upper.getText());
			pick(upper, "s4");
			pick(upper, "s3");
			// Likewise, the upper s3 narrows the lower list to s0..s2.
			assertArrayEquals(new String[] { "s0", "s1", "s2" }, lower.getItems());
			assertEquals(List.of(2, 3), dialog.getSelection());
			select(button(shell, "Save"));
			assertEquals("between s2 and s3", example.hlpr.getPreferences()[0][3].changeFormatValuationToString());
			// Between s2 and s3 mirrors to between s(4 - 3) and s(4 - 2).
			assertEquals("between s1 and s2", example.hlpr.getPreferences()[3][0].changeFormatValuationToString());
		});
	}
}
