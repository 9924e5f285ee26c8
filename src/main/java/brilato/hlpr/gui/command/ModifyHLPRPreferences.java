/*
 * Command handler that opens the HLPR preferences dialog. It is enabled only while the GDMP
 * service's current selection is an HLPR structure. On execution it logs the command ID and builds
 * the dialog through context injection, so the dialog's dependencies come from the active Eclipse
 * context.
 */
package brilato.hlpr.gui.command;

import brilato.gdmp.service.IGDMPService;
import brilato.hlpr.gui.dialog.HLPRPreferencesDialog;
import brilato.hlpr.gui.l10n.Messages;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;

public class ModifyHLPRPreferences {

	@Inject
	private IGDMPService gdmpService;
	public static final String ID = "brilato.hlpr.gui.command.modify_hpr_preferences";
	private Logger logger;
	@Inject
	@Translation
	private Messages messages;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		logger = loggerProvider.getClassLogger(getClass());
	}

	@Execute
	public void execute(IEclipseContext context) {
		logger.info(messages.command_executed, ModifyHLPRPreferences.ID);
		// make() constructs the dialog and fills its injected members from this context.
		HLPRPreferencesDialog dialog = ContextInjectionFactory.make(HLPRPreferencesDialog.class, context);
		dialog.open();
	}

	@CanExecute
	public boolean canExecute() {
		// The command is enabled only when a selection exists and its structure is "brilato.hlpr".
		// getSelection() is called twice, so both calls must return the same selection.
		if ((gdmpService.getSelection() != null) && (gdmpService.getSelection().getStructure().equals("brilato.hlpr"))) {
			return true;
		}
		return false;
	}

}
