/*
 * Stand-in for KTable's dialog editor (de.kupzog.ktable.editors), which no registry serves.
 */
package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/** Edits a cell in a dialog: opens it, waits until it closes, then closes the editor. */
public abstract class TableCellEditorDialog extends KTableCellEditor {

	public abstract Dialog getDialog(Shell shell);

	public abstract void setupShellProperties(Shell shell);

	@Override
	public void open(KTable table, int col, int row) {
		super.open(table, col, row);
		Dialog dialog = getDialog(table.getShell());
		dialog.create();
		setupShellProperties(dialog.getShell());
		close(dialog.open() == Window.OK);
	}
}
