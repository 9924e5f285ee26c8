package brilato.ase.service;

import java.util.Map;

/**
 * The service that holds the program's functions, handed in by the host.
 */
public interface IASEService {

	Map<String, ? extends IFunction> getFunctions();

	interface IFunction {
		String getName();

		String getCategory();
	}
}
