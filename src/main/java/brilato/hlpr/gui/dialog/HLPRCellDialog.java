/*
 * Provides a dialog for setting one cell of a hesitant linguistic preference relation: the user
 * picks a pair of alternatives in the embedded matrix composite, then describes the preference
 * with a single label, a unary relation plus a label, or a range between two labels. Each change
 * of the radio buttons or combos rebuilds or refreshes the combos and redraws the fuzzy chart with
 * the label index range that getSelection derives. Save turns the combo state into a
 * HesitantLinguisticValuation and writes it to the HLPR symmetrically, and remove clears both
 * directions of the pair. Every control stays disabled until setXY records a cell.
 */
package brilato.hlpr.gui.dialog;

import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.gui.fuzzyset.chart.FuzzyChart;
import brilato.hlpr.HLPR;
import brilato.hlpr.gui.composite.HLPRDialogComposite;
import brilato.hlpr.gui.icons.Icons;
import brilato.hlpr.gui.l10n.Messages;
import brilato.hlpr.valuation.EUnaryRelationType;
import brilato.hlpr.valuation.HesitantLinguisticValuation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Widget fields are created in createDialogArea and several of them are disposed and recreated
 * whenever the relation mode changes, so each read of the combo fields refers to whichever
 * instance was built last.
 */
public class HLPRCellDialog extends TitleAreaDialog {

	private static final String DIALOG_CLASS_SHELL = "DialogClassShell";

	private static final String PLUGIN_ID = "brilato.hlpr.gui";

	/**
	 * Fixed pixel size handed to the fuzzy chart; its holder composite does not grab extra space,
	 * so the chart keeps this size.
	 */
	private static final int CHART_WIDTH = 430;

	private static final int CHART_HEIGHT = 200;

	// COMPOSITES

	private Composite container;

	/**
	 * Injected alternatives, passed with the HLPR to the matrix composite on the left.
	 */
	@Inject
	private List<String> alternatives;

	/**
	 * The preference relation being edited; its domain supplies the label set for every combo, the
	 * chart and each saved valuation.
	 */
	@Inject
	@Named("PROVIDER_HLPR")
	private HLPR hlpr;

	@Inject
	private IStylingEngine engine;

	@Inject
	@Translation
	private Messages messages;

	@Inject
	@Translation
	private Icons icons;

	private HLPRDialogComposite hlprComposite;

	// CONTROLS
	private Button primaryButton;
	private Button compositeButton;
	private Button unaryRelationshipButton;
	private Button binaryRelationshipButton;
	private Button saveButton;
	private Button removeButton;

	private Combo hesitantEvaluationCombo1;
	private Combo hesitantEvaluationCombo2;

	// LABELS
	private Label betweenLabel;
	private Label andLabel;

	// COMPOSITES
	private Composite generalCompositeTwoColumns;
	private Composite compositeLeft;
	private Composite compositeRight;

	private Composite compositeRightUp;
	private Composite cRightUpRight;
	private Composite compositeRightUpRelationsLeft;
	private Composite compositeRightUpRelationsTwoColumns;
	private Composite cRightUpBottomRelationCombos;

	private Composite compositeRightMiddle;
	private Composite compositeRightBottom;

	/**
	 * Draws the domain and highlights the label index range from getSelection after every change.
	 */
	private FuzzyChart chart;

	/**
	 * Cell chosen through setXY, stored as [y, x]; it stays null until then, and save or remove
	 * read index 0 as the first and index 1 as the second alternative.
	 */
	private List<Integer> selectIndexes;

	public HLPRCellDialog(final Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Styles the shell first, then builds the whole widget tree inside the default dialog area,
	 * whose margins are set to zero.
	 */
	@Override
	public Control createDialogArea(@Named(IServiceConstants.ACTIVE_SHELL) final Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(container);

		styleDialog();
		createControls();

		return container;
	}

	private void styleDialog() {
		engine.setClassname(getShell(), DIALOG_CLASS_SHELL);

		getShell().setText(messages.set_preferences);
		setTitleImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.hesitant));

