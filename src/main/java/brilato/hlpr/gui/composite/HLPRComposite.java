/*
 * Shows an HLPR as a square consensus matrix in a KTable whose first row and first column are
 * alternative headers. Each non-null HLPR gets a new child of the injected context holding sizes,
 * flags, the selection index, alternative names, the HLPR, its fuzzy set domain and the table, and
 * an HLPRContentProvider is injected from that child as the table model. Later changes to
 * selection, editability and names are written into that child, followed by a relayout request, so
 * setHLPR with a non-null HLPR must come first. Header clicks select an alternative, and HLPR
 * property changes are re-sent as SWT Modify events to the domain composite's listeners.
 */
package brilato.hlpr.gui.composite;

import brilato.domain.fuzzyset.FuzzySet;
import brilato.hlpr.HLPR;
import brilato.hlpr.gui.contentprovider.HLPRContentProvider;
import brilato.structure.gui.composite.StructureComposite;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.SWTX;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class HLPRComposite extends StructureComposite {

	public static final String ID = "brilato.hlpr.gui.gdmp.composite";
	private static final String ABBREVIATION_PREFIX = "x";
	private static final String EXCEL_CURSOR = "/icons/tableCursor.gif";
	private static final int CELL_HEIGHT = 40, CELL_WIDTH = 40, FONT_SIZE = 8;
	private HLPR hlpr;
	private KTable consensusTable;
	private HLPRContentProvider consensusTableProvider;
	/**
	 * Made once and then reused, so the instance removed from an old HLPR is the same one that was
	 * added to it.
	 */
	private PropertyChangeListener hlprPropertyChangeListener;
	private boolean editable = true;
	@Inject
	@Optional
	private Display display;
	@Inject
	private IEclipseContext context;
	/**
	 * Null until a non-null HLPR is set, and replaced each time one is.
	 */
	private IEclipseContext contentProviderContext;

	public HLPRComposite() {
		hlpr = null;
	}

	@Override
	public void createContents() {
		createConsensusTable();
	}

	private void createConsensusTable() {
		consensusTable = new KTable(domainComposite, 1074003968);
		consensusTable.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		setConsensusTableCursor();
		disableConsensusTableTraverse();
		addConsensusTableAlternativeSelectionListener();
	}

	private void disableConsensusTableTraverse() {
		// Cancels Return-key traversal so that pressing Return in the table does not, for example,
		// activate a dialog's default button.
		consensusTable.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});
	}

	private void setConsensusTableCursor() {
		// The cursor keeps its own copy of the image data, so the image can be disposed at once.
		// The size passed is half the image, e.g. 16×16 for a 32×32 image, and the hotspot is the
		// top-left corner.
		Image excelCursor = SWTX.loadImageResource(display, EXCEL_CURSOR);
		Rectangle cursorBounds = excelCursor.getBounds();
		Point cursorSize = new Point(cursorBounds.width / 2, cursorBounds.height / 2);
		Cursor cursor = new Cursor(display, excelCursor.getImageData(), 0, 0);
		excelCursor.dispose();
		consensusTable.setDefaultCursor(cursor, cursorSize);
		consensusTable.addDisposeListener(e -> cursor.dispose());
	}

	private void addConsensusTableAlternativeSelectionListener() {
		consensusTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
				// Column-0 row r selects index r-1, e.g. row 3 gives 2, and row-0 column c selects
				// c-1. The corner cell ends at -1 because the row check runs last. Other fixed
				// cells keep the current index, and listeners are notified only when the index
				// actually changes.
				int index = domainComposite.selectionIndexAlternative;
				if ((col == 0) || (row == 0)) {
					if (col == 0) {
						index = row - 1;
					}
					if (row == 0) {
						index = col - 1;
					}
				}
				if (index != domainComposite.selectionIndexAlternative) {
					setSelectionIndexAlternative(index);
					domainComposite.notifySelectionChange(hlpr,
							consensusTable.getModel().getContentAt(col, row));
				}
			}
		});
	}

	@Override
	public void setSelectionIndexAlternative(int selectionIndex) {
		// Also written into the provider context so the provider sees the new index; this needs
		// the context from an earlier setHLPR.
		domainComposite.selectionIndexAlternative = selectionIndex;
		contentProviderContext.set(HLPRContentProvider.SELECTION_INDEX, selectionIndex);
		updateLayout();
	}

	@Override
	public void setSelectionIndexCriterion(int selectionIndex) {
		// Ignored, since this matrix has no criteria and getCriteria returns null.
		return;
	}

	private void updateLayout() {
		consensusTable.requestLayout();
	}

	/*
	 * Pre: elements[0] instanceof HLPR, elements[1] instanceof List<String>
	 */
	@Override
	public void setElements(Object... elements) {
		// setAlternatives writes into the context that setHLPR creates, so this order is required.
		this.setHLPR((HLPR) elements[0]);
		this.setAlternatives((List<String>) elements[1]);
	}

	public void setHLPR(HLPR hlpr) {
		setHLPRWithPropertyChangeListeners(hlpr);
		updateHLPR();
		updateLayout();
	}

	private void setHLPRWithPropertyChangeListeners(HLPR hlpr) {
		// Detaching first stops the replaced HLPR from raising Modify events here.
		removeHLPRPropertyChangeSupport();
		this.hlpr = hlpr;
		setHLPRPropertyChangeSupport();
	}

	private void removeHLPRPropertyChangeSupport() {
		if (hlpr != null) {
			hlpr.removePropertyChangeListener(getHLPRPropertyChangeListener());
		}
	}

	private void setHLPRPropertyChangeSupport() {
		if (hlpr != null) {
			hlpr.addPropertyChangeListener(getHLPRPropertyChangeListener());
		}
	}

	public PropertyChangeListener getHLPRPropertyChangeListener() {
		if (this.hlprPropertyChangeListener == null) {
			this.hlprPropertyChangeListener = e -> {
				// The event carries the HLPR this composite currently holds, which is not
				// necessarily the source of the change, and nothing is sent once the domain
				// composite is disposed.
				if (!domainComposite.isDisposed()) {
					Event event = domainComposite.generateModifyEvent(hlpr);
					Listener[] listeners = domainComposite.getListeners(SWT.Modify);
					for (Listener listener : listeners) {
						listener.handleEvent(event);
					}
				}
			};
		}
		return this.hlprPropertyChangeListener;
	}

	private void updateHLPR() {
		disposeContext();
		if (hlpr != null) {
			// One extra row and column for the headers: 4 alternatives give a 5×5 preferred size.
			consensusTable.setNumRowsVisibleInPreferredSize(hlpr.getNumberOfAlternatives() + 1);
			consensusTable.setNumColsVisibleInPreferredSize(hlpr.getNumberOfAlternatives() + 1);
			generateContentProvider();
			consensusTable.setModel(consensusTableProvider);
		}
	}

	// SETTERS FOR ALTERNATIVES
	public void setAlternatives(List<String> alternatives) {
		this.alternatives = alternatives;
		// getAlternatives may swap the given names for x1…xn when their count differs from the
		// HLPR's alternative count.
		contentProviderContext.set(List.class, getAlternatives());
		updateLayout();
	}

	// SETTERS FOR CONTENT PROVIDER
	public void disposeContext() {
		if (contentProviderContext != null) {
			contentProviderContext.dispose();
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		contentProviderContext.set(HLPRContentProvider.EDITABLE, editable);
		updateLayout();
	}

	public void generateContentProvider() {
		// Needs a non-null HLPR whose domain is a FuzzySet; otherwise the getDomain call or the
		// cast fails.
		contentProviderContext = context.createChild();
		contentProviderContext.set(HLPRContentProvider.FONT_SIZE_KEY, FONT_SIZE);
		contentProviderContext.set(HLPRContentProvider.CELL_WIDTH_KEY, CELL_WIDTH);
		contentProviderContext.set(HLPRContentProvider.CELL_HEIGHT_KEY, CELL_HEIGHT);
		contentProviderContext.set(HLPRContentProvider.EDITABLE, editable);
		contentProviderContext.set(HLPRContentProvider.SELECTION_INDEX,
				domainComposite.selectionIndexAlternative);
		contentProviderContext.set(List.class, getAlternatives());
		contentProviderContext.set(FuzzySet.class, (FuzzySet) hlpr.getDomain());
		contentProviderContext.set(HLPRContentProvider.PROVIDER_HLPR, hlpr);
		contentProviderContext.set(KTable.class, consensusTable);
		this.consensusTableProvider = ContextInjectionFactory.make(HLPRContentProvider.class,
				contentProviderContext);
	}

	@Override
	public List<String> getAlternatives() {
		int nAlternatives = 0, nAlternativesNames;
		// Keeps the names in step with the HLPR. With 3 alternatives and 2 names, the list is
		// cleared in place and refilled as x1, x2, x3; with no HLPR it is emptied. The list is the
		// one passed to setAlternatives, so the caller's object changes too.
		if (this.alternatives == null) {
			this.alternatives = new ArrayList<>();
		}
		if (hlpr != null) {
			nAlternatives = hlpr.getNumberOfAlternatives();
		}
		nAlternativesNames = this.alternatives.size();
		if (nAlternatives != nAlternativesNames) {
			autogenerateAlternatives();
		}
		return this.alternatives;
	}

	private void autogenerateAlternatives() {
		int nAlternatives = 0;
		if (hlpr != null) {
			nAlternatives = hlpr.getNumberOfAlternatives();
		}
		alternatives.clear();
		for (int i = 1; i <= nAlternatives; i++) {
			alternatives.add(HLPRComposite.ABBREVIATION_PREFIX + i);
		}
	}

	@Override
	public List<String> getCriteria() {
		return null;
	}

}
