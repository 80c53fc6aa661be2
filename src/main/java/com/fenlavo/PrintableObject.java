package com.fenlavo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * toString lists the object's own fields, for the log; like serialization, it leaves transient ones out
 * (a transient listener may be the list that holds this object, which would print it again without end).
 */
public class PrintableObject {
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(getClass().getSimpleName()).append(" [");
		// getDeclaredFields covers only this class, not its superclasses, and in no fixed order.
		for (Field field : getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) continue;
			try {
				field.setAccessible(true);
				text.append(field.getName()).append('=').append(field.get(this)).append(", ");
			} catch (Exception e) {
			}
		}
		return text.append(']').toString();
	}
}
