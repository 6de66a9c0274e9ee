// Stand-in for the browser engine's script object base: "not found" defaults and stored slots.
package ice.storm;

import ice.util.Defs;

import java.util.Hashtable;

public class DynamicObject {

	public static final Object NOT_FOUND = Defs.NOT_FOUND;

	public static final Object VOID_MARK = null;

	// Stands for a null slot value, which a Hashtable cannot hold.
	private static final Object NULL_SLOT = new Object();

	private final Hashtable slots = new Hashtable();

	public Object getDynamicValue(String name, DynEnv env) {
		return NOT_FOUND;
	}

	public int setDynamicValue(String name, Object value, DynEnv env) {
		return 0;
	}

	public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
		return NOT_FOUND;
	}

	public Object getDynamicMethodProperty(String method, String name, DynEnv env) {
		return NOT_FOUND;
	}

	public boolean hasDynamicValue(String name, DynEnv env) {
		return getDynamicValue(name, env) != NOT_FOUND;
	}

	public Object javaReflectionTarget() {
		return null;
	}

	public String script_toString() {
		return toString();
	}

	public boolean readOnlySlots() {
		return false;
	}

	public boolean hasSlot(String name, DynEnv env) {
		return getSlot(name, env) != NOT_FOUND;
	}

	public boolean hasSlot(int index, DynEnv env) {
		return getSlot(index, env) != NOT_FOUND;
	}

	public Object getSlot(String name, DynEnv env) {
		return slotValue(slots.get(name));
	}

	public Object getSlot(int index, DynEnv env) {
		return slotValue(slots.get(new Integer(index)));
	}

	private static Object slotValue(Object value) {
		if (value == null) return NOT_FOUND;
		return value == NULL_SLOT ? null : value;
	}

	public void setSlot(String name, Object value, DynEnv env) {
		putSlot(name, value);
	}

	public void setSlot(int index, Object value, DynEnv env) {
		putSlot(new Integer(index), value);
	}

	private void putSlot(Object key, Object value) {
		if (!readOnlySlots()) slots.put(key, value == null ? NULL_SLOT : value);
	}

	public void deleteSlot(String name) {
		slots.remove(name);
	}

	public void deleteSlot(int index) {
		slots.remove(new Integer(index));
	}

	public Object[] getEnumeratableIds(DynEnv env, int flags) {
		return slots.keySet().toArray();
	}

	public void unlinkAllSlots() {
		slots.clear();
	}
}
