/*
 * Supplies a KTable model that draws an HLPR as a square matrix. Header row and column show
 * x1..xn, and body cells show hesitant valuation names. Its values arrive through Eclipse
 * injection: cell sizes, the alternatives list, either one PROVIDER_HLPR or an
 * INITIAL_HLPR/FINAL_HLPR pair, an editable flag and a selection index. The editable flag and the
 * selection index trigger a redraw whenever the context changes them. configTheme runs after
 * injection to style six renderers, which doGetCellRenderer picks by fixed state, position and
 * selection. When editable, double-clicking an upper-triangle cell opens HLPRCellDialog on the
 * same hlpr, and closing it refreshes the table.
 */
package brilato.hlpr.gui.contentprovider;

import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.fuzzyset.labelset.Label;
import brilato.hlpr.HLPR;
import brilato.hlpr.gui.dialog.HLPRCellDialog;
import brilato.hlpr.gui.l10n.Messages;
import brilato.hlpr.valuation.HesitantLinguisticValuation;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.editors.TableCellEditorDialog;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

@SuppressWarnings("restriction")
public class HLPRContentProvider extends KTableDefaultModel {

  public static final String INITIAL_HLPR = "INITIAL_HLPR";
  public static final String FINAL_HLPR = "FINAL_HLPR";
  /**
   * Key for the single matrix shown and edited when the initial/final pair is not both present.
   */
  public static final String PROVIDER_HLPR = "PROVIDER_HLPR";
  public static final String ABBREVIATION_PREFIX = "x";
  public static final String FONT_SIZE_KEY = "fontSize";
  public static final String CELL_WIDTH_KEY = "cellWidth";
  public static final String CELL_HEIGHT_KEY = "cellHeight";
  public static final String EDITABLE = "editable";
  public static final String SELECTION_INDEX = "selectionIndex";

  /**
   * Unselected renderers; each has a selected twin below, and doGetCellRenderer chooses between
   * headers, fixed body cells and value cells.
   */
  protected TextCellRenderer textRenderer = new TextCellRenderer(1073741840);
  protected FixedCellRenderer fixedRenderer = new FixedCellRenderer(5);
  protected FixedCellRenderer fixedRenderersInTable = new FixedCellRenderer(4);

  protected TextCellRenderer selectedTextRenderer = new TextCellRenderer(1073741840);
  protected FixedCellRenderer selectedFixedRenderer = new FixedCellRenderer(5);
  protected FixedCellRenderer selectedFixedRenderersInTable = new FixedCellRenderer(4);

  @Inject
  @Named(FONT_SIZE_KEY)
  protected Integer fontSize;
  @Inject
  @Named(CELL_WIDTH_KEY)
  protected Integer cellWidth;
  @Inject
  @Named(CELL_HEIGHT_KEY)
  protected Integer cellHeight;
  /**
   * Each entry labels one row and one column, so its size sets the matrix dimension and its
   * entries feed the header tooltips.
   */
  @Inject
  protected List<String> alternatives;
  @Inject
  @Optional
  @Named(PROVIDER_HLPR)
  private HLPR hlpr;
  @Inject
  @Optional
  @Named(INITIAL_HLPR)
  private HLPR initialHLPR;
  @Inject
  @Optional
  @Named(FINAL_HLPR)
  private HLPR finalHLPR;
  @Inject
  protected KTable parent;
  @Inject
  @Translation
  protected Messages messages;
  @Inject
  protected IEclipseContext context;

  protected Boolean editable;
  /**
   * A negative value means no alternative is highlighted.
   */
  protected Integer selectionIndex;

  /**
   * Cell editor that edits a cell through HLPRCellDialog instead of inline text.
   */
  class MyOwnKTableCellEditorDialog extends TableCellEditorDialog {

    private IEclipseContext contextProvider;

    // the editor is activated by a mouse double click
    @Override
    public int getActivationSignals() {
      return DOUBLECLICK;
    }

