/*
 * The start. This plug-in is loaded by an e4 application that is not here: this class does that
 * host's part and no more. It registers e4's @Translation and @Preference suppliers as the OSGi
 * runtime would, runs the plug-in's preference defaults, fills a root context with what the
 * classes inject (the GDMP and ASE services and the styling engine are plain stand-ins for the
 * host's), and opens one shell with the two composites, a button for the command, and listeners
 * that print the composites' events.
 */
package brilato.hlpr.gui.example;

import brilato.ase.service.IASEService;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.gdmp.service.IGDMPService;
import brilato.hlpr.HLPR;
import brilato.hlpr.HLPRPreferenceInitializer;
import brilato.hlpr.gui.command.ModifyHLPRPreferences;
import brilato.hlpr.gui.composite.HLPRComposite;
import brilato.hlpr.gui.composite.HLPRDifferenceComposite;
import brilato.hlpr.valuation.EUnaryRelationType;
import brilato.hlpr.valuation.HesitantLinguisticValuation;
import brilato.structure.gui.composite.StructureComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.internal.preferences.PreferencesService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.di.internal.extensions.PreferencesObjectSupplier;
import org.eclipse.e4.core.internal.di.osgi.ProviderHelper;
import org.eclipse.e4.core.internal.services.DefaultResourceBundleProvider;
import org.eclipse.e4.core.internal.services.MessageFactoryServiceImpl;
import org.eclipse.e4.core.internal.services.TranslationObjectSupplier;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.IMessageFactoryService;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.core.services.translation.ResourceBundleProvider;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * Silences the Eclipse compiler's access-restriction warnings for the internal e4 classes used
 * here.
 */
@SuppressWarnings("restriction")
public class HLPRExample {

	/**
	 * Key under which PlainStylingEngine stores each class name as widget data, readable with
	 * getData(CSS_CLASS).
	 */
	public static final String CSS_CLASS = "cssClassName";

	/**
	 * These fields are public so tests reach the widgets after construction; hlpr is the object
	 * the first composite shows, so edits made through that view appear in it.
	 */
	public final IEclipseContext context;
	public final Shell shell;
	public final HLPR hlpr;
	public final HLPRComposite hlprComposite;
	public final HLPRDifferenceComposite differenceComposite;
	public final Button commandButton;

	/**
	 * Order matters here: the context carries the shell, and each composite builds its widgets
	 * inside the shell while ContextInjectionFactory makes it.
	 */
	public HLPRExample(Display display) {
		shell = new Shell(display);
		shell.setText("brilato.hlpr.gui");
		shell.setLayout(new GridLayout(2, false));
		context = createContext(display, shell);
		hlpr = sampleRelation();

		// make injects the parent and runs @PostConstruct, which creates the domain composite that
		// setElements and printEvents then use.
		hlprComposite = ContextInjectionFactory.make(HLPRComposite.class, context);
		// The names are copied into an ArrayList so the composite gets a modifiable list, not the
		// immutable one List.of returns.
		hlprComposite.setElements(hlpr, new ArrayList<>(List.of("Car", "Bus", "Train", "Bike")));
		printEvents(hlprComposite);

		differenceComposite = ContextInjectionFactory.make(HLPRDifferenceComposite.class, context);
		// The compared relation differs from a fresh sample in two cells: (0, 1) becomes s4, so
		// (1, 0) becomes s0, and (2, 3) is cleared on its own, leaving (3, 2) at s3.
		HLPR finalHLPR = sampleRelation();
		finalHLPR.setValueSymmetrically(0, 1, ((FuzzySet) finalHLPR.getDomain()).getLabelSet().getLabel(4));
		finalHLPR.setValueToPairOfAlternatives(2, 3, null);
		// A third, separate sample is the first argument, so edits in the first composite never
		// reach this comparison.
		differenceComposite.setElements(sampleRelation(), finalHLPR, new ArrayList<>());
		printEvents(differenceComposite);

		commandButton = new Button(shell, SWT.PUSH);
		commandButton.setText("Modify HLPR preferences");
		ModifyHLPRPreferences command = ContextInjectionFactory.make(ModifyHLPRPreferences.class, context);
		// invoke returns the given false when the command has no @CanExecute method; the answer is
		// read only here, so the button state is never refreshed.
		commandButton.setEnabled((Boolean) ContextInjectionFactory.invoke(command, CanExecute.class, context, false));
		commandButton.addListener(SWT.Selection, e -> ContextInjectionFactory.invoke(command, Execute.class, context));
		shell.pack();
	}

