/*
 * Lets the user pick a random, a complete and an aggregation function from the ASE service and
 * saves them to the preference node. The injected preference setters fill currentValues first.
 * createDialogArea then lists each category's function names, hooks the selection listeners and
 * preselects the stored values. Each selection goes into changes, and analizeChanges drops any
 * entry equal to its current value, so the Apply button is enabled only while a real difference is
 * pending. OK writes and closes, Apply writes and stays open, Restore clears the node, and Cancel
 * closes without writing.
 */
package brilato.hlpr.gui.dialog;

import brilato.ase.service.IASEService;
import brilato.hlpr.gui.icons.Icons;
import brilato.hlpr.gui.l10n.Messages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Chooses the random, complete and aggregation functions from those the ASE service reports, and
 * stores them under node "brilato.hlpr". currentValues holds the injected preference values, and
 * changes holds only pending edits that differ from them.
 */
public class HLPRPreferencesDialog extends TitleAreaDialog {

	/**
	 * Plugin whose bundle supplies the title image.
	 */
	private static final String PLUGIN_ID = "brilato.hlpr.gui";
	/**
	 * CSS class given to the shell through the styling engine.
	 */
	private static final String DIALOG_CLASS_SHELL = "DialogClassShell";
	/**
	 * OK and CANCEL use JFace's standard ids, and all four ids must stay distinct because
	 * buttonPressed dispatches on them.
	 */
	private static final int BUTTON_OK = IDialogConstants.OK_ID;
	private static final int BUTTON_CANCEL = IDialogConstants.CANCEL_ID;
	private static final int BUTTON_RESTORE = 7;
	/**
	 * configureButtons finds the Apply button by this id.
	 */
	private static final int BUTTON_APPLY = 10;

	/**
	 * Category names matched against each ASE function's category; they are also the keys of
	 * functionsByName.
	 */
	private static final String RANDOM_HPR_MODULE = "RandomHLPR";
	private static final String COMPLETE_HPR_MODULE = "CompleteHLPR";
	private static final String AGGREGATE_HPR_MODULE = "AggregateHLPR";

	/**
	 * Minimum list height in pixels, so each list shows several entries even in a small dialog.
	 */
	private static final int HLPR_RANDOM_FUNCTION_LIST_MIN_Y = 100;
	private static final int HLPR_COMPLETE_FUNCTION_LIST_MIN_Y = 100;
	private static final int HLPR_AGGREGATE_FUNCTION_LIST_MIN_Y = 100;
	
	private Composite container;
	private ListViewer randomHLPRFunctionListViewer;
	private ListViewer completeHLPRFunctionListViewer;
	private ListViewer aggregateHLPRFunctionListViewer;
	
	private Map<String, Object> changes;
	private Map<String, Object> currentValues;
	/**
	 * Category name to its sorted function names, rebuilt each time the dialog area is created.
	 */
	private Map<String, List<String>> functionsByName;
	
	@Inject
	private IASEService aseService;
	@Inject @Translation 
	private Messages messages;
	@Inject @Translation 
	private Icons icons;
	@Inject
	private IStylingEngine engine;
	@Inject	@Preference(nodePath = "brilato.hlpr")
	private IEclipsePreferences hprPreferences;
	
	private Logger logger;
	
