package ice.scripters.js;

import ice.storm.DynamicObject;
import ice.util.Defs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/** A wrapper for dynamic objects, exposing their dynamic values and slots
  * as JavaScript properties.
  */
class JS_Dynamic implements Scriptable, Wrapper, Function {

	DynamicObject dynamic;
	TheScripter scripter;
	Scriptable prototype;
	Scriptable parent;

	JS_Dynamic(DynamicObject dynamic, TheScripter scripter) {
		this.dynamic = dynamic;
		this.scripter = scripter;
	}


	JS_Dynamic(DynamicObject dynamic, TheScripter scripter,
			   Scriptable parent_scope) {
		this(dynamic, scripter);
		setParentScope(parent_scope);
	}

	/** The "Function" property is hidden. */
	static boolean shouldAbsent(String name) {
		// The length test skips the string comparison for most names.
		if (name.length() == 8) {
			return "Function".equals(name);
		}
		return false;
	}

	/** Test for the presence of a named dynamic value or slot. */
	static boolean hasFieldOrSlot(DynamicObject dynamic, String name,
								  TheScripter scripter) {
		boolean result = dynamic.hasDynamicValue(name, scripter.env);
		if (!result) {
			result = dynamic.hasSlot(name, scripter.env);
		}
		return result;
	}

	/** Check if the underlying object has the specified named property. */
	public boolean has(String name, Scriptable start) {
		if (shouldAbsent(name)) return false;
		return hasFieldOrSlot(dynamic, name, scripter);
	}

	/** Check if the underlying object has the specified indexed property
	 * (slot).
	 */
	public boolean has(int index, Scriptable start) {
		return dynamic.hasSlot(index, scripter.env);
	}

	/** Get the value of a named property or slot or "not found". */
	public Object get(String name, Scriptable start) {
		// Function is hidden before any lookup. A named field is tried before a slot of the same
		// name.
		if (shouldAbsent(name)) return Scriptable.NOT_FOUND;
		Object result = scripter.queryField(this, dynamic, name);
		if (result == NOT_FOUND) {
			result = scripter.querySlot(this, dynamic, name);
		}
		return result;
	}

	/** Get the value of an index property or "not found". */
	public Object get(int index, Scriptable start) {
		return scripter.querySlot(this, dynamic, index);
	}

	/** Assign a named property or slot value. */
	public void put(String name, Scriptable start, Object value) {

		// A dynamic value that accepts the assignment takes precedence.
		if (dynamic.setDynamicValue(name, value, scripter.env) != 0) return;

		// Assign on the start object unless this object owns the slot.
		boolean entered = false;
		// When the lookup began on an inheriting object and this object has no slot of that name,
		// the property is created on that object instead.
		if (this != start && !dynamic.hasSlot(name, scripter.env)) {
			start.put(name, start, value);
			entered = true;
		}
		if (!entered)
			dynamic.setSlot(name, value, scripter.env);
	}

	/** Assign an indexed property value. */
	public void put(int index, Scriptable start, Object value) {
		boolean entered = false;
		// Same rule for indices: an inheriting start object takes the value unless this object
		// already has that slot.
		if (this != start && !has(index, this)) {
			start.put(index, start, value);
			entered = true;
		}
		if (!entered)
			dynamic.setSlot(index, value, scripter.env);
	}

	public boolean hasInstance(Scriptable instance) { return false; }

	/** Delete a property by name. Do nothing if dynamic was reset. */
	public void delete(String name) {
		if (dynamic != null) {
			dynamic.setDynamicValue(name, null, scripter.env);
			dynamic.deleteSlot(name);
		}
	}

	/** Delete a specified indexed property or slot. Do nothing is dynamic was
	 * reset. */
	public void delete(int index) {
		if (dynamic != null)
			dynamic.deleteSlot(index);
	}

	public Scriptable getPrototype() {
		return prototype;
	}

	public void setPrototype(Scriptable prototype) {
		this.prototype = prototype;
	}

	public Scriptable getParentScope() {
		return parent;
	}

	public void setParentScope(Scriptable parent) {
		this.parent = parent;
	}

	public Object[] getIds() {
		if (dynamic == null) return Defs.EMPTY_OBJECT_ARRAY;
		// Only the ids the dynamic object reports as enumerable are listed.
		return dynamic.getEnumeratableIds(scripter.env, 0);
	}

	/** Calling the object with a single argument looks up the property named
	 * or indexed by that argument; undefined if it is absent. */
	public Object call(Context ct, Scriptable scope, Scriptable this_object,
					   Object[] args)
		throws JavaScriptException {
	   	// Lets the object be called like item(x). An argument that reads as an array index, e.g.
	   	// "2", looks up slot 2; anything else is looked up by its string form. Other argument
	   	// counts fail as a non-function.
	   	if (args.length == 1) {
	   	   	Object arg = args[0];
			Object result;
			long index = scripter.env.toPossibleIndex(arg);
			if (index >= 0) {
				result = get((int) index, this);
			}
			else {
				result = get(scripter.env.toStr(arg), this);
			}
			// The script sees undefined instead of the internal NOT_FOUND marker.
			if (result == Scriptable.NOT_FOUND)
				result = Undefined.instance;
	   	   	return result;
		}
		throw TheScripter.notAFunction(this);
	}

	public Scriptable construct(Context ct, Scriptable scope, Object[] args)
		throws JavaScriptException {
		// The object is callable but can never be used with new.
		throw TheScripter.notAFunction(this);
	}

	public Object unwrap() {
		return dynamic;
	}

	public String getClassName() {
		return "JavaObject";
	}

	/** Convert this object to a primitive value of type "hint"; a string or a
	 * boolean.
	 */
	public Object getDefaultValue(Class hint) {
		// A null hint counts as a string hint. Boolean conversion is true while dynamic is set.
		// Any other hint, including a number, yields the empty string.
		if (hint == null || hint == ScriptRuntime.StringClass) {
			return toString();
		}
		if (hint == ScriptRuntime.BooleanClass && dynamic != null)
			return Boolean.TRUE;
		return "";
	}

	public String toString() {
		return dynamic.script_toString();
	}
}
