/*
 * Turns a list of alternatives and an HLPR preference matrix into a KTable grid. There is one
 * header row and one header column labelled x1, x2, and so on, and the body cells hold the
 * hesitant valuation names from the HLPR. Sizes, alternatives, the HLPR, the table, the messages
 * and the cell dialog come from the injection context. The editable flag and the selection index
 * are re-injected setters that trigger a redraw. isFixedCell uses the editable flag to decide
 * which cells the user may edit, and doGetCellRenderer picks a renderer from fixed-ness and from
 * whether the cell lies on the selected row or column.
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
import de.kupzog.ktable.editors.KTableCellEditorCombo;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class HLPRDialogContentProvider extends KTableDefaultModel{

	public static final String INITIAL_HLPR = "INITIAL_HLPR";
	public static final String FINAL_HLPR = "FINAL_HLPR";
	public static final String PROVIDER_HLPR = "PROVIDER_HLPR";
	/**
	 * A header index becomes this prefix plus the index, so row 3 is labelled "x3".
	 */
	public static final String ABBREVIATION_PREFIX = "x"; //$NON-NLS-1$
	public static final String FONT_SIZE_KEY = "fontSize";
	public static final String CELL_WIDTH_KEY = "cellWidth";
	public static final String CELL_HEIGHT_KEY = "cellHeight";
	public static final String EDITABLE = "editable";
	public static final String SELECTION_INDEX = "selectionIndex";
	
	/**
	 * Normal-state renderers for editable cells, header cells and fixed body cells; setDesign
	 * gives them their colours and fonts.
	 */
	private TextCellRenderer textRenderer = new TextCellRenderer(1073741840);
	private FixedCellRenderer fixedRenderer = new FixedCellRenderer(5);
	private FixedCellRenderer fixedRenderersInTable = new FixedCellRenderer(4);
	
	/**
	 * Selected-state counterparts of the three renderers above, used for cells on the highlighted
	 * row or column.
	 */
	private TextCellRenderer selectedTextRenderer = new TextCellRenderer(1073741840);
	private FixedCellRenderer selectedFixedRenderer = new FixedCellRenderer(5);
	private FixedCellRenderer selectedFixedRenderersInTable = new FixedCellRenderer(4);
	
	/**
	 * Font size in points, used for every renderer's font in setDesign.
	 */
	@Inject
	@Named(FONT_SIZE_KEY)
	private Integer fontSize;
	@Inject
	@Named(CELL_WIDTH_KEY)
	private Integer cellWidth;
	/**
	 * cellHeight serves as the first-row height, the minimum row height and every initial row
	 * height.
	 */
	@Inject
	@Named(CELL_HEIGHT_KEY)
	private Integer cellHeight;

	/**
	 * Its size n sets the grid to n+1 by n+1, and its entries are the full names shown in header
	 * tooltips.
	 */
	@Inject
	private List<String> alternatives;
	/**
	 * Optional; if it is absent, body lookups throw and doGetContentAt and doGetTooltipAt fall
	 * back to "".
	 */
	@Inject
	@Optional
	@Named(PROVIDER_HLPR)
	private HLPR hlpr;
	@Inject
	private KTable parent;
	
	@Inject
	@Translation
	private Messages messages;

	/**
	 * Receives the zero-based matrix coordinates of the cell the user targets, from
	 * doGetCellEditor.
	 */
	@Inject
	private HLPRCellDialog dialog;

	/**
	 * When true, only the strictly upper triangle is editable; otherwise every cell is fixed (see
	 * isFixedCell).
	 */
	private Boolean editable;
	
	/**
	 * Zero-based alternative index whose row and column are highlighted; a negative value
	 * highlights nothing.
	 */
	protected Integer selectionIndex;

	/**
	 * Combo editor that opens only on double-click.
	 */
	class MyOwnKTableCellEditorCombo extends KTableCellEditorCombo {
		  public int getActivationSignals() {
		    return DOUBLECLICK;
		  }
		}
	protected MyOwnKTableCellEditorCombo kTableDialog =  new MyOwnKTableCellEditorCombo();
	
	/**
	 * Runs again whenever the context value changes; parent is a field, so it is injected before
	 * this method runs, and the redraw reapplies isFixedCell and the renderers.
	 */
	@Inject
	private void setEditable( @Optional @Named(EDITABLE) boolean editable) {
		this.editable = editable;
		this.parent.redraw();
	}
	
	@Inject
	private void setSelection(@Optional @Named(SELECTION_INDEX) int selectionIndex) {
		this.selectionIndex = selectionIndex;
		this.parent.redraw();
	}

	/**
	 * Runs after all injection, so messages and fontSize are set before the renderers get their
	 * fonts.
	 */
	@PostConstruct
	public void configTheme(){
		initialize();
		setDesign();
	}

	/**
	 * Every renderer uses the font named by messages.font_hlpr at fontSize; header renderers are
	 * bold, and the selected variants use a stronger background so the highlighted row or column
	 * stands out.
	 */
	private void setDesign() {
		textRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
		textRenderer.setBackground(ResourceManager.getColor(255, 255, 255));
		textRenderer.setAlignment(55);
		textRenderer.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize, SWT.NORMAL));

		fixedRenderer.setForeground(ResourceManager.getColor(255, 255, 255));
		fixedRenderer.setBackground(ResourceManager.getColor(139, 157, 195));
		fixedRenderer.setAlignment(55);
		fixedRenderer.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize, SWT.BOLD));
		
		fixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89, 152));
		fixedRenderersInTable.setBackground(ResourceManager.getColor(223, 227, 238));
		fixedRenderersInTable.setAlignment(55);
		fixedRenderersInTable.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize,SWT.NORMAL));
		
		selectedTextRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
		selectedTextRenderer.setBackground(ResourceManager.getColor(206, 217, 238));
		selectedTextRenderer.setAlignment(55);
		selectedTextRenderer.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize, SWT.NORMAL));

		selectedFixedRenderer.setForeground(ResourceManager.getColor(247, 247, 247));
		selectedFixedRenderer.setBackground(ResourceManager.getColor(0, 94, 255));
		selectedFixedRenderer.setAlignment(55);
		selectedFixedRenderer.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize,SWT.BOLD));

		selectedFixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89, 152));
		selectedFixedRenderersInTable.setBackground(ResourceManager.getColor(164, 191, 238));
		selectedFixedRenderersInTable.setAlignment(55);
		selectedFixedRenderersInTable.setFont(SWTResourceManager.getFont(messages.font_hlpr, fontSize,SWT.NORMAL));
	}

	/**
	 * Body cell (col 2, row 3) reads valuation [2][1]; header cell (2, 0) reads "x2".
	 */
	@Override
	public Object doGetContentAt(int col, int row) {
		// if we are in the upper left corner - the column and row headers cross
		Object content = "";
		if (col == 0 && row == 0)
			content = "";
		else
			// header row and column show the alternative abbreviations
			try {
				if (col == 0)
					content = alternativeAbbreviation(row);
				else if (row == 0)
					content = alternativeAbbreviation(col);
				else {
					content = hlpr.getHesitantValuationName(row - 1, col - 1);
					// A valuation named "NaN" has no value and is shown empty.
					if ("NaN".equals(content.toString()))
						content = "";
					}
				} catch (Exception e) {
					content = "";
				}
		return content;
		
	}
	
	private static String alternativeAbbreviation(int pos) {
		return ABBREVIATION_PREFIX + pos;
	}
	
	/**
	 * With editing on and a domain set, the body cell (col, row) is passed to the dialog as
	 * (col-1, row-1); returning null means KTable opens no in-place editor.
	 */
	@Override
	public KTableCellEditor doGetCellEditor(int col, int row) {
		if (this.editable) {
			if ((hlpr.getDomain() != null) && (col != 0) && (row != 0))
					dialog.setXY(col-1,row-1);
		}
		return null;
	}

	/**
	 * Trims the text and looks it up by name in the domain's label set, where the last matching
	 * label wins. Only a matching label is written, mirrored by setValueSymmetrically at (row-1,
	 * col-1), so empty or unknown text leaves the matrix unchanged.
	 */
	@Override
	public void doSetContentAt(int col, int row, Object value) {
		
		String stringValue = ((String) value).trim();
		Label labelSelected = null;
		
		FuzzySet fs = (FuzzySet)hlpr.getDomain();
		List<Label> labels = fs.getLabelSet().getLabels();
		for (int i=0; i<labels.size(); i++)
			if(stringValue.equals(labels.get(i).getName()))
				labelSelected = labels.get(i);
		
		if (stringValue.isEmpty())
			stringValue = "NaN";
		
		if ( labelSelected != null ) 
			hlpr.setValueSymmetrically(row-1, col-1, labelSelected);
		
		parent.redraw();
	}

	/**
	 * One header row plus one per alternative; for example, 4 alternatives give 5 rows.
	 */
	@Override
	public int doGetRowCount() {
		return alternatives.size() + getFixedRowCount();
	}

	@Override
	public int getFixedHeaderRowCount() {
		return 1;
	}

	@Override
	public int doGetColumnCount() {
		return alternatives.size() + getFixedColumnCount();
	}

	@Override
	public int getFixedHeaderColumnCount() {
		return 1;
	}

	/**
	 * Header cells cannot be selected.
	 */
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
	 * When editable, a cell on or below the diagonal (col <= row), or any cell in the header row,
	 * is fixed. So (3,1) is editable, while (1,3), (2,2) and every cell in column 0 are fixed.
	 */
	@Override
	public boolean isFixedCell(int col, int row) {
		if (this.editable) {
			if (col <= row)
				return true;
			else if (row < getFixedRowCount())
				return true;
			else 
				return false;
		} else
			return true;
	}

	/**
	 * Fixed cells count as headers, so KTable treats the locked lower triangle like header cells.
	 */
	@Override
	public boolean isHeaderCell(int col, int row) {
		return isFixedCell(col, row);
	}
	
	/**
	 * Fixed body cells use the in-table pair, header cells use the header pair and editable cells
	 * use the text pair; each then takes its selected variant when selectedElement is true.
	 */
	@Override
	public KTableCellRenderer doGetCellRenderer(int col, int row) {
		boolean selectedElementRenderer = selectedElement(col, row);
		if (isFixedCell(col, row))
				if ( col >= this.getFixedColumnCount() && row >= this.getFixedRowCount() )
					return (selectedElementRenderer)? selectedFixedRenderersInTable : fixedRenderersInTable;
				else
					return (selectedElementRenderer)? selectedFixedRenderer : fixedRenderer;
			else
				return (selectedElementRenderer)? selectedTextRenderer : textRenderer;
	}
	
	/**
	 * True when the cell's column or row, shifted past the header, equals selectionIndex. For
	 * example, index 1 highlights all of column 2 and row 2, including their "x2" headers.
	 */
	private boolean selectedElement(int col, int row) {
		if (this.selectionIndex.intValue() >= 0)
			if ((col-1) != this.selectionIndex.intValue() && (row-1) != this.selectionIndex.intValue())
				return false;
			else
				return true;
		else
			return false;
	}


	/**
	 * No cell spans several rows or columns.
	 */
	@Override
	public Point doBelongsToCell(int col, int row) {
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

	/**
	 * Header tooltips give the full alternative name, and body tooltips read like "x2/x3 - value".
	 */
	@Override
	public String doGetTooltipAt(int col, int row) {
		if (col == 0 && row == 0)
			return "";
		else if (col < getFixedColumnCount())
			return alternatives.get(row - 1);
		else if (row < getFixedRowCount())
			return alternatives.get(col - 1);
		else
			try {
				// A name containing "_SEPARATOR_" is reformatted by the
				// HesitantLinguisticValuation stored at the same matrix position.
				String content = hlpr.getHesitantValuationName(row - 1, col - 1).contains("_SEPARATOR_")? ((HesitantLinguisticValuation)hlpr.getPreferences()[row - 1][col - 1]).changeFormatValuationToString() : hlpr.getHesitantValuationName(row - 1, col - 1);
				if ("NaN".equals(content.toString()))
					content = "";
				return alternativeAbbreviation(row) + '/' + alternativeAbbreviation(col) + " - " + content;
				} catch (Exception e) {
					return "";
				}
			
	}
	
	/**
	 * Visits every body cell through doGetContentAt, starting past the header at index 1, then
	 * redraws the table.
	 */
	public void refreshTable() {
		  for(int column = 1; column < this.getColumnCount(); column++){
		      for(int row = 1; row < this.getRowCount(); row++){
		        this.doGetContentAt(column ,row);
		      }
		  }
		  parent.redraw();
	}

}