    @Override
    public Dialog getDialog(Shell shell) {
      HLPRCellDialog hc = new HLPRCellDialog(shell);
      // The dialog gets its own context holding only the styling engine, alternatives and this
      // same HLPR, so edits made there change the matrix shown here. It is disposed on close.
      contextProvider = EclipseContextFactory.create();
      // The dialog context is a new root, so only these three values reach the dialog; it shares
      // hlpr with this model.
      contextProvider.set(IStylingEngine.class, context.get(IStylingEngine.class));
      contextProvider.set(List.class, alternatives);
      contextProvider.set(PROVIDER_HLPR, hlpr);
      ContextInjectionFactory.inject(hc, contextProvider);
      return hc;
    }

    @Override
    public void setupShellProperties(Shell shell) {}

    @Override
    public void close(boolean saveContents) {
      // The dialog context is disposed only after the superclass close. Body cells are then
      // re-read and the table laid out again so edits made in the dialog appear.
      super.close(saveContents);
      contextProvider.dispose();
      refreshTable();
      parent.requestLayout();
    }
  }

  public void refreshTable() {
    // Starts at 1 to skip the header row and column; the read values are discarded, and only the
    // redraw repaints the table.
    for (int col = 1; col < this.getColumnCount(); col++) {
      for (int row = 1; row < this.getRowCount(); row++) {
        doGetContentAt(col, row);
      }
    }
    parent.redraw();
  }

  /**
   * Replaced by a new instance each time doGetCellEditor hands out an editor.
   */
  protected MyOwnKTableCellEditorDialog kTableDialog = new MyOwnKTableCellEditorDialog();

  @Inject
  private void setEditable(@Optional @Named(EDITABLE) boolean editable) {
    this.editable = editable;
    parent.redraw();
  }

  @Inject
  private void setSelection(@Optional @Named(SELECTION_INDEX) int selectionIndex) {
    this.selectionIndex = selectionIndex;
    parent.redraw();
  }

  @PostConstruct
  public void configTheme() {
    // Runs after all field and method injection, so messages and fontSize are already set when the
    // fonts are created.
    initialize();
    setDesign();
  }