	public static void main(String[] args) {
		Display display = new Display();
		HLPRExample example = new HLPRExample(display);
		example.shell.open();
		while (!example.shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/** The root context with the Display, the active shell and the host's services. */
	private static IEclipseContext createContext(Display display, Shell shell) {
		// Both steps come before the first make: @Translation and @Preference fields resolve
		// through the registered suppliers, and preference lookups should find the defaults.
		Suppliers.register();
		new HLPRPreferenceInitializer().initializeDefaultPreferences();
		IEclipseContext context = EclipseContextFactory.create("root");
		context.set(Display.class, display);
		context.set(IServiceConstants.ACTIVE_SHELL, shell);
		// StructureComposite injects its parent as Composite, so every composite made from this
		// context is built in the shell.
		context.set(Composite.class, shell);
		context.set(ILoggerProvider.class, PrintingLogger::new);
		context.set(IStylingEngine.class, new PlainStylingEngine());
		IGDMPService.ISelection selection = () -> "brilato.hlpr";
		// Each call returns the same selection, whose structure id equals
		// HLPRPreferenceInitializer.NODE.
		context.set(IGDMPService.class, () -> selection);
		// Functions are keyed by name with each record as its own value; Collectors.toMap throws
		// IllegalStateException on a repeated name, while categories may repeat.
		Map<String, ASEFunction> functions = Stream.of(new ASEFunction("uniform", "RandomHLPR"),
				new ASEFunction("consistent", "RandomHLPR"), new ASEFunction("additive", "CompleteHLPR"),
				new ASEFunction("multiplicative", "CompleteHLPR"), new ASEFunction("owa", "AggregateHLPR"),
				new ASEFunction("mean", "AggregateHLPR"), new ASEFunction("consensus", "Consensus"))
				.collect(Collectors.toMap(ASEFunction::getName, Function.identity()));
		context.set(IASEService.class, () -> functions);
		return context;
	}

	/** 4 alternatives over s0..s4, with a primary, a unary and a binary term set. */
	public static HLPR sampleRelation() {
		// Five labels give g = 4, so negation maps sk to s(4 - k).
		FuzzySet domain = new FuzzySet("s0", "s1", "s2", "s3", "s4");
		// Every cell starts null, the diagonal included, and (0, 3) and (1, 2) stay null along
		// with their mirrors.
		HLPR sample = new HLPR(4, domain);
		sample.setValueSymmetrically(0, 1, domain.getLabelSet().getLabel(3));
		HesitantLinguisticValuation atLeast = new HesitantLinguisticValuation(domain);
		// AtLeast has ordinal 2, and 2 ^ 1 = 3 is AtMost, so (2, 0) holds at most s2.
		atLeast.setUnaryRelation(EUnaryRelationType.AtLeast, domain.getLabelSet().getLabel(2));
		sample.setValueSymmetrically(0, 2, atLeast);
		HesitantLinguisticValuation between = new HesitantLinguisticValuation(domain);
		// Between s1 and s3 is its own reciprocal: s(4 - 3) to s(4 - 1), so (3, 1) holds the same
		// range.
		between.setBinaryRelation("s1", "s3");
		sample.setValueSymmetrically(1, 3, between);
		sample.setValueSymmetrically(2, 3, domain.getLabelSet().getLabel(1));
		return sample;
	}

	/**
	 * Both listeners go on the domain composite, where each composite's Selection and Modify
	 * events are delivered; the simple class name tells the two composites' output apart.
	 */
	private static void printEvents(StructureComposite composite) {
		String name = composite.getClass().getSimpleName();
		composite.getDomainComposite().addListener(SWT.Selection, e -> System.out.println(
				name + " Selection index=" + e.detail + " text=" + e.text + " relation=" + e.data));
		composite.getDomainComposite().addListener(SWT.Modify,
				e -> System.out.println(name + " Modify relation=" + e.data));
	}

	/** Puts e4's own suppliers where e4 looks them up before it asks OSGi. */
	static class Suppliers extends ProviderHelper {
		/**
		 * Only Translation is checked because both keys are put in the same call; the check and
		 * the lock stop repeated calls, one for each new HLPRExample such as each test makes, from
		 * registering twice.
		 */
		static synchronized void register() {
			if (extendedSuppliers.containsKey(Translation.class.getName())) {
				return;
			}
			// A throwaway context holds the two services so that make can inject them into the
			// TranslationObjectSupplier.
			IEclipseContext services = EclipseContextFactory.create();
			services.set(IMessageFactoryService.class, new MessageFactoryServiceImpl());
			services.set(ResourceBundleProvider.class, new DefaultResourceBundleProvider());
			extendedSuppliers.put(Translation.class.getName(),
					ContextInjectionFactory.make(TranslationObjectSupplier.class, services));
			PreferencesObjectSupplier preferences = new PreferencesObjectSupplier();
			preferences.setPreferencesService(PreferencesService.getDefault());
			extendedSuppliers.put(Preference.class.getName(), preferences);
		}
	}

	/**
	 * The component names match IFunction's methods, so the record's accessors implement the
	 * interface directly.
	 */
	record ASEFunction(String getName, String getCategory) implements IASEService.IFunction {
	}

	static class PrintingLogger extends Logger {
		private final String name;

		PrintingLogger(Class<?> clazz) {
			name = clazz.getSimpleName();
		}

		private void print(String level, Throwable t, String message) {
			// A non-null message is printed instead of the throwable, so the throwable appears
			// only when no message is given.
			System.out.println(level + " " + name + ": " + (message != null ? message : t));
		}

		public boolean isErrorEnabled() { return true; }
		public void error(Throwable t, String message) { print("ERROR", t, message); }
		public boolean isWarnEnabled() { return true; }
		public void warn(Throwable t, String message) { print("WARN", t, message); }
		public boolean isInfoEnabled() { return true; }
		public void info(Throwable t, String message) { print("INFO", t, message); }
		public boolean isTraceEnabled() { return false; }
		public void trace(Throwable t, String message) { }
		public boolean isDebugEnabled() { return false; }
		public void debug(Throwable t) { }
		public void debug(Throwable t, String message) { }
	}

	/** The workbench's styling engine is not here: this one only records the class name. */
	static class PlainStylingEngine implements IStylingEngine {
		public void setClassname(Object widget, String classname) {
			((Widget) widget).setData(CSS_CLASS, classname);
		}
		public void setId(Object widget, String id) { }
		/**
		 * Only the class name is kept; the id is ignored, as in setId.
		 */
		public void setClassnameAndId(Object widget, String classname, String id) { setClassname(widget, classname); }
		public void style(Object widget) { }
		public CSSStyleDeclaration getStyle(Object widget) { return null; }
	}
}
