package ice.scripters.js;

import ice.storm.DynamicObject;

import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/** A wrapper for a dynamic object that combines its dynamic properties and
  * slots with Java reflection of the object.
  */
public class DynamicWithReflection extends NativeJavaObject {

	protected DynamicObject dynamic;
	protected TheScripter scripter;

	public DynamicWithReflection(Scriptable scope, DynamicObject dynamic,
		TheScripter scripter) {
		// The Java class comes from the actual object, so reflection sees the members of the
		// concrete dynamic class.
		super(scope, dynamic, dynamic.getClass());
		this.dynamic = dynamic;
		this.scripter = scripter;
	}


	/** Indicate if the dynamic object has the named property. */
	public boolean has(String name, Scriptable start) {
		// Dynamic values and slots are checked before Java reflection.
		if (dynamic.hasDynamicValue(name, scripter.env)) return true;
		if (dynamic.hasSlot(name, scripter.env)) return true;
		return super.has(name, start);
	}

	/** Indicate if the dynamic object has the specified index property. */
	public boolean has(int index, Scriptable start) {
		if (dynamic.hasSlot(index, scripter.env)) return true;
		return super.has(index, start);
	}

	/** Retrieve a property value: first the dynamic value, then Java
	 * reflection, then the slots of the dynamic object.
	 */
	public Object get(String name, Scriptable start) {

		// The "Function" property is hidden.
		if (name.equals("Function"))
			return NOT_FOUND;

		// Ask dynamic property
		Object result = dynamic.getDynamicValue(name, scripter.env);
		// A dynamic value wins over a reflected Java member of the same name. Slots are tried only
		// after reflection.
		if (result != DynamicObject.NOT_FOUND) return wrapDynamicResult(result);

		// Query for an java object property.
		result = super.get(name, start);
		if (result != NOT_FOUND) return result;

		// Ask slot
		result = dynamic.getSlot(name, scripter.env);
		if (result != DynamicObject.NOT_FOUND) return wrapDynamicResult(result);

		return NOT_FOUND;
	}

	/** Retrieve an indexed property value from the dynamic object. */
	public Object get(int index, Scriptable start) {
		// For indices the slot comes first and reflection second, unlike named lookup.
		Object result = dynamic.getSlot(index, scripter.env);
		if (result != DynamicObject.NOT_FOUND) return wrapDynamicResult(result);
		return super.get(index, start);
	}


	/**
	 * Names known to reflection are always assigned through reflection. Otherwise an inheriting
	 * start object gets the property unless the dynamic object has that value or slot. Here a slot
	 * is written only when setDynamicValue returns 0.
	 */
	public void put(String name, Scriptable start, Object value) {
		if (super.has(name, this)) {
			super.put(name, start, value);
			return;
		}

		if (this != start && !dynamic.hasDynamicValue(name, scripter.env)
		&& !dynamic.hasSlot(name, scripter.env)) {
			start.put(name, start, value);
			return;
		}

		int set = dynamic.setDynamicValue(name, value, scripter.env);
		if (set != 0) return;

		dynamic.setSlot(name, value, scripter.env);
	}

	public void put(int index, Scriptable start, Object value) {
		if (this != start && !has(index, this)) {
			start.put(index, start, value);
			return;
		}
		dynamic.setSlot(index, value, scripter.env);
	}

	/**
	 * Removes the name from all three sources. Setting the dynamic value to null is what clears
	 * it.
	 */
	public void delete(String name) {
		super.delete(name);
		dynamic.setDynamicValue(name, null, scripter.env);
		dynamic.deleteSlot(name);
	}

	public void delete(int index) {
		super.delete(index);
		dynamic.deleteSlot(index);
	}

	private Object wrapDynamicResult(Object value) {
		return scripter.wrapDynamicResult(this, value);
	}

	public Object getDefaultValue(Class hint) {
		// A wrapped object is always true when converted to boolean.
		if (hint == ScriptRuntime.BooleanClass) return Boolean.TRUE;
		return super.getDefaultValue(hint);
	}
}
