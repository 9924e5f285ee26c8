/*
 * Shows how an initial and a final HLPR matrix differ, in a read-only KTable whose model is an
 * HLPRContentProvider built by dependency injection. setElements, setHLPRs and setAlternatives
 * store the data and call updateHLPR. updateHLPR disposes the previous provider context and, when
 * both matrices are set, fills a new child context with sizes, selection, abbreviations, both
 * HLPRs and the table, then injects a fresh provider as the table model. Clicking a header cell
 * changes the selected alternative, which is pushed into the live context so the provider redraws
 * without being rebuilt.
 */
package brilato.hlpr.gui.composite;

import brilato.hlpr.HLPR;
import brilato.hlpr.gui.contentprovider.HLPRContentProvider;
import brilato.structure.gui.composite.StructureComposite;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.SWTX;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;

public class HLPRDifferenceComposite extends StructureComposite {

  /** ID used to identify this composite in the user interface model. */
  public static final String ID = "brilato.hlpr.gui.simulation.composite";
  /**
   * Prefix for the header abbreviations; with three alternatives generateNAlternativesIndexes
   * yields x1, x2, x3.
   */
  private static final String ABBREVIATION_PREFIX = "x";
  private static final String EXCEL_CURSOR = "/icons/tableCursor.gif";
  private static final int CELL_HEIGHT = 40;
  private static final int CELL_WIDTH = 40;
  private static final int FONT_SIZE = 7;

  /**
   * Child of a root made in generateContentProvider; it is non-null only while a provider built
   * from both HLPRs is the table model.
   */
  private IEclipseContext contentProviderContext;
  private KTable consensusTable;
  private HLPRContentProvider consensusTableProvider;
  private HLPR initialHLPR = null;
  private HLPR finalHLPR = null;
  /**
   * Cached abbreviation list, rebuilt only when the alternative count of finalHLPR changes.
   */
  private List<String> alternativesIndexes;

  @Inject
  @Optional
  private Display display;
  @Inject
  @Optional
  private IEclipseContext context;

