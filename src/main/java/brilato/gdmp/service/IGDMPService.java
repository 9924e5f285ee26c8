package brilato.gdmp.service;

/**
 * The group decision making problem's service, handed in by the host.
 */
public interface IGDMPService {

	/** The current selection, or null. */
	ISelection getSelection();

	interface ISelection {
		/** The id of the selected structure, such as "brilato.hlpr". */
		String getStructure();
	}
}
