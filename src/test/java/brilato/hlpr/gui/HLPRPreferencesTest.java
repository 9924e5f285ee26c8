/*
 * Checks the command that opens the HLPR preferences dialog, and the dialog's three lists and its
 * Apply, OK, Cancel and Restore defaults buttons. Results are read from the instance-scope
 * preference node "brilato.hlpr". Each test gets a fresh example, and close disposes its shell and
 * clears the node so stored choices do not reach later tests. withDialog hands whileOpen the
 * dialog class, a step that selects the example's command button, and a callback that gives the
 * open dialog's shell to the test.
 */
package brilato.hlpr.gui;

import static brilato.hlpr.gui.GuiTestSupport.button;
import static brilato.hlpr.gui.GuiTestSupport.find;
import static brilato.hlpr.gui.GuiTestSupport.select;
import static brilato.hlpr.gui.GuiTestSupport.start;
import static brilato.hlpr.gui.GuiTestSupport.whileOpen;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.gdmp.service.IGDMPService;
import brilato.hlpr.gui.command.ModifyHLPRPreferences;
import brilato.hlpr.gui.dialog.HLPRPreferencesDialog;
import brilato.hlpr.gui.example.HLPRExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HLPRPreferencesTest {

	/**
	 * The key that the first list, with "consistent" and "uniform", stores its choice under.
	 */
	private static final String RANDOM = "random.hlpr.function";
	/**
	 * The key that the third list, with "mean" and "owa", stores its choice under.
	 */
	private static final String AGGREGATION = "aggregation.hlpr.function";

	/**
	 * The instance scope is the node the dialog writes to and the node the assertions read. The
	 * default scope is touched only in restoreDefaultsClearsTheNode.
	 */
	private final IEclipsePreferences node = InstanceScope.INSTANCE.getNode("brilato.hlpr");
	private final HLPRExample example = start();

	@AfterEach
	void close() throws Exception {
		example.shell.dispose();
		// clear() can throw a BackingStoreException, which is why close declares Exception.
		node.clear();
	}

	private void withDialog(Consumer<Shell> action) {
		whileOpen(HLPRPreferencesDialog.class, () -> select(example.commandButton),
				dialog -> action.accept(dialog.getShell()));
	}

	/**
	 * A negative index means no choice at all. SWT's List.select and deselectAll send no Selection
	 * event, so the dialog only learns of the change through the select(list) that follows.
	 */
	private static void choose(List list, int index) {
		if (index < 0) {
			list.deselectAll();
		} else {
			list.select(index);
		}
		select(list);
	}

	@Test
	void theCommandRunsOnlyOnARelationAndOpensThePreferencesDialog() {
		assertTrue(example.commandButton.getEnabled());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured because running the command prints "Command <ID> executed".
		// System.out is restored in finally even when opening the dialog fails.
		System.setOut(new PrintStream(printed, true));
		try {
			// An empty action: only the opening and the printed line matter here.
			withDialog(shell -> { });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Command " + ModifyHLPRPreferences.ID + " executed"));

		// A child context keeps the replaced IGDMPService away from the example's own context.
		IEclipseContext context = example.context.createChild();
		context.set(IGDMPService.class, () -> null);
		ModifyHLPRPreferences command = ContextInjectionFactory.make(ModifyHLPRPreferences.class, context);
		// With no current selection, CanExecute answers false.
		assertFalse((Boolean) ContextInjectionFactory.invoke(command, CanExecute.class, context));
		// A selection of another kind, "brilato.flpr", must also be refused.
		IGDMPService.ISelection other = () -> "brilato.flpr";
		context.set(IGDMPService.class, () -> other);
		// The command is created again so that it is built against the context that now holds the
		// other service.
		command = ContextInjectionFactory.make(ModifyHLPRPreferences.class, context);
		assertFalse((Boolean) ContextInjectionFactory.invoke(command, CanExecute.class, context));
	}

	@Test
	void listsTheFunctionsAndAppliesOnlyRealChanges() {
		withDialog(shell -> {
			// The lists are found in dialog order: random function, then the
			// additive/multiplicative pair, then aggregation.
			java.util.List<List> lists = find(shell, List.class);
			assertArrayEquals(new String[] { "consistent", "uniform" }, lists.get(0).getItems());
			assertArrayEquals(new String[] { "additive", "multiplicative" }, lists.get(1).getItems());
			assertArrayEquals(new String[] { "mean", "owa" }, lists.get(2).getItems());
			// The node starts empty, so nothing is selected and Apply starts disabled.
			assertEquals(0, lists.get(0).getSelectionCount());
			assertFalse(button(shell, "Apply").getEnabled());

			choose(lists.get(0), 1);
			assertTrue(button(shell, "Apply").getEnabled());
			// Going back to no choice disables Apply again, so the button follows whether the
			// choices differ from the stored ones.
			choose(lists.get(0), -1);
			assertFalse(button(shell, "Apply").getEnabled());

			choose(lists.get(0), 1);
			select(button(shell, "Apply"));
			// Apply writes the choice to the node and then disables itself. Choosing the stored
			// value again leaves it disabled.
			assertEquals("uniform", node.get(RANDOM, null));
			assertFalse(button(shell, "Apply").getEnabled());
			choose(lists.get(0), 1);
			assertFalse(button(shell, "Apply").getEnabled());

			choose(lists.get(2), 0);
			// Cancel closes the dialog and drops the pending aggregation choice, as the null check
			// after the dialog shows.
			select(button(shell, "Cancel"));
			assertTrue(shell.isDisposed());
		});
		assertNull(node.get(AGGREGATION, null));

		withDialog(shell -> {
			// The reopened dialog preselects the value stored earlier.
			assertEquals("uniform", find(shell, List.class).get(0).getSelection()[0]);
			choose(find(shell, List.class).get(2), 1);
			// OK stores the changed aggregation and closes the dialog.
			select(button(shell, "OK"));
			assertTrue(shell.isDisposed());
		});
		assertEquals("owa", node.get(AGGREGATION, null));
	}

	@Test
	void restoreDefaultsClearsTheNode() {
		// A stored "consistent" makes the dialog select index 0 when it opens.
		node.put(RANDOM, "consistent");
		withDialog(shell -> {
			List random = find(shell, List.class).get(0);
			assertEquals(0, random.getSelectionIndex());
			// Restore defaults removes the key from the instance node and leaves the list with no
			// selection.
			select(button(shell, "Restore defaults"));
			assertNull(node.get(RANDOM, null));
			assertEquals(0, random.getSelectionCount());
		});

		// With no default-scope value either, the list opens with nothing selected, and Restore
		// defaults keeps it that way.
		DefaultScope.INSTANCE.getNode("brilato.hlpr").remove(RANDOM);
		withDialog(shell -> {
			assertEquals(0, find(shell, List.class).get(0).getSelectionCount());
			select(button(shell, "Restore defaults"));
			assertEquals(0, find(shell, List.class).get(0).getSelectionCount());
		});
	}
}
