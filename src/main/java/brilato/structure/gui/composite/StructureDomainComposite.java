/*
 * Builds the grid-laid-out Composite that holds a structure's view and sends its events: both
 * kinds carry the structure as data and selectionIndexAlternative as detail, but only Selection
 * events go straight to the listeners, while a Modify event, with empty text, is only returned for
 * the caller to send.
 */
package brilato.structure.gui.composite;

import brilato.structure.Structure;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Holds a structure's view and sends its events: data is the structure, text the cell's text and
 * detail the selected alternative's index.
 */
public class StructureDomainComposite extends Composite {

	/**
	 * Each event copies this into detail when it is built, so set it before notifying; it stays -1
	 * until then.
	 */
	public int selectionIndexAlternative = -1;

	public StructureDomainComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
	}

	public void notifySelectionChange(Structure structure, Object cellContent) {
		// A null cellContent throws here, before any listener runs.
		Event event = generateEvent(SWT.Selection, structure, cellContent.toString());
		for (Listener listener : getListeners(SWT.Selection)) {
			listener.handleEvent(event);
		}
	}

	public Event generateModifyEvent(Structure structure) {
		return generateEvent(SWT.Modify, structure, "");
	}

	private Event generateEvent(int type, Structure structure, String text) {
		Event event = new Event();
		event.type = type;
		event.widget = this;
		// The millisecond clock cast to int keeps only its low 32 bits, so this value wraps and
		// can be negative.
		event.time = (int) System.currentTimeMillis();
		event.data = structure;
		event.text = text;
		event.detail = selectionIndexAlternative;
		return event;
	}
}
