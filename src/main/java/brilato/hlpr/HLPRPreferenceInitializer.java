/*
 * Stores an empty value for each of three function keys in the default scope of node brilato.hlpr,
 * so lookups there find a default only after initializeDefaultPreferences has run.
 */
package brilato.hlpr;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Defaults of node brilato.hlpr: no function chosen.
 */
public class HLPRPreferenceInitializer extends AbstractPreferenceInitializer {

	public static final String NODE = "brilato.hlpr";

	@Override
	public void initializeDefaultPreferences() {
		IEclipsePreferences node = DefaultScope.INSTANCE.getNode(NODE);
		node.put("random.hlpr.function", "");
		node.put("complete.hlpr.function", "");
		node.put("aggregation.hlpr.function", "");
	}
}