		setTitle(messages.set_preferences);
		setMessage(messages.set_hesitant_preferences, IMessageProvider.NONE);
	}

	/**
	 * Order matters: the chart must exist before modifyChart runs, and the buttons must exist
	 * before enabledButtons and modifySelection read their state.
	 */
	private void createControls() {
		generalCompositeTwoColumns = new Composite(container, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(2, false);
		generalCompositeTwoColumns.setLayout(gridLayout);
		final GridData gridDataParent = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		generalCompositeTwoColumns.setLayoutData(gridDataParent);

		createCompositeLeft();
		createCompositeRight();

		createChart();

		createButtons();
		// Disables save, remove and the mode buttons so nothing acts on a cell before setXY
		// provides one.
		enabledButtons(false);

		// Builds the initial combos for the default state, in which primary and unary are
		// selected.
		modifySelection(primaryButton.getSelection(), compositeButton.getSelection(),
				unaryRelationshipButton.getSelection(), binaryRelationshipButton.getSelection());

		modifyChart();

	}

	private void createCompositeLeft() {
		compositeLeft = createComposite(generalCompositeTwoColumns, 1, SWT.FILL, SWT.FILL);

		// The matrix composite gets a reference back to this dialog along with the relation and
		// the alternatives it shows.
		hlprComposite = new HLPRDialogComposite(compositeLeft, SWT.NO_BACKGROUND);
		hlprComposite.setDialog(this);
		hlprComposite.setElements(hlpr, alternatives);

	}

	/**
	 * Builds a child composite with equal-width columns that grabs free space in both directions;
	 * swtH and swtV only set its alignment inside the parent cell.
	 */
	private Composite createComposite(final Composite parent, final int numColum, final int swtH, final int swtV) {
		final Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(numColum, true));
		c.setLayoutData(new GridData(swtH, swtV, true, true, 1, 1));
		return c;
	}

	/**
	 * Splits the right side into three rows: mode buttons with their combos at the top, the chart
	 * in the middle and the save and remove buttons at the bottom.
	 */
	private void createCompositeRight() {
		compositeRight = createComposite(generalCompositeTwoColumns, 1, SWT.FILL, SWT.FILL);

		compositeRightUp = createComposite(compositeRight, 1, SWT.FILL, SWT.FILL);
		compositeRightMiddle = createComposite(compositeRight, 1, SWT.FILL, SWT.FILL);
		compositeRightBottom = createComposite(compositeRight, 2, SWT.RIGHT, SWT.CENTER);

		compositeRightUpRelationsTwoColumns = createComposite(compositeRightUp, 2, SWT.FILL, SWT.FILL);

		createCompositeRightUpRelationLeft();
		createCompositeRightUpRelationRight();

		// Placeholder for the combo row; each compute method disposes it and creates a fresh one
		// at the end of compositeRightUp.
		cRightUpBottomRelationCombos = createComposite(compositeRightUp, 1, SWT.FILL, SWT.FILL);

	}

	private void createCompositeRightUpRelationLeft() {

		compositeRightUpRelationsLeft = createComposite(compositeRightUpRelationsTwoColumns, 1, SWT.RIGHT, SWT.CENTER);

		// Primary and composite share one parent, so SWT treats them as one radio group, separate
		// from the unary and binary group on the right.
		primaryButton = new Button(compositeRightUpRelationsLeft, SWT.RADIO);
		primaryButton.setText(messages.primary);
		primaryButton.setSelection(true);
		// SWT sends a selection event both to the radio button losing the selection and to the one
		// gaining it, so this rebuild can run twice per click; reading all four states each time
		// makes both runs give the same result.
		primaryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {

				modifySelection(primaryButton.getSelection(), compositeButton.getSelection(),
						unaryRelationshipButton.getSelection(), binaryRelationshipButton.getSelection());

				modifyChart();
			}
		});

		compositeButton = new Button(compositeRightUpRelationsLeft, SWT.RADIO);
		compositeButton.setText(messages.composite);
		compositeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				modifySelection(primaryButton.getSelection(), compositeButton.getSelection(),
						unaryRelationshipButton.getSelection(), binaryRelationshipButton.getSelection());
				modifyChart();
			}
		});

	}

	private void createCompositeRightUpRelationRight() {

		cRightUpRight = createComposite(compositeRightUpRelationsTwoColumns, 1, SWT.LEFT, SWT.CENTER);

		// Unary is preselected but disabled, because the unary and binary choice applies only in
		// composite mode, which enables both buttons.
		unaryRelationshipButton = new Button(cRightUpRight, SWT.RADIO);
		unaryRelationshipButton.setText(messages.unary);
		unaryRelationshipButton.setSelection(true);
		unaryRelationshipButton.setEnabled(false);
		unaryRelationshipButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				modifySelection(primaryButton.getSelection(), compositeButton.getSelection(),
						unaryRelationshipButton.getSelection(), binaryRelationshipButton.getSelection());
				modifyChart();
			}
		});

		binaryRelationshipButton = new Button(cRightUpRight, SWT.RADIO);
		binaryRelationshipButton.setText(messages.binary);
		binaryRelationshipButton.setEnabled(false);
		binaryRelationshipButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				modifySelection(primaryButton.getSelection(), compositeButton.getSelection(),
						unaryRelationshipButton.getSelection(), binaryRelationshipButton.getSelection());
				modifyChart();
			}
		});

	}

	private void createChart() {
		final Composite composite = new Composite(compositeRightMiddle, SWT.BORDER);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

		chart = new FuzzyChart();
		// The chart reads its labels from the same HLPR domain that fills the combos, so combo
		// indexes and chart indexes line up.
		chart.initialize(hlpr.getDomain(), composite, CHART_WIDTH, CHART_HEIGHT, SWT.NONE);
	}

	private void createButtons() {

		saveButton = new Button(compositeRightBottom, SWT.NONE);
		final GridData gdSaveButton = new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1);
		gdSaveButton.widthHint = 75;
		saveButton.setLayoutData(gdSaveButton);
		saveButton.setText(messages.save);
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The stored pair is used as row, then column; setValueSymmetrically receives the
				// valuation built from the current combos, and the matrix is then redrawn.
				hlpr.setValueSymmetrically(selectIndexes.get(0), selectIndexes.get(1), createHesitantValuationData());
				hlprComposite.refreshComposite();
			}
		});

		removeButton = new Button(compositeRightBottom, SWT.NONE);
		final GridData gdRemoveButton = new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1);
		gdRemoveButton.widthHint = 75;
		removeButton.setLayoutData(gdRemoveButton);
		removeButton.setText(messages.remove);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clears both directions of the pair by storing null in each before redrawing the
				// matrix.
				hlpr.setValueToPairOfAlternatives(selectIndexes.get(0), selectIndexes.get(1), null);
				hlpr.setValueToPairOfAlternatives(selectIndexes.get(1), selectIndexes.get(0), null);

				hlprComposite.refreshComposite();
			}
		});

	}

	/**
	 * Disposes the relation widgets from the last mode before building the ones for the new mode;
	 * the null checks cover the first call, when none exist yet.
	 */
	private void modifySelection(final boolean primary, final boolean composite, final boolean unary,
			final boolean binary) {

		if (betweenLabel != null)
			betweenLabel.dispose();

		if (hesitantEvaluationCombo2 != null)
			hesitantEvaluationCombo2.dispose();

		if (andLabel != null)
			andLabel.dispose();

		if (hesitantEvaluationCombo1 != null)
			hesitantEvaluationCombo1.dispose();

		// Primary and composite are in one radio group, so at most one of these branches normally
		// runs.
		if (primary) {
			computePrimaryRelation();
		}
		if (composite) {
			computeCompositeRelation();
		}

	}

	// Just 1 combo with all labels of the domain
	private void computePrimaryRelation() {

		// Unary and binary only refine composite mode, so they are greyed out while a single label
		// is chosen.
		unaryRelationshipButton.setEnabled(false);
		binaryRelationshipButton.setEnabled(false);

		// Disposing the old row also disposes any combos and labels still inside it.
		if (cRightUpBottomRelationCombos != null)
			cRightUpBottomRelationCombos.dispose();
		cRightUpBottomRelationCombos = new Composite(compositeRightUp, SWT.NONE);
		cRightUpBottomRelationCombos.setLayout(new GridLayout(1, true));
		cRightUpBottomRelationCombos.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		hesitantEvaluationCombo1 = new Combo(cRightUpBottomRelationCombos, SWT.CENTER);
		hesitantEvaluationCombo1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The combo lists every label of the domain in order, so its selection index equals the
		// label index that getSelection returns.
		final String[] domainLabels = new String[((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().size()];
		for (int i = 0; i < domainLabels.length; i++) {
			domainLabels[i] = ((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().get(i).toString();
		}
		hesitantEvaluationCombo1.setItems(domainLabels);
		hesitantEvaluationCombo1.select(0);

		hesitantEvaluationCombo1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				modifyChart();
			}
		});

		// Both parents are laid out again so the new row and the changed button states are shown.
		compositeRightUp.layout();
		cRightUpRight.layout();

	}

	/**
	 * Pushes the range from getSelection to the chart; it reads the current combos, so call it
	 * only after they are rebuilt.
	 */
	private void modifyChart() {
		chart.setSelection(getSelection());
	}

	/**
	 * Enabling the unary and binary buttons here and disabling them in computePrimaryRelation
	 * keeps them usable only in composite mode.
	 */
	private void computeCompositeRelation() {
		unaryRelationshipButton.setEnabled(true);
		binaryRelationshipButton.setEnabled(true);

		if (unaryRelationshipButton.getSelection()) {
			computeUnaryRelation();
		}

		if (binaryRelationshipButton.getSelection()) {

			computeBinaryRelation();
		}
		compositeRightUp.layout();
		cRightUpBottomRelationCombos.layout();
	}

	// One combo with the unary relationship types and one other combo with the
	// domain labels
	private void computeUnaryRelation() {

		// Replaces the combo row with a two-column row: relation type on the left, label on the
		// right.
		if (cRightUpBottomRelationCombos != null)
			cRightUpBottomRelationCombos.dispose();

		cRightUpBottomRelationCombos = new Composite(compositeRightUp, SWT.NONE);
		cRightUpBottomRelationCombos.setLayout(new GridLayout(2, true));
		cRightUpBottomRelationCombos.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));

		// Lists every unary relation type by its toString text; getSelection and
		// createHesitantValuationData later match the combo text against the same strings.
		hesitantEvaluationCombo2 = new Combo(cRightUpBottomRelationCombos, SWT.NONE);
		hesitantEvaluationCombo2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		final String[] unaryTypes = new String[EUnaryRelationType.values().length];
		for (int i = 0; i < EUnaryRelationType.values().length; i++) {
			unaryTypes[i] = EUnaryRelationType.values()[i].toString();
		}
		hesitantEvaluationCombo2.setItems(unaryTypes);
		hesitantEvaluationCombo2.select(0);

		hesitantEvaluationCombo2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final String value = hesitantEvaluationCombo2.getText();

				// Lower-than leaves out the first label, so the range [0, index - 1] is never
				// empty; with five labels, picking index 1 gives [0, 0].
				if (EUnaryRelationType.LowerThan.toString().equals(value)) {
					final String[] domainLabels = new String[((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels()
							.size() - 1];
					for (int i = 1; i <= domainLabels.length; i++) {
						domainLabels[i - 1] = ((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().get(i).toString();
					}
					hesitantEvaluationCombo1.setItems(domainLabels);
					hesitantEvaluationCombo1.select(0);
				} else if (EUnaryRelationType.GreaterThan.toString().equals(value)) {
					final String[] domainLabels = new String[((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels()
							.size() - 1];
					for (int i = 0; i < domainLabels.length; i++) {
						domainLabels[i] = ((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().get(i).toString();
					}
					hesitantEvaluationCombo1.setItems(domainLabels);
					hesitantEvaluationCombo1.select(0);
				} else {
					final String[] domainLabels = new String[((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels()
							.size()];
					for (int i = 0; i < domainLabels.length; i++) {
						domainLabels[i] = ((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().get(i).toString();
					}
					hesitantEvaluationCombo1.setItems(domainLabels);
					hesitantEvaluationCombo1.select(0);
				}
				modifyChart();

			}
		});

		hesitantEvaluationCombo1 = new Combo(cRightUpBottomRelationCombos, SWT.CENTER);
		hesitantEvaluationCombo1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The first list skips label 0, the same list the type listener builds for lower-than.
		final String[] domainLabels = new String[((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().size() - 1];
		for (int i = 1; i <= domainLabels.length; i++) {
			domainLabels[i - 1] = ((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().get(i).toString();
		}
		hesitantEvaluationCombo1.setItems(domainLabels);
		hesitantEvaluationCombo1.select(0);
		hesitantEvaluationCombo1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				modifyChart();

			}
		});

	}

	// Two combos with the domain labels bounding the range
	private void computeBinaryRelation() {

		// Replaces the combo row with four cells: "between", lower combo, "and", upper combo.
		if (cRightUpBottomRelationCombos != null)
			cRightUpBottomRelationCombos.dispose();

		cRightUpBottomRelationCombos = new Composite(compositeRightUp, SWT.NONE);
		cRightUpBottomRelationCombos.setLayout(new GridLayout(4, false));
		cRightUpBottomRelationCombos.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));

		betweenLabel = new Label(cRightUpBottomRelationCombos, SWT.NONE);
		betweenLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		betweenLabel.setText(messages.between);

		hesitantEvaluationCombo2 = new Combo(cRightUpBottomRelationCombos, SWT.NONE);
		hesitantEvaluationCombo2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// The lower bound lists labels 0 to n-2 and always starts at label 0, so its selection
		// index equals the label index.
		final String[] domainLabels = new String[((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().size() - 1];
		for (int i = 0; i < domainLabels.length; i++) {
			domainLabels[i] = ((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().get(i).toString();
		}
		hesitantEvaluationCombo2.setItems(domainLabels);
		hesitantEvaluationCombo2.select(0);

		hesitantEvaluationCombo2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The upper bound only offers labels above the lower bound

				final String selected = hesitantEvaluationCombo1.getText();

				// Rebuilds the upper list with only the labels above the chosen lower bound; with
				// five labels and lower index 1, the list is labels 2, 3 and 4, three entries.
				final String[] domainLabels = new String[((FuzzySet) hlpr.getDomain()).getLabelSet().getCardinality()
						- (hesitantEvaluationCombo2.getSelectionIndex() + 1)];

				for (int i = hesitantEvaluationCombo2.getSelectionIndex() + 1; i < ((FuzzySet) hlpr
						.getDomain()).getLabelSet().getCardinality(); i++)
					domainLabels[i - hesitantEvaluationCombo2.getSelectionIndex() - 1] = ((FuzzySet) hlpr
							.getDomain()).getLabelSet().getLabel(i).getName();

				hesitantEvaluationCombo1.setItems(domainLabels);

				// Keeps the previous upper label when it is still offered, and otherwise falls
				// back to the first entry.
				int select = 0;
				for (int i = 0; i < domainLabels.length; i++) {
					if (selected.equals(domainLabels[i])) {
						select = i;
					}
				}
				hesitantEvaluationCombo1.select(select);

				modifyChart();
			}
		});

		andLabel = new Label(cRightUpBottomRelationCombos, SWT.NONE);
		andLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		andLabel.setText(messages.and);

		// The upper combo is created after the lower combo's listener, which reads the field only
		// when an event fires, by then pointing to this combo.
		hesitantEvaluationCombo1 = new Combo(cRightUpBottomRelationCombos, SWT.CENTER);
		hesitantEvaluationCombo1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The upper bound starts with labels 1 to n-1, so the first range shown is labels 0 to 1.
		final String[] domainLabels2 = new String[((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().size() - 1];
		for (int i = 1; i <= domainLabels2.length; i++) {
			domainLabels2[i - 1] = ((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().get(i).toString();
		}
		hesitantEvaluationCombo1.setItems(domainLabels2);
		hesitantEvaluationCombo1.select(0);
		hesitantEvaluationCombo1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {

				final String selected = hesitantEvaluationCombo2.getText();
				// The lower list shrinks to the labels below the chosen upper bound; an upper
				// label at index 3 leaves lower labels 0, 1 and 2.
				final String[] domainLabels = new String[searchLabel(hesitantEvaluationCombo1.getText())];
				for (int i = 0; i < domainLabels.length; i++) {
					domainLabels[i] = ((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().get(i).toString();
				}
				hesitantEvaluationCombo2.setItems(domainLabels);

				// As in the lower listener, the previous lower label is kept when still listed.
				int select = 0;
				for (int i = 0; i < domainLabels.length; i++) {
					if (selected.equals(domainLabels[i])) {
						select = i;
					}
				}
				hesitantEvaluationCombo2.select(select);

				modifyChart();
			}
		});

	}

	/**
	 * Combos are checked for null and disposal because mode switches can leave a field pointing to
	 * a disposed widget.
	 */
	private void enabledButtons(final boolean b) {

		if (hesitantEvaluationCombo1 != null && !hesitantEvaluationCombo1.isDisposed())
			hesitantEvaluationCombo1.setEnabled(b);

		if (hesitantEvaluationCombo2 != null && !hesitantEvaluationCombo2.isDisposed())
			hesitantEvaluationCombo2.setEnabled(b);

		saveButton.setEnabled(b);
		removeButton.setEnabled(b);
		primaryButton.setEnabled(b);
		compositeButton.setEnabled(b);

	}

	/**
	 * Records the chosen cell with y first, then x, reusing the list after the first call, and
	 * enables every control.
	 */
	public void setXY(final int x, final int y) {
		if (selectIndexes != null) {
			selectIndexes.clear();
		} else
			selectIndexes = new ArrayList<Integer>();

		selectIndexes.add(y);
		selectIndexes.add(x);

		enabledButtons(true);
	}

	/**
	 * Turns the combo state into label indexes for the chart: a single index in primary mode,
	 * otherwise a [lower, upper] pair, or an empty list when no branch matches.
	 */
	public List<Integer> getSelection() {
		final List<Integer> aux = new LinkedList<Integer>();

		if (primaryButton.getSelection()) {
			aux.add(hesitantEvaluationCombo1.getSelectionIndex());
			return aux;
		} else if (compositeButton.getSelection()) {
			if (unaryRelationshipButton.getSelection()) {
				final String value = hesitantEvaluationCombo2.getText();

				// With five labels (indexes 0 to 4) and the label at index 3 chosen, lower-than
				// yields [0, 2].
				if (EUnaryRelationType.LowerThan.toString().equals(value)) {
					aux.clear();
					aux.add(0);
					aux.add(searchLabel(hesitantEvaluationCombo1.getText()) - 1);
					return aux;
				} else if (EUnaryRelationType.GreaterThan.toString().equals(value)) {
					aux.clear();
					aux.add(searchLabel(hesitantEvaluationCombo1.getText()) + 1);
					aux.add(((FuzzySet) hlpr.getDomain()).getLabelSet().getCardinality() - 1);
					return aux;
				} else if (EUnaryRelationType.AtLeast.toString().equals(value)) {
					aux.clear();
					aux.add(searchLabel(hesitantEvaluationCombo1.getText()));
					aux.add(((FuzzySet) hlpr.getDomain()).getLabelSet().getCardinality() - 1);
					return aux;
				} else if (EUnaryRelationType.AtMost.toString().equals(value)) {
					aux.clear();
					aux.add(0);
					aux.add(searchLabel(hesitantEvaluationCombo1.getText()));
					return aux;
				}

			}
			// Binary mode maps both combo texts back to label indexes, giving [lower, upper].
			if (binaryRelationshipButton.getSelection()) {
				aux.clear();
				aux.add(searchLabel(hesitantEvaluationCombo2.getText()));
				aux.add(searchLabel(hesitantEvaluationCombo1.getText()));
				return aux;
			}
		}

		// Reached when neither mode matches, or in unary mode when the type text equals none of
		// the four handled types.
		return aux;
	}

	/**
	 * Linear scan comparing each label's toString with the given text; returns the first matching
	 * index, or -1 when no label matches.
	 */
	private int searchLabel(final String label) {
		for (int i = 0; i < ((FuzzySet) hlpr.getDomain()).getLabelSet().getCardinality(); i++) {
			if (label.equals(((FuzzySet) hlpr.getDomain()).getLabelSet().getLabels().get(i).toString())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds the valuation to save from the same combo state getSelection reads, against the HLPR
	 * domain.
	 */
	private HesitantLinguisticValuation createHesitantValuationData() {
		final HesitantLinguisticValuation value = new HesitantLinguisticValuation((FuzzySet) hlpr.getDomain());

		if (primaryButton.getSelection()) {
			// Primary mode stores the label by its displayed text.
			value.setLabel(hesitantEvaluationCombo1.getText());
		} else if (compositeButton.getSelection()) {
			if (unaryRelationshipButton.getSelection()) {

				// Maps the combo text back to the enum and the label text back to a Label object
				// by name; in both loops a later match replaces an earlier one, and either stays
				// null when nothing matches.
				EUnaryRelationType unaryRelation = null;
				for (int i = 0; i < EUnaryRelationType.values().length; i++) {
					if (hesitantEvaluationCombo2.getText().equals(EUnaryRelationType.values()[i].toString()))
						unaryRelation = EUnaryRelationType.values()[i];
				}
				brilato.domain.fuzzyset.labelset.Label term = null;
				for (int i = 0; i < ((FuzzySet) hlpr.getDomain()).getLabelSet().getCardinality(); i++) {
					if (hesitantEvaluationCombo1.getText()
							.equals(((FuzzySet) hlpr.getDomain()).getLabelSet().getLabel(i).getName()))
						term = ((FuzzySet) hlpr.getDomain()).getLabelSet().getLabel(i);
				}
				value.setUnaryRelation(unaryRelation, term);

				return value;
			} else if (binaryRelationshipButton.getSelection()) {
				// Binary mode passes the lower and upper texts as they are, lower bound first.
				value.setBinaryRelation(hesitantEvaluationCombo2.getText(), hesitantEvaluationCombo1.getText());
			}

		}
		return value;
	}

}
