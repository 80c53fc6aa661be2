package com.fenlavo;

import android.content.res.Resources;
import android.view.View;

/**
 * Looks resources up by type and name, so the core does not depend on the skin's R class.
 */
public class ResourceFinder {
	private static final ResourceFinder instance = new ResourceFinder();

	private Resources resources;
	private String packageName;

	public static ResourceFinder getInstance() {
		return instance;
	}

	/**
	 * Must run first; until then findResourceId returns 0 and findView returns null.
	 */
	public void initialize(Resources res, String packageName) {
		this.resources = res;
		this.packageName = packageName;
	}

	/**
	 * 0 when the resource does not exist.
	 */
	public int findResourceId(String type, String name) {
		if (resources == null) return 0;
		// getIdentifier returns 0 when packageName has no resource of that type and name.
		return resources.getIdentifier(name, type, packageName);
	}

	/**
	 * null when the id does not exist or the view is not under root.
	 */
	public View findView(View root, String idName) {
		int id = findResourceId("id", idName);
		return (id == 0 || root == null) ? null : root.findViewById(id);
	}
}