	/**
	 * The logger records preference flush and clear failures.
	 */
	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		logger = loggerProvider.getClassLogger(getClass());
	}
	
	/**
	 * Stores the value under the same key the listeners and performChange use; an unset preference
	 * stores null, and setSelection then selects nothing.
	 */
	@Inject
	private void setDefaultRandomHPRFunction(@Preference(nodePath = "brilato.hlpr", value = "random.hlpr.function") String randomHPRFunction) {
		getCurrentValues().put("random.hlpr.function", randomHPRFunction);
	}
	
	@Inject
	private void setDefaultCompleteHPRFunction(@Preference(nodePath = "brilato.hlpr", value = "complete.hlpr.function") String completeHPRFunction) {
		getCurrentValues().put("complete.hlpr.function", completeHPRFunction);
	}
	
	@Inject
	private void setDefaultAggregateHPRFunction(@Preference(nodePath = "brilato.hlpr", value = "aggregation.hlpr.function") String aggregateHPRFunction) {
		getCurrentValues().put("aggregation.hlpr.function", aggregateHPRFunction);
	}
	
	/**
	 * Created on first use, so the injected setters, listeners and dialog code all share one map.
	 */
	private Map<String, Object> getCurrentValues() {
		if (currentValues == null)
			currentValues = new HashMap<>();
		return currentValues;
	}
	
	private Map<String, Object> getChanges() {
		if (changes == null) {
			changes = new HashMap<>();
		}
		return changes;
	}
	
	/**
	 * The active shell becomes the dialog's parent.
	 */
	@Inject
	public HLPRPreferencesDialog(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		super(shell);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The build order matters: functionsByName must exist before the groups set their inputs,
		// and listeners are hooked before setSelection. The initial selection therefore passes
		// through the listeners, and a stored value such as "A" goes into changes and is removed
		// again at once because it equals the current value.
		container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.swtDefaults().applyTo(container);
		
		styleDialog();
		generateFunctionsByName();
		createRandomHPRFunctionGroup();
		createCompleteHPRFunctionGroup();
		createAggregateHPRFunctionGroup();
		hookListeners();
		setSelection();
		
		return container;
	}

	private void generateFunctionsByName() {
		functionsByName = new HashMap<>();
		functionsByName.put(RANDOM_HPR_MODULE, generateCategoryFunctionList(RANDOM_HPR_MODULE));
		functionsByName.put(COMPLETE_HPR_MODULE, generateCategoryFunctionList(COMPLETE_HPR_MODULE));
		functionsByName.put(AGGREGATE_HPR_MODULE, generateCategoryFunctionList(AGGREGATE_HPR_MODULE));
	}
	
	private List<String> generateCategoryFunctionList(String category) {
		// Keeps functions whose category matches exactly and sorts their names in ascending order;
		// a category with no functions gives an empty list.
		return aseService.getFunctions().values().stream().filter(f -> f.getCategory().equals(category)).map(f -> f.getName()).sorted((f1, f2) -> f1.compareTo(f2)).collect(Collectors.toList());
	}

	private void styleDialog() {
		engine.setClassname(getShell(), DIALOG_CLASS_SHELL);
		getShell().setText(messages.configure_hlpr);
		setTitleImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.modify_preferences));
		setTitle(messages.configure_hlpr);
		setMessage(messages.configure_hlpr_description, IMessageProvider.NONE);
	}
	
	/**
	 * The three group builders share one layout: a full-width group holding a list that fills it
	 * and takes extra space.
	 */
	private void createRandomHPRFunctionGroup() {
		Group randomHPRFunctionGroup = new Group(container, SWT.NONE);
		randomHPRFunctionGroup.setText(messages.random_hlpr_function);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.CENTER).grab(true, false).applyTo(randomHPRFunctionGroup);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(randomHPRFunctionGroup);
		randomHLPRFunctionListViewer = new ListViewer(randomHPRFunctionGroup);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).minSize(0, HLPR_RANDOM_FUNCTION_LIST_MIN_Y)
				.grab(true, true).applyTo(randomHLPRFunctionListViewer.getList());
		randomHLPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());
		
		randomHLPRFunctionListViewer.setInput(functionsByName.get(RANDOM_HPR_MODULE));
	}
	
	private void createCompleteHPRFunctionGroup() {
		Group completeHPRFunctionGroup = new Group(container, SWT.NONE);
		completeHPRFunctionGroup.setText(messages.complete_hlpr_function);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.CENTER).grab(true, false).applyTo(completeHPRFunctionGroup);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(completeHPRFunctionGroup);
		completeHLPRFunctionListViewer = new ListViewer(completeHPRFunctionGroup);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).minSize(0, HLPR_COMPLETE_FUNCTION_LIST_MIN_Y)
				.grab(true, true).applyTo(completeHLPRFunctionListViewer.getList());
		completeHLPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());
		
		completeHLPRFunctionListViewer.setInput(functionsByName.get(COMPLETE_HPR_MODULE));
	}
	
	private void createAggregateHPRFunctionGroup() {
		Group aggregateHPRFunctionGroup = new Group(container, SWT.NONE);
		aggregateHPRFunctionGroup.setText(messages.aggregate_hlpr_function);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.CENTER).grab(true, false).applyTo(aggregateHPRFunctionGroup);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(aggregateHPRFunctionGroup);
		aggregateHLPRFunctionListViewer = new ListViewer(aggregateHPRFunctionGroup);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).minSize(0, HLPR_AGGREGATE_FUNCTION_LIST_MIN_Y)
				.grab(true, true).applyTo(aggregateHLPRFunctionListViewer.getList());
		aggregateHLPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());
		
		aggregateHLPRFunctionListViewer.setInput(functionsByName.get(AGGREGATE_HPR_MODULE));
	}

	private void hookListeners() {
		hookRandomHPRFunctionSelectionListener();
		hookCompleteHPRFunctionSelectionListener();
		hookAggregateHPRFunctionSelectionListener();
	}

	private void hookRandomHPRFunctionSelectionListener() {
		// An empty selection is recorded as "", which differs from any stored name, so clearing a
		// list counts as a change.
		randomHLPRFunctionListViewer.addSelectionChangedListener(event -> {
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			String newRandomHPRFunction = !selection.isEmpty() ? (String) selection.getFirstElement() : "";
			getChanges().put("random.hlpr.function", newRandomHPRFunction);
			analizeChanges();
			configureButtons();
		});
	}

	/**
	 * Drops pending entries whose value equals the current one. For example, with current "A",
	 * selecting "B" leaves {random: B}, and selecting "A" again removes it. Keys are collected
	 * before removal so the map is not changed while its stream runs.
	 */
	private void analizeChanges() {
		Stream<Entry<String, Object>> stream = getChanges().entrySet().stream();
		stream = stream.filter(map -> getCurrentValues().containsKey(map.getKey()));
		stream = stream.filter(map -> areEquals(map.getValue(), getCurrentValues().get(map.getKey())));
		List<String> toRemove = stream.map(map -> map.getKey()).collect(Collectors.toList());
		toRemove.forEach(getChanges()::remove);
	}

	/**
	 * Two nulls are equal, and a single null equals nothing.
	 */
	private boolean areEquals(Object current, Object change) {
		if (current == null && change == null) {
			return true;
		}
		if (current != null && change != null) {
			return current.equals(change);
		}
		return false;
	}
	
	/**
	 * During createDialogArea the button bar does not exist yet, so getButton returns null and
	 * nothing is changed.
	 */
	private void configureButtons() {
		Button button = getButton(BUTTON_APPLY);
		if (button != null) {
			button.setEnabled(thereAreChanges());
		}
	}
	
	private boolean thereAreChanges() {
		return !getChanges().isEmpty();
	}

	private void hookCompleteHPRFunctionSelectionListener() {
		completeHLPRFunctionListViewer.addSelectionChangedListener(event -> {
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			String newCompleteHPRFunction = !selection.isEmpty() ? (String) selection.getFirstElement() : "";
			getChanges().put("complete.hlpr.function", newCompleteHPRFunction);
			analizeChanges();
			configureButtons();
		});
	}
	
	private void hookAggregateHPRFunctionSelectionListener() {
		aggregateHLPRFunctionListViewer.addSelectionChangedListener(event -> {
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			String newAggregateHPRFunction = !selection.isEmpty() ? (String) selection.getFirstElement() : "";
			getChanges().put("aggregation.hlpr.function", newAggregateHPRFunction);
			analizeChanges();
			configureButtons();
		});
	}
	
	/**
	 * A value not in a list, or no value, leaves that list with no selection.
	 */
	private void setSelection() {
		// Stream.ofNullable turns a null value into an empty selection rather than a selection
		// containing null.
		randomHLPRFunctionListViewer.setSelection(new StructuredSelection(Stream.ofNullable(getCurrentValues().get("random.hlpr.function")).toArray()));
		completeHLPRFunctionListViewer.setSelection(new StructuredSelection(Stream.ofNullable(getCurrentValues().get("complete.hlpr.function")).toArray()));
		aggregateHLPRFunctionListViewer.setSelection(new StructuredSelection(Stream.ofNullable(getCurrentValues().get("aggregation.hlpr.function")).toArray()));
	}
	
	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// configureButtons runs once the Apply button exists, so Apply starts disabled when
		// nothing is pending.
		createButton(parent, BUTTON_OK, messages.button_ok, true);
		createButton(parent, BUTTON_CANCEL, messages.button_cancel, false);
		createButton(parent, BUTTON_RESTORE, messages.button_restore, false);
		createButton(parent, BUTTON_APPLY, messages.button_apply, false);
		configureButtons();
	}
	

	/**
	 * Ids other than the four are ignored.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (BUTTON_OK == buttonId) {
			okPressed();
		} else if (BUTTON_CANCEL == buttonId) {
			cancelPressed();
		} else if (BUTTON_RESTORE == buttonId) {
			restorePressed();
		} else if (BUTTON_APPLY == buttonId) {
			applyPressed();
		}
	}

	/**
	 * Writes the pending changes before closing with OK.
	 */
	@Override
	protected void okPressed() {
		applyChanges();
		setReturnCode(OK);
		close();
	}

	/**
	 * Writes each pending entry, then clears the map and disables Apply.
	 */
	private void applyChanges() {
		getChanges().forEach(this::performChange);
		getChanges().clear();
		configureButtons();
	}

	/**
	 * Only the three function keys are written, and each is stored as a string.
	 */
	private void performChange(String key, Object change) {
		if ("random.hlpr.function".equals(key) || "complete.hlpr.function".equals(key)	|| "aggregation.hlpr.function".equals(key)) {
			changeStringPreference(key, (String) change);
		}
	}

	/**
	 * A failed flush is logged and not rethrown, and the put has already reached the in-memory
	 * node.
	 */
	private void changeStringPreference(String key, String value) {
		hprPreferences.put(key, value);
		try {
			hprPreferences.flush();
		} catch (BackingStoreException e) {
			logger.error(MessageFormat.format(messages.preferences_x_flush_fail, "brilato.hlpr"));
		}
	}
	
	/**
	 * Closes with CANCEL without writing the pending changes.
	 */
	@Override
	protected void cancelPressed() {
		setReturnCode(CANCEL);
		close();
	}

	private void restorePressed() {
		restoreDefaults();
	}

	/**
	 * Removes every key in the node and flushes, logging any failure, then reselects the lists
	 * from currentValues.
	 */
	private void restoreDefaults() {
		try {
			hprPreferences.clear();
			hprPreferences.flush();
		} catch (BackingStoreException e) {
			logger.error(MessageFormat.format(messages.preferences_x_clear_fail, "brilato.hlpr"));
		}
		setSelection();
	}

	/**
	 * Writes the pending changes but keeps the dialog open.
	 */
	private void applyPressed() {
		applyChanges();
	}
}