  private void setDesign() {
    // value cells, not selected
    textRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
    textRenderer.setBackground(ResourceManager.getColor(255, 255, 255));
    textRenderer.setAlignment(55);
    textRenderer.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize, SWT.NORMAL));
    // header cells, not selected
    fixedRenderer.setForeground(ResourceManager.getColor(255, 255, 255));
    fixedRenderer.setBackground(ResourceManager.getColor(139, 157, 195));
    fixedRenderer.setAlignment(55);
    fixedRenderer.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize, SWT.BOLD));
    // fixed cells inside the table, not selected
    fixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89, 152));
    fixedRenderersInTable.setBackground(ResourceManager.getColor(223, 227, 238));
    fixedRenderersInTable.setAlignment(55);
    fixedRenderersInTable.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize, SWT.NORMAL));
    // value cells, selected
    selectedTextRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
    selectedTextRenderer.setBackground(ResourceManager.getColor(206, 217, 238));
    selectedTextRenderer.setAlignment(55);
    selectedTextRenderer.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize, SWT.NORMAL));
    // header cells, selected
    selectedFixedRenderer.setForeground(ResourceManager.getColor(247, 247, 247));
    selectedFixedRenderer.setBackground(ResourceManager.getColor(0, 94, 255));
    selectedFixedRenderer.setAlignment(55);
    selectedFixedRenderer.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize, SWT.BOLD));
    // fixed cells inside the table, selected
    selectedFixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89, 152));
    selectedFixedRenderersInTable.setBackground(ResourceManager.getColor(164, 191, 238));
    selectedFixedRenderersInTable.setAlignment(55);
    selectedFixedRenderersInTable.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize, SWT.NORMAL));
  }

  @Override
  public Object doGetContentAt(int col, int row) {
    if ((col == 0 && row == 0))
      return "";
    Object content, contentI = "", contentF = "";
    try {
      // Matrix indices are one less than table positions: cell (col 3, row 2) reads
      // preferences[1][2].
      if (col == 0) {
        content = alternativeAbbreviation(row);
      } else if (row == 0) {
        content = alternativeAbbreviation(col);
      } else if (initialHLPR != null && finalHLPR != null) {
        // Names containing _SEPARATOR_ are reformatted by the HesitantLinguisticValuation at that
        // position; other names are shown as they are.
        contentI = initialHLPR.getHesitantValuationName(row - 1, col - 1).contains("_SEPARATOR_")
            ? ((HesitantLinguisticValuation) initialHLPR.getPreferences()[row - 1][col - 1]).changeFormatValuationToString()
            : initialHLPR.getHesitantValuationName(row - 1, col - 1);
        contentF = finalHLPR.getHesitantValuationName(row - 1, col - 1).contains("_SEPARATOR_")
            ? ((HesitantLinguisticValuation) finalHLPR.getPreferences()[row - 1][col - 1]).changeFormatValuationToString()
            : finalHLPR.getHesitantValuationName(row - 1, col - 1);
        // Equal values are shown once; otherwise the initial value sits above the final one on two
        // lines.
        if (contentI.equals(contentF))
          content = contentI;
        else
          content = contentI + "\n" + contentF;
      } else {
        content = hlpr.getHesitantValuationName(row - 1, col - 1).contains("_SEPARATOR_")
            ? ((HesitantLinguisticValuation) hlpr.getPreferences()[row - 1][col - 1]).changeFormatValuationToString()
            : hlpr.getHesitantValuationName(row - 1, col - 1);
        // In single-matrix mode a NaN valuation is shown as a blank cell.
        if ("NaN".equals(content.toString()))
          content = "";
      }
    } catch (Exception e) {
      // Any failure while reading a cell, such as a missing matrix, an index outside it or a
      // failed cast, yields a blank cell.
      content = "";
    }
    return content;
  }

  private static String alternativeAbbreviation(int pos) {
    return ABBREVIATION_PREFIX + pos;
  }

  @Override
  public KTableCellEditor doGetCellEditor(int col, int row) {
    // No editor is returned when the model is read-only, when the matrix has no domain, or for
    // header cells.
    if (!editable)
      return null;
    if (hlpr.getDomain() == null) {
      return null;
    } else {
      if ((col != 0) && (row != 0)) {
        this.kTableDialog = new MyOwnKTableCellEditorDialog();
        return this.kTableDialog;
      } else {
        return null;
      }
    }
  }

  @Override
  public void doSetContentAt(int col, int row, Object value) {
    // The value must be a String. The trimmed text is matched against the label names of the
    // domain's label set, and with duplicate names the last match wins.
    String stringValue = ((String) value).trim();
    Label labelSelected = null;
    FuzzySet fs = (FuzzySet) hlpr.getDomain();
    List<Label> labels = fs.getLabelSet().getLabels();

    for (int i = 0; i < labels.size(); i++) {
      if (stringValue.equals(labels.get(i).getName()))
        labelSelected = labels.get(i);
    }
    if (stringValue.isEmpty())
      stringValue = "NaN";

    // Text matching no label leaves the matrix unchanged, though the table is still redrawn.
    if (labelSelected != null)
      hlpr.setValueSymmetrically(row - 1, col - 1, labelSelected);

    parent.redraw();
  }

  @Override
  public int doGetRowCount() {
    // One fixed header row plus one row per alternative; the column count below follows the same
    // rule.
    return alternatives.size() + this.getFixedRowCount();
  }

  @Override
  public int getFixedHeaderRowCount() {
    return 1;
  }

  @Override
  public int doGetColumnCount() {
    return alternatives.size() + this.getFixedColumnCount();
  }

  @Override
  public int getFixedHeaderColumnCount() {
    return 1;
  }

  @Override
  public int getFixedSelectableRowCount() {
    return 0;
  }

  @Override
  public int getFixedSelectableColumnCount() {
    return 0;
  }


  @Override
  public boolean isColumnResizable(int col) {
    return true;
  }

  @Override
  public int getInitialFirstRowHeight() {
    return cellHeight;
  }

  @Override
  public boolean isRowResizable(int row) {
    return false;
  }

  @Override
  public int getRowHeightMinimum() {
    return cellHeight;
  }

  /**
   * When editable, the diagonal, the cells below it and the header row are fixed; otherwise every
   * cell is fixed.
   *
   * @see de.kupzog.ktable.KTableModel#isFixedCell(int, int)
   */
  @Override
  public boolean isFixedCell(int col, int row) {
    // When editable, only body cells above the diagonal are free: (col 2, row 1) can be edited,
    // while (col 1, row 2), the diagonal and row 0 are fixed.
    if (editable) {
      if (col <= row)
        return true;
      if (row < getFixedRowCount())
        return true;
      return false;
    } else
      return true;

  }

  @Override
  public boolean isHeaderCell(int col, int row) {
    // Header styling follows fixed state, so in editable mode the lower triangle is also drawn as
    // headers.
    return isFixedCell(col, row);
  }

  @Override
  public KTableCellRenderer doGetCellRenderer(int col, int row) {
    boolean selectedElementRenderer = this.selectedElement(col, row);
    if (this.isFixedCell(col, row)) {
      // Fixed cells inside the body get their own renderers, which keeps them visually apart from
      // row 0 and column 0.
      if ((col >= this.getFixedColumnCount()) && (row >= this.getFixedRowCount())) {
        return selectedElementRenderer ? selectedFixedRenderersInTable : fixedRenderersInTable;
      } else {
        return selectedElementRenderer ? selectedFixedRenderer : fixedRenderer;
      }
    }
    return selectedElementRenderer ? selectedTextRenderer : textRenderer;
  }

  private boolean selectedElement(int col, int row) {
    // Highlights the whole row and column of the selected alternative: index 1 marks row 2 and
    // column 2, headers included.
    if (selectionIndex >= 0)
      if (col - 1 == selectionIndex || row - 1 == selectionIndex)
        return true;
    return false;
  }

  @Override
  public Point doBelongsToCell(int col, int row) {
    // Returning null means no cell spans several cells.
    return null;
  }

  @Override
  public int getInitialColumnWidth(int column) {
    return cellWidth;
  }

  @Override
  public int getInitialRowHeight(int row) {
    return cellHeight;
  }

  @Override
  public String doGetTooltipAt(int col, int row) {
    String content = "";
    if (col == 0 && row == 0)
      return "";
    // Header tooltips show the list entry for that row or column; HLPRDifferenceComposite passes
    // abbreviations there.
    if (col < this.getFixedColumnCount())
      return alternatives.get(row - 1);
    if (row < this.getFixedRowCount())
      return alternatives.get(col - 1);
    try {
      if (initialHLPR != null && finalHLPR != null) {
        String contentI = initialHLPR.getHesitantValuationName(row - 1, col - 1).contains("_SEPARATOR_")
            ? ((HesitantLinguisticValuation) initialHLPR.getPreferences()[row - 1][col - 1]).changeFormatValuationToString()
            : initialHLPR.getHesitantValuationName(row - 1, col - 1);
        String contentF = finalHLPR.getHesitantValuationName(row - 1, col - 1).contains("_SEPARATOR_")
            ? ((HesitantLinguisticValuation) finalHLPR.getPreferences()[row - 1][col - 1]).changeFormatValuationToString()
            : finalHLPR.getHesitantValuationName(row - 1, col - 1);
        if (contentI.equals(contentF))
          content = contentI;
        else
          content = contentI + "\n\t" + contentF;
      } else {
        content = hlpr.getHesitantValuationName(row - 1, col - 1).contains("_SEPARATOR_")
            ? ((HesitantLinguisticValuation) hlpr.getPreferences()[row - 1][col - 1]).changeFormatValuationToString()
            : hlpr.getHesitantValuationName(row - 1, col - 1);
        if ("NaN".equals(content.toString()))
          content = "";
      }
      // Prefixes the cell position, for example "x2/x3 - " followed by a tab and the value.
      return alternativeAbbreviation(row) + '/' + alternativeAbbreviation(col) + " - \t" + content;
    } catch (Exception ex) {
      return "";
    }
  }
}
