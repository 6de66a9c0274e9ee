package ice.scripters.js;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.util.Defs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

/** A wrapper for a method of a dynamic object. The wrapper will act as a
  * JavaScript Function object. Named properties other than name, arity and
  * length are fetched from the dynamic object as method properties.
  */
public class DynamicMethodWrap implements Scriptable, Function {

	private static final int
		Id_arity = 1,
		Id_length = 2,
		Id_name = 3,
		Id_prototype = 4;

	/**
	 * Checking the length first means at most one string comparison. Any other name, including
	 * prototype, gives -1.
	 */
	private static int mapNameToId(String s) {
		int id = -1;
		String X = null;
		switch (s.length()) {
		case 4: id = Id_name; X="name"; break;
		case 5: id = Id_arity; X="arity"; break;
		case 6: id = Id_length; X="length"; break;
		}
		if (X != null && X.equals(s)) return id;
		return -1;
	}


	final DynamicObject master;
	final String methodName;
	final TheScripter scripter;
	final int argCount = 1;

	public DynamicMethodWrap(DynamicObject master, String methodName,
							 TheScripter scripter) {
		this.master = master;
		this.methodName = methodName;
		this.scripter = scripter;
	}

	/** @return Returns the name of the class... "DynamicFunction". */
	public String getClassName() {
		return "DynamicFunction";
	}

	/** Indicate that there is no such (integer) property. */
	public boolean has(int index, Scriptable start) {
		return false;
	}

	/** Indicates whether the named property is one of name, arity or length. */
	public boolean has(String name, Scriptable start) {
		return 0 <= mapNameToId(name);
	}

	/** Indicates that there is no array-like properties. */
	public Object get(int index, Scriptable start) {
		return Scriptable.NOT_FOUND;
	}

	/** Return name, arity or length, or else ask the master object for a
	 * property of the method.
	 */
	public Object get(String name, Scriptable start) {
		Object result;
		int id = mapNameToId(name);
		if (0 <= id) {
			result = get(id);
		}
		else {
			// Any other name is read from the master as a property of this method. Defs.NOT_FOUND
			// becomes the Rhino NOT_FOUND marker.
			Object value = master.getDynamicMethodProperty(methodName, name,
														   scripter.env);
			if (value == Defs.NOT_FOUND) {
				result = NOT_FOUND;
			}
			else {
				result = scripter.wrapDynamicResult(this, value);
			}
		}
		return result;
	}

	/** Disregard assignment of (integer) property values. This immobile
	  * wrapper will not change.
	  */
	public void put(int index, Scriptable start, Object value) {
		// Assignments aimed at this wrapper are dropped. When the lookup began on another object,
		// a name this wrapper does not report is stored on that object.
		if (start == this) return;
		if (!has(index, start)) {
			start.put(index, start, value);
		}
	}

	/** Disregard assignment of (string) property values. This immobile wrapper
	  * will not change.
	  */
	public void put(String name, Scriptable start, Object value) {
		if (start == this) return;
		if (!has(name, start)) {
			start.put(name, start, value);
		}
	}

	/** Do nothing, since this immobile wrapper will not change. */
	public void delete(int index) { }
	/** Do nothing, since this immobile wrapper will not change. */
	public void delete(String name) { }

	/** Return an array with no index properties. */
	public Object[] getIds() {
		return Defs.EMPTY_OBJECT_ARRAY;
	}

	/** There is no prototype. */
	public Scriptable getPrototype() {
		return null;
	}

	/** Ignore any operations on the prototype. */
	public void setPrototype(Scriptable prototype) {
	}

	/** There is no parent scope. */
	public Scriptable getParentScope() {
		return null;
	}

	/** Ignore operations on the parent scope. */
	public void setParentScope(Scriptable parent) {
	}

	/** No object is an instance of this function. */
	public boolean hasInstance(Scriptable instance) {
		return false;
	}

	/** Convert this function wrapper to a string or a function object.
	 * @return 'this' if hint is Scriptable.class or Function.class.
	 */
	public Object getDefaultValue(Class hint) {
		// Any other hint, including null, yields the string form.
		if (hint != Scriptable.class && hint != Function.class) {
			return toString();
		}
		return this;
	}

	private Object do_call(Context ct, Scriptable scope, Scriptable thisObj,
						   Object[] args, boolean isNew)
		throws JavaScriptException {
		Object result;
		try {
			result = master.execDynamicMethod(methodName, args, scripter.env);
		}
		catch (RuntimeException e) {
			// Runtime exceptions from the master reach the script engine as a WrappedException.
			throw WrappedException.wrapException(e);
		}
		// NOT_FOUND means the master has no such method, so the call fails as a call on a
		// non-function.
		if (result == DynamicObject.NOT_FOUND) {
			throw TheScripter.notAFunction(this);
		}
		// The result is wrapped in the caller's scope, not in this wrapper.
		return scripter.wrapDynamicResult(scope, result);
	}

	/** Implement Function interface. The result is wrapped in the given
	 * scope.
	 */
	public Object call(Context ct, Scriptable scope, Scriptable thisObj,
					   Object[] args)
		throws JavaScriptException {
        return do_call(ct, scope, thisObj, args, false);
	}

	/** Implement Function interface. The scope is used in place of "this".
	 * Fails unless the method returns a Scriptable.
	 */
	public Scriptable construct(Context ct, Scriptable scope, Object[] args)
		throws JavaScriptException {
        // do_call does not use thisObj, so this differs from call only in requiring a Scriptable
        // result.
        Object result = do_call(ct, scope, scope, args, true);
        if (result instanceof Scriptable) return (Scriptable) result;
		throw TheScripter.notAFunction(this);
	}

	/**
	 * Only ids from mapNameToId are passed. Id_prototype and unknown ids give null.
	 */
	private Object get(int id) {
		// The number of parameters is not known; arity and length are
		// reported as 1.
		switch (id) {
		case Id_name:
			return methodName;
		case Id_arity:
			return DynEnv.wrapInt(argCount);
		case Id_length:
			return DynEnv.wrapInt(argCount);
		}
		return null;
	}

	public String toString() {
		// Prints like a built-in function, with an empty parameter list.
		return "function " + methodName + "() { [native code] }";
	}
}
