/*
 * Keeps values in a HashMap guarded by the object lock. The typed getters and setters box and
 * unbox through getObject and setObject, and nothing is persisted, so values vanish with the
 * process.
 */
package com.obmerel.core.common;

import java.util.HashMap;

/**
 * In-memory, thread-safe session store; also holds live objects.
 */
public class CSetting {
	private HashMap<String, Object> mValues = new HashMap<String, Object>();

	public synchronized Object getObject(String key, Object def) {
		Object v = mValues.get(key);
		// A key stored with null also yields the default, since a missing key and a null value
		// look the same.
		return v == null ? def : v;
	}

	public synchronized void setObject(String key, Object v) {
		mValues.put(key, v);
	}

	public int getValueInt(String key, int def) {
		// The cast needs the key to have been stored as an Integer; any other type throws
		// ClassCastException.
		return (Integer) getObject(key, def);
	}

	public String getValueStr(String key, String def) {
		return (String) getObject(key, def);
	}

	public boolean getValueBool(String key, boolean def) {
		return (Boolean) getObject(key, def);
	}

	public void setValueInt(String key, int v) {
		setObject(key, v);
	}

	public void setValueStr(String key, String v) {
		setObject(key, v);
	}

	public void setValueBool(String key, boolean v) {
		setObject(key, v);
	}
}
