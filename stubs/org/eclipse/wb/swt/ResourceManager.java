/*
 * Stand-in for WindowBuilder's ResourceManager (org.eclipse.wb.swt), which no registry serves:
 * colours and images, each cached in JFace's registries.
 */
package org.eclipse.wb.swt;

import java.net.URL;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class ResourceManager {

	public static Color getColor(int r, int g, int b) {
		String key = r + "," + g + "," + b;
		ColorRegistry registry = JFaceResources.getColorRegistry();
		if (!registry.hasValueFor(key)) {
			registry.put(key, new RGB(r, g, b));
		}
		return registry.get(key);
	}

	/**
	 * Outside OSGi the plug-in's files are on the classpath, so path is read from there; null
	 * where it is absent.
	 */
	public static Image getPluginImage(String pluginId, String path) {
		String key = pluginId + ":" + path;
		ImageRegistry registry = JFaceResources.getImageRegistry();
		if (registry.getDescriptor(key) == null) {
			URL url = ResourceManager.class.getClassLoader().getResource(path);
			if (url == null) {
				return null;
			}
			registry.put(key, ImageDescriptor.createFromURL(url));
		}
		return registry.get(key);
	}
}
