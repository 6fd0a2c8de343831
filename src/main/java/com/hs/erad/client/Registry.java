package com.hs.erad.client;

import com.hs.erad.model.ModelObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the model objects the builders made, by class and ID, so the builders of later tables
 * find them; and records the problems met on the way, which are printed and kept but never stop
 * the program.
 */
public class Registry {
	private static final Registry INSTANCE = new Registry();
	/**
	 * A synchronized list, so adding needs no lock; copying it does (see getExceptions).
	 */
	private static final List<String> EXCEPTIONS = Collections.synchronizedList(new ArrayList<String>());

	private final Map<Class<?>, Map<Object, ModelObject>> m_objects = new HashMap<Class<?>, Map<Object, ModelObject>>();

	public static Registry getInstance() {
		return INSTANCE;
	}

	/**
	 * Keyed by the object's own class, so a Modality is found under Modality.class. A later
	 * object with the same ID replaces the earlier one.
	 */
	public synchronized void register(ModelObject object) {
		// Keyed by getClass, not by a declared type: a subclass's objects are not found under
		// their superclass.
		Map<Object, ModelObject> objects = m_objects.get(object.getClass());
		if (objects == null) {
			objects = new HashMap<Object, ModelObject>();
			m_objects.put(object.getClass(), objects);
		}
		objects.put(object.getID(), object);
	}

	/**
	 * Null when nothing of that class has that ID.
	 */
	public synchronized ModelObject get(Class<?> klass, String id) {
		Map<Object, ModelObject> objects = m_objects.get(klass);
		return objects == null ? null : objects.get(id);
	}

	/**
	 * A copy, keyed by ID; empty when nothing of that class was registered.
	 */
	public synchronized Map<Object, ModelObject> getAll(Class<?> klass) {
		Map<Object, ModelObject> objects = m_objects.get(klass);
		// Callers can iterate the copy without holding the lock.
		return objects == null ? new HashMap<Object, ModelObject>() : new HashMap<Object, ModelObject>(objects);
	}

	public static void registerException(String text) {
		// Nothing removes entries, so the list only grows.
		System.err.println(text);
		EXCEPTIONS.add(text);
	}

	public static void registerException(Throwable e) {
		e.printStackTrace();
		// Only toString is kept: the class and message, not the stack trace.
		EXCEPTIONS.add(e.toString());
	}

	/**
	 * What was recorded so far, oldest first, as a copy.
	 */
	public static List<String> getExceptions() {
		// Locked on the list, since copying a synchronized list iterates it.
		synchronized (EXCEPTIONS) {
			return new ArrayList<String>(EXCEPTIONS);
		}
	}
}
