/*
 * Standalone consensus-matrix table for use inside an HLPRCellDialog. For each HLPR it builds a
 * fresh root Eclipse context with one child and fills the child with sizes, flags, the selection
 * index, alternative names, the HLPR, its fuzzy set domain, the table and the dialog. It then
 * injects an HLPRDialogContentProvider from that child as the table model. Header clicks update
 * the selected alternative and fire SWT Selection events from this composite. setDialog must
 * precede setElements for the provider to receive the dialog, and refreshComposite works only
 * after a non-null HLPR has been set.
 */
package brilato.hlpr.gui.composite;

import brilato.domain.fuzzyset.FuzzySet;
import brilato.hlpr.HLPR;
import brilato.hlpr.gui.contentprovider.HLPRDialogContentProvider;
import brilato.hlpr.gui.dialog.HLPRCellDialog;
import brilato.structure.Structure;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.SWTX;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class HLPRDialogComposite extends Composite {

	private final static String ABBREVIATION_PREFIX = "x";
	private final static String EXCEL_CURSOR = "/icons/tableCursor.gif";
	private final static int CELL_HEIGHT = 40, CELL_WIDTH = 40, FONT_SIZE = 8;
	private HLPR hlpr;
	private KTable consensusTable;
	private HLPRDialogContentProvider consensusTableProvider;
	private boolean editable = true;
	@Inject
	@Optional
	private Display display;
	private HLPRCellDialog dialog;
	/**
	 * context is a parentless root made per HLPR, so the provider can resolve only what
	 * generateContentProvider places in its child.
	 */
	private IEclipseContext context, contentProviderContext;
	private List<String> alternatives;
	/**
	 * Starts at -1, the same value a click on the corner header cell produces.
	 */
	private int selectionIndexAlternative = -1;

	public HLPRDialogComposite(Composite parent, int style) {
		super(parent, style);
		this.hlpr = null;
		// The GridData set here assumes the parent uses a GridLayout.
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		createContents();
	}

	private void createContents() {
		createConsensusTable();
	}

	private void createConsensusTable() {
		consensusTable = new KTable(this, 1090781184);
		consensusTable.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		setConsensusTableCursor();
		disableConsensusTableTraverse();
		addConsensusTableAlternativeSelectionListener();
	}

	private void setConsensusTableCursor() {
		Image excelCursor = SWTX.loadImageResource(display, EXCEL_CURSOR);
		Rectangle cursorBounds = excelCursor.getBounds();
		Point cursorSize = new Point(cursorBounds.width / 2, cursorBounds.height / 2);
		Cursor cursor = new Cursor(display, excelCursor.getImageData(), 0, 0);
		excelCursor.dispose();
		consensusTable.setDefaultCursor(cursor, cursorSize);
		consensusTable.addDisposeListener(e -> cursor.dispose());
	}

	private void disableConsensusTableTraverse() {
		consensusTable.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});
	}

	private void addConsensusTableAlternativeSelectionListener() {
		consensusTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
				// Column-0 row r gives index r-1 and row-0 column c gives c-1. The corner ends at
				// -1 because the row check runs last, and other fixed cells keep the index.
				// Listeners are notified only when the index actually changes.
				int index = selectionIndexAlternative;
				if ((col == 0) || (row == 0)) {
					if (col == 0) {
						index = row - 1;
					}
					if (row == 0) {
						index = col - 1;
					}
				}
				if (index != selectionIndexAlternative) {
					setSelectionIndexAlternative(index);
					notifySelectionChange(hlpr, consensusTable.getModel().getContentAt(col, row));
				}
			}
		});
	}

	private void setSelectionIndexAlternative(int selectionIndex) {
		selectionIndexAlternative = selectionIndex;
		contentProviderContext.set(HLPRDialogContentProvider.SELECTION_INDEX, selectionIndex);
		updateLayout();
	}

	private void updateLayout() {
		consensusTable.requestLayout();
	}

	public void setDialog(HLPRCellDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Calls each Selection listener of this composite directly with the built event.
	 */
	private void notifySelectionChange(Structure eventData, Object cellContent) {
		Event event = generateSelectionEvent(eventData, cellContent);
		for (Listener listener : getListeners(SWT.Selection)) {
			listener.handleEvent(event);
		}
	}

	private Event generateSelectionEvent(Structure eventData, Object cellContent) {
		Event event = new Event();
		event.type = SWT.Selection;
		event.widget = this;
		event.time = (int) (System.currentTimeMillis());
		event.data = eventData;
		// cellContent must be non-null, since toString is called on it.
		event.text = cellContent.toString();
		// A new Event starts with these fields at zero, so x, y, width and height all end up 0.
		event.x = event.y = event.width = event.height;
		// Already updated by setSelectionIndexAlternative before notification, so listeners read
		// the new index.
		event.detail = this.selectionIndexAlternative;
		return event;
	}

	/*
	 * Pre: elements[0] instanceof HLPR, elements[1] instanceof List<String>
	 */
	public void setElements(Object... elements) {
		// Order matters: setAlternatives writes into the child context that setHLPR creates.
		setHLPR((HLPR) elements[0]);
		setAlternatives((List<String>) elements[1]);
	}

	private void setHLPR(HLPR hlpr) {
		this.hlpr = hlpr;
		updateHLPR();
		updateLayout();
	}

	private void updateHLPR() {
		disposeContext();
		if (this.hlpr != null) {
			// One extra row and column for the headers, e.g. 4 alternatives give a 5×5 preferred
			// size.
			consensusTable.setNumRowsVisibleInPreferredSize(hlpr.getNumberOfAlternatives() + 1);
			consensusTable.setNumColsVisibleInPreferredSize(hlpr.getNumberOfAlternatives() + 1);
			generateContentProvider();
			consensusTable.setModel(consensusTableProvider);
		}
	}

	private void setAlternatives(List<String> alternatives) {
		this.alternatives = alternatives;
		contentProviderContext.set(List.class, getAlternatives());
		updateLayout();
	}

	private void disposeContext() {
		// Runs before each rebuild so the previous root and child contexts are released.
		if (contentProviderContext != null) {
			// Disposing the root made for the provider disposes its child too.
			contentProviderContext.getParent().dispose();
		}
	}

	private void generateContentProvider() {
		// Needs a non-null HLPR whose domain is a FuzzySet; dialog stays null unless setDialog was
		// called earlier.
		context = EclipseContextFactory.create();
		contentProviderContext = context.createChild();
		contentProviderContext.set(HLPRDialogContentProvider.FONT_SIZE_KEY, FONT_SIZE);
		contentProviderContext.set(HLPRDialogContentProvider.CELL_WIDTH_KEY, CELL_WIDTH);
		contentProviderContext.set(HLPRDialogContentProvider.CELL_HEIGHT_KEY, CELL_HEIGHT);
		contentProviderContext.set(HLPRDialogContentProvider.EDITABLE, editable);
		contentProviderContext.set(HLPRDialogContentProvider.SELECTION_INDEX, selectionIndexAlternative);
		contentProviderContext.set(List.class, getAlternatives());
		contentProviderContext.set(FuzzySet.class, (FuzzySet) hlpr.getDomain());
		contentProviderContext.set(HLPRDialogContentProvider.PROVIDER_HLPR, hlpr);
		contentProviderContext.set(KTable.class, consensusTable);
		contentProviderContext.set(HLPRCellDialog.class, dialog);
		consensusTableProvider = ContextInjectionFactory.make(HLPRDialogContentProvider.class, contentProviderContext);
	}

	private List<String> getAlternatives() {
		// With 3 alternatives and 2 names, the list is cleared in place and refilled as x1, x2,
		// x3; with no HLPR it is emptied, which also changes the list passed to setAlternatives.
		int nAlternatives = 0, nAlternativesNames;
		if (alternatives == null) {
			alternatives = new ArrayList<>();
		}
		if (hlpr != null) {
			nAlternatives = hlpr.getNumberOfAlternatives();
		}
		nAlternativesNames = alternatives.size();
		if (nAlternatives != nAlternativesNames) {
			autogenerateAlternatives();
		}
		return alternatives;
	}

	private void autogenerateAlternatives() {
		int nAlternatives = 0;
		if (hlpr != null) {
			nAlternatives = hlpr.getNumberOfAlternatives();
		}
		alternatives.clear();
		for (int i = 1; i <= nAlternatives; i++) {
			alternatives.add(ABBREVIATION_PREFIX + i);
		}
	}
	
	public void refreshComposite() {
		// Needs the provider that is built only when a non-null HLPR is set.
		consensusTableProvider.refreshTable();
		consensusTable.requestLayout();
	}


}
