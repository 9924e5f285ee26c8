/*
 * Stand-in for WindowBuilder's SWTResourceManager (org.eclipse.wb.swt), which no registry serves:
 * fonts, cached in JFace's font registry.
 */
package org.eclipse.wb.swt;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class SWTResourceManager {

	public static Font getFont(String name, int size, int style) {
		String key = name + "|" + size + "|" + style;
		FontRegistry registry = JFaceResources.getFontRegistry();
		if (!registry.hasValueFor(key)) {
			registry.put(key, new FontData[] { new FontData(name, size, style) });
		}
		return registry.get(key);
	}
}
