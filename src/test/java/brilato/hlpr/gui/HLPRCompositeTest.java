/*
 * Checks the relation table that the example's composites show through their KTable model: labels,
 * tooltips, which cells are fixed or editable, Selection events from header clicks, Modify events
 * from relation changes, and the difference view. JUnit Jupiter creates a new instance for each
 * test method by default, so each test gets a fresh example from start(), and close disposes its
 * shell afterwards. Cells are addressed as (col, row), with row 0 and column 0 holding the
 * headers. Assertions read the model that table(...) finds under a composite's domain composite,
 * and clicks go through click(...) on that KTable.
 */
package brilato.hlpr.gui;

import static brilato.hlpr.gui.GuiTestSupport.click;
import static brilato.hlpr.gui.GuiTestSupport.start;
import static brilato.hlpr.gui.GuiTestSupport.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.domain.fuzzyset.FuzzySet;
import brilato.hlpr.gui.example.HLPRExample;
import brilato.structure.gui.composite.StructureComposite;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableDefaultModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HLPRCompositeTest {

	/**
	 * Built once per test method, because JUnit Jupiter creates one instance per test by default.
	 */
	private final HLPRExample example = start();

	@AfterEach
	void close() {
		// Disposing the shell also disposes every widget under it, so no window from one test
		// outlives it.
		example.shell.dispose();
	}

	@Test
	void showsTheRelationWithOnlyTheUpperTriangleOpen() {
		KTableDefaultModel model = table(example.hlprComposite.getDomainComposite()).getModel();
		// One header row plus the four alternatives x1 to x4 that getAlternatives reports further
		// down.
		assertEquals(5, model.getRowCount());
		assertEquals("x3", model.getContentAt(3, 0));
		assertEquals("x2", model.getContentAt(0, 2));
		// The mirrored cells of a pair hold different labels: s3 above the diagonal goes with s1
		// below it, and "at least s2" goes with "at most s2".
		assertEquals("s3", model.getContentAt(2, 1));
		assertEquals("s1", model.getContentAt(1, 2));
		assertEquals("at least s2", model.getContentAt(3, 1));
		assertEquals("at most s2", model.getContentAt(1, 3));
		assertEquals("between s1 and s3", model.getContentAt(4, 2));
		// The x1/x4 pair has no value, so its cell is blank.
		assertEquals("", model.getContentAt(4, 1));
		// Header tooltips give the alternatives' names, while the header cells show the x-codes.
		assertEquals("Bus", model.getTooltipAt(0, 2));
		assertEquals("Train", model.getTooltipAt(3, 0));
		// Body tooltips read "row/column - value". Here the value part may be blank, so the
		// pattern accepts only whitespace after the dash.
		assertTrue(model.getTooltipAt(3, 2).matches("x2/x3 - \\s*"));
		assertTrue(model.getTooltipAt(3, 1).matches("x1/x3 - \\s*at least s2"));
		for (int col = 0; col < 5; col++) {
			for (int row = 0; row < 5; row++) {
				// Fixed means row 0 or any cell on or below the diagonal. For example, (4,1) is
				// open, and (1,1), (1,4) and (0,3) are fixed, so only the upper triangle can be
				// edited.
				assertEquals(row == 0 || col <= row, model.isFixedCell(col, row), col + "," + row);
			}
		}
		assertFalse(model.getCellEditor(4, 1) == null);

		// The model was fetched before this call, so the same model object must now report the
		// open cell as fixed and give it no editor.
		example.hlprComposite.setEditable(false);
		assertTrue(model.isFixedCell(4, 1));
		assertNull(model.getCellEditor(4, 1));

		// Two names for four alternatives do not rename them: getAlternatives still returns the
		// x-codes, and the x2 header tooltip falls back from "Bus" to "x2".
		example.hlprComposite.setAlternatives(new ArrayList<>(List.of("Car", "Bus")));
		assertEquals(List.of("x1", "x2", "x3", "x4"), example.hlprComposite.getAlternatives());
		assertEquals("x2", model.getTooltipAt(0, 2));
	}

	@Test
	void aClickOnAHeaderSelectsItsAlternative() {
		// The difference composite is checked with null, which skips the check on the event's
		// data.
		checkHeaderSelection(example.hlprComposite, example.hlpr);
		checkHeaderSelection(example.differenceComposite, null);
	}

	private void checkHeaderSelection(StructureComposite composite, Object relation) {
		KTable table = table(composite.getDomainComposite());
		KTableDefaultModel model = table.getModel();
		List<Event> events = new ArrayList<>();
		composite.getDomainComposite().addListener(SWT.Selection, events::add);

		// A click on x3's column header gives one Selection event whose detail is the zero-based
		// index 2 and whose text is "x3".
		click(table, 3, 0, SWT.MouseDown);
		assertEquals(1, events.size());
		assertEquals(2, events.get(0).detail);
		assertEquals("x3", events.get(0).text);
		if (relation != null) {
			assertSame(relation, events.get(0).data);
		}
		// After the selection, x3's row header no longer shares a renderer with x2's row header,
		// but it shares one with x3's column header, so the alternative is marked in both places.
		// Unselected headers such as (1,0) and (2,0) keep sharing a renderer.
		assertNotSame(model.getCellRenderer(0, 2), model.getCellRenderer(0, 3));
		assertSame(model.getCellRenderer(1, 0), model.getCellRenderer(2, 0));
		assertSame(model.getCellRenderer(3, 0), model.getCellRenderer(0, 3));

		// Neither x3's row header nor the diagonal cell (3,3) adds an event.
		click(table, 0, 3, SWT.MouseDown);
		click(table, 3, 3, SWT.MouseDown);
		assertEquals(1, events.size());

		// The corner cell clears the selection: detail -1, and x3's row header goes back to the
		// renderer shared with x2's.
		click(table, 0, 0, SWT.MouseDown);
		assertEquals(2, events.size());
		assertEquals(-1, events.get(1).detail);
		assertSame(model.getCellRenderer(0, 2), model.getCellRenderer(0, 3));

		// Row headers select too: (0,1) gives index 0, "x1", as the third event.
		click(table, 0, 1, SWT.MouseDown);
		assertEquals(0, events.get(2).detail);
		assertEquals("x1", events.get(2).text);
	}

	@Test
	void everyChangeOfTheRelationReachesTheModifyListeners() {
		List<Event> events = new ArrayList<>();
		example.hlprComposite.getDomainComposite().addListener(SWT.Modify, events::add);
		// Alternatives 0 and 3 are x1 and x4, the table cell (4,1). The value set is the first
		// label of the fuzzy domain's label set.
		example.hlpr.setValueSymmetrically(0, 3, ((FuzzySet) example.hlpr.getDomain()).getLabelSet().getLabel(0));
		example.hlpr.setValueToPairOfAlternatives(0, 3, null);
		// The two changes together must produce three Modify events, and the last one carries the
		// relation as its data.
		assertEquals(3, events.size());
		assertSame(example.hlpr, events.get(2).data);
		assertEquals("", table(example.hlprComposite.getDomainComposite()).getModel().getContentAt(4, 1));
		// Setting null on the pair empties the upper cell, while its mirror (1,4) shows "s4".
		assertEquals("s4", table(example.hlprComposite.getDomainComposite()).getModel().getContentAt(1, 4));
	}

	@Test
	void theDifferenceShowsEqualCellsOnceAndOthersInitialOverFinal() {
		KTableDefaultModel model = table(example.differenceComposite.getDomainComposite()).getModel();
		assertEquals("x4", model.getContentAt(0, 4));
		assertEquals("at least s2", model.getContentAt(3, 1));
		// Where initial and final differ, the cell shows the initial value above the final one,
		// joined by "\n". Equal cells such as (3,1) show the value once, and a final NaN is
		// printed as "NaN".
		assertEquals("s3\ns4", model.getContentAt(2, 1));
		assertEquals("s1\ns0", model.getContentAt(1, 2));
		assertEquals("s1\nNaN", model.getContentAt(4, 3));
		for (int col = 0; col < 5; col++) {
			for (int row = 0; row < 5; row++) {
				// In the difference view every cell is fixed, so nothing can be edited.
				assertTrue(model.isFixedCell(col, row));
			}
		}
		// Here a header's tooltip is its x-code, not a name.
		assertEquals("x3", model.getTooltipAt(0, 3));

		List<Event> events = new ArrayList<>();
		example.differenceComposite.getDomainComposite().addListener(SWT.Selection, events::add);
		// Passing null for both relations leaves the table without a model.
		example.differenceComposite.setHLPRs(null, null);
		KTable table = table(example.differenceComposite.getDomainComposite());
		assertNull(table.getModel());
		Event header = new Event();
		header.button = 1;
		header.y = 60;
		// The MouseDown is sent straight to the table with button 1, y 60 and x left at 0. With no
		// model there is no cell under it, so no Selection event may follow.
		table.notifyListeners(SWT.MouseDown, header);
		assertTrue(events.isEmpty());
	}
}