  /**
   * Starting with an empty list means the first setAlternatives call compares its size against 0.
   */
  public HLPRDifferenceComposite() {
    alternatives = new ArrayList<>();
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

  private void setConsensusTableCursor() {
    // The image is disposed once the cursor has been built from its image data, and the cursor
    // itself is disposed together with the table.
    Image excelCursor = SWTX.loadImageResource(display, EXCEL_CURSOR);
    final Rectangle cursorBounds = excelCursor.getBounds();
    final Point cursorSize = new Point(cursorBounds.width / 2, cursorBounds.height / 2);
    Cursor cursor = new Cursor(display, excelCursor.getImageData(), 0, 0);
    excelCursor.dispose();
    consensusTable.setDefaultCursor(cursor, cursorSize);
    consensusTable.addDisposeListener(e -> cursor.dispose());
  }

  private void disableConsensusTableTraverse() {
    consensusTable.addTraverseListener(e -> {
      // Return is vetoed as a traversal key, so pressing it does not move focus out of the table.
      if (e.detail == SWT.TRAVERSE_RETURN) {
        e.doit = false;
      }
    });
  }

  private void addConsensusTableAlternativeSelectionListener() {
    consensusTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
      @Override
      public void fixedCellSelected(int col, int row, int statemask) {
        // The index starts at the current selection, so body clicks or re-clicking the selected
        // header send no notification. Column header 3 (row 0) gives index 2; the corner (0,0)
        // gives -1, which highlights nothing.
        int index = domainComposite.selectionIndexAlternative;
        if (col == 0 || row == 0) {
          if (col == 0) {
            index = row - 1;
          }
          if (row == 0) {
            index = col - 1;
          }
        }
        if (index != domainComposite.selectionIndexAlternative) {
          setSelectionIndexAlternative(index);
          // The listener receives the final matrix and the clicked header's text, for example
          // "x3".
          domainComposite.notifySelectionChange(finalHLPR,
              consensusTable.getModel().getContentAt(col, row));
        }
      }
    });
  }

  @Override
  public void setSelectionIndexAlternative(int selectionIndex) {
    domainComposite.selectionIndexAlternative = selectionIndex;
    // With no context there is no model yet, so a full rebuild is tried. Otherwise setting
    // SELECTION_INDEX re-runs the provider's injected setSelection, which redraws.
    if (contentProviderContext == null) {
      updateHLPR();
      updateLayout();
    } else {
      contentProviderContext.set(HLPRContentProvider.SELECTION_INDEX, selectionIndex);
      updateLayout();
    }
  }

  @Override
  public void setSelectionIndexCriterion(int selectionIndex) {}

  private void updateHLPR() {
    // The old provider context is always discarded first, so a stale provider stops receiving
    // injections even when the model is then cleared.
    disposeContext();
    if (initialHLPR != null && finalHLPR != null) {
      // One header row and column plus one per alternative, for example 5 for 4 alternatives.
      consensusTable.setNumRowsVisibleInPreferredSize(finalHLPR.getNumberOfAlternatives() + 1);
      consensusTable.setNumColsVisibleInPreferredSize(finalHLPR.getNumberOfAlternatives() + 1);
      generateContentProvider();
      consensusTable.setModel(consensusTableProvider);
    } else {
      consensusTable.setModel(null);
    }
  }

  @PreDestroy
  private void disposeContext() {
    if (contentProviderContext != null) {
      // Disposing the root made for the provider disposes its child too.
      contentProviderContext.getParent().dispose();
      contentProviderContext = null;
    }
  }

  private void generateContentProvider() {
    // Replaces the context field with a new root; disposeContext later disposes this root through
    // getParent, taking the child with it.
    context = EclipseContextFactory.create();
    contentProviderContext = context.createChild();
    contentProviderContext.set(HLPRContentProvider.FONT_SIZE_KEY, FONT_SIZE);
    contentProviderContext.set(HLPRContentProvider.CELL_WIDTH_KEY, CELL_WIDTH);
    contentProviderContext.set(HLPRContentProvider.CELL_HEIGHT_KEY, CELL_HEIGHT);
    contentProviderContext.set(HLPRContentProvider.EDITABLE, false);
    contentProviderContext.set(HLPRContentProvider.SELECTION_INDEX,
        domainComposite.selectionIndexAlternative);
    // The provider's unnamed List<String> injection receives these abbreviations. They fix its row
    // and column count and its header tooltips.
    contentProviderContext.set(List.class, getAlternativesIndexes());
    contentProviderContext.set(HLPRContentProvider.INITIAL_HLPR, initialHLPR);
    contentProviderContext.set(HLPRContentProvider.FINAL_HLPR, finalHLPR);
    contentProviderContext.set(KTable.class, consensusTable);
    consensusTableProvider =
        ContextInjectionFactory.make(HLPRContentProvider.class, contentProviderContext);
  }

  private List<String> getAlternativesIndexes() {
    // The count comes from finalHLPR and is zero when it is absent.
    int numberOfAlternatives = finalHLPR != null ? finalHLPR.getNumberOfAlternatives() : 0;
    if (alternativesIndexes == null || alternativesIndexes.size() != numberOfAlternatives) {
      alternativesIndexes = generateNAlternativesIndexes(numberOfAlternatives);
    }
    return alternativesIndexes;
  }

  private List<String> generateNAlternativesIndexes(int n) {
    return IntStream.range(1, n + 1).mapToObj(index -> ABBREVIATION_PREFIX + index)
        .collect(Collectors.toList());
  }

  private void updateLayout() {
    consensusTable.requestLayout();
  }

  public void setHLPRs(HLPR initialHLPR, HLPR finalHLPR) {
    this.initialHLPR = initialHLPR;
    this.finalHLPR = finalHLPR;
    updateHLPR();
    updateLayout();
  }

  public void setAlternatives(List<String> alternatives) {
    // Computed before the field is replaced, because it compares the old and new sizes; only a
    // size change rebuilds the model.
    boolean update = mustGenerateNewAlternativesIndexes(alternatives);
    this.alternatives = alternatives;
    if (update) {
      updateHLPR();
      updateLayout();
    }
  }

  private boolean mustGenerateNewAlternativesIndexes(List<String> newAlternatives) {
    // A null list counts as length 0, so null and empty are treated alike.
    int oldLength = alternatives == null ? 0 : this.alternatives.size();
    int newLength = newAlternatives == null ? 0 : newAlternatives.size();
    if (oldLength != newLength) {
      return true;
    }
    return false;
  }

  public void setEditable(boolean editable) {}

  @Override
  public void setElements(Object... elements) {
    // Expects, in this order, the initial HLPR, the final HLPR and the alternatives list. Fewer
    // elements or other types throw.
    setHLPRs((HLPR) elements[0], (HLPR) elements[1]);
    setAlternatives((List<String>) elements[2]);
  }

  @Override
  public List<String> getAlternatives() {
    return alternatives;
  }

  @Override
  public List<String> getCriteria() {
    return null;
  }
}
