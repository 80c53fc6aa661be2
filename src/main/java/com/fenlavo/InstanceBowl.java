package com.fenlavo;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide hand-over point for objects that the framework creates: one object per key.
 */
public class InstanceBowl {
	private static final InstanceBowl instance = new InstanceBowl();

	/**
	 * Guarded by the instance lock; a second put under the same key replaces the first object.
	 */
	private final Map<String, Object> bowl = new HashMap<String, Object>();

	public static InstanceBowl getInstance() {
		return instance;
	}

	public synchronized void put(String key, Object obj) {
		bowl.put(key, obj);
	}

	/**
	 * Takes the object out of the bowl.
	 */
	public synchronized Object pop(String key) {
		// null when nothing was put under the key, or it was already popped or removed.
		return bowl.remove(key);
	}

	/**
	 * Looks at the object and leaves it in the bowl.
	 */
	public synchronized Object find(String key) {
		return bowl.get(key);
	}

	public synchronized void remove(String key) {
		bowl.remove(key);
	}
}
