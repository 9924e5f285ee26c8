package brilato.structure.gui.composite;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the views of a structure. It is made by injection, as an e4 part: the parent Composite
 * comes from the context, the domain composite is made in it and then the subclass fills it.
 */
public abstract class StructureComposite {

	protected StructureDomainComposite domainComposite;
	protected List<String> alternatives;
	@Inject
	private Composite parent;

	@PostConstruct
	private void createDomainComposite() {
		domainComposite = new StructureDomainComposite(parent, SWT.NONE);
		createContents();
	}

	/** The composite whose listeners get the Selection and Modify events of this view. */
	public StructureDomainComposite getDomainComposite() {
		return domainComposite;
	}

	public abstract void createContents();

	public abstract void setSelectionIndexAlternative(int selectionIndex);

	public abstract void setSelectionIndexCriterion(int selectionIndex);

	public abstract void setElements(Object... elements);

	public abstract List<String> getAlternatives();

	public abstract List<String> getCriteria();
}
