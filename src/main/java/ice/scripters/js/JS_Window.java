/*
 * Exposes a window object to Rhino scripts as a Scriptable. Reads try the window's slots, then the
 * top scope, the window's fields, its frames list and finally the document wrap; writes go to the
 * window's dynamic values or slots, or are passed on to the start object. The parent window's wrap
 * serves as the prototype.
 */
package ice.scripters.js;

import ice.scripters.FramesList;
import ice.scripters.WindowObj;
import ice.storm.DynamicObject;
import ice.util.Defs;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

/** Wrapper for the window object.
 */
public class JS_Window implements Scriptable, Wrapper {

	WindowObj window;
	TheScripter scripter;

	/** Reference to the first parent javascript wrap object of "window".
		(window.parent) */
	JS_Window parent_window_wrap;

	/**
	 * The parent's wrap is fetched once here and stays the prototype, since setPrototype ignores
	 * its argument.
	 */
	public JS_Window(WindowObj window, TheScripter theScripter) {
		this.window = window;
		this.scripter = theScripter;
		WindowObj parent_window_obj = window.getParent();
		if (parent_window_obj != null) {
			parent_window_wrap = scripter.getWrap(parent_window_obj);
		}
	}

	private DynamicObject getDocument() {
		DynamicObject result = null;
		Object value =
			window.getDynamicValue("document", scripter.env);
		// Any value that is not a dynamic object leaves the result null, so callers treat the
		// document as absent.
		if (value instanceof DynamicObject) {
			result = (DynamicObject) value;
		}
		return result;
	}

	private Scriptable getDocumentWrap() {
		Scriptable result = null;
		DynamicObject document = getDocument();
		if (document != null) {
			result = scripter.getWrap(document);
		}
		return result;
	}

	/** Look up a name on the frames list: first as a field of the list, then
	 * as the name of a frame.
	 */
	private Object getOnFrameList(String name) {
		Object result;
		FramesList frames = window.getFrames();
		// A field of the frames list shadows a frame with the same name.
		result = scripter.queryField(this, frames, name);
		if (result == NOT_FOUND) {
			WindowObj found = frames.getFrameByName(name);
			if (found == null) {
				result = NOT_FOUND;
			}
			else {
				result = scripter.wrapDynamicResult(this, found);
			}
		}
		return result;
	}

	private Object getOnDocument(String name) {
		Object result = NOT_FOUND;
		Scriptable document = getDocumentWrap();
		// With no document the name stays not found, which ends the lookup in get.
		if (document != null) {
			result = document.get(name, document);
		}
		return result;
	}

	/** @return true If "name" is a slot or dynamic value of the window or a
	 * property of the top scope.
	 */
	private boolean hasInWindow(String name) {
		// Covers fewer sources than get: fields, frames and the document are not checked, so has
		// can be false for a name get resolves, and put hands such names to the start object.
		if (window.hasSlot(name, scripter.env))
			return true;
		if (window.hasDynamicValue(name, scripter.env))
			return true;
		Scriptable scope = scripter.getTop();
		return scope.has(name, scope);
	}


	public boolean has(String name, Scriptable start) {
		return hasInWindow(name);
	}

	public boolean has(int index, Scriptable start) {
		return window.hasSlot(index, scripter.env);
	}

	public Object get(String name, Scriptable start) {
		Object result;
		if (JS_Dynamic.shouldAbsent(name)) {
			result = NOT_FOUND;
		}
		else {
			result = scripter.querySlot(this, window, name);
		}
		if (result == NOT_FOUND) {
			// Lookup order after the slots: top scope, window fields, frames,
			// document.
			Scriptable scope = scripter.getTop();
			// The top scope comes before the window's own fields, so a global script variable
			// shadows a field of the same name.
			result = scope.get(name, scope);
			if (result == NOT_FOUND) {
				result = scripter.queryField(this, window, name);
				if (result == NOT_FOUND) {
					result = getOnFrameList(name);
					if (result == NOT_FOUND) {
						result = getOnDocument(name);
					}
				}
			}
		}
		return result;
	}

	public Object get(int index, Scriptable start) {
		Object result;
		// An index missing on the window falls back to the frames list's indexed slots.
		result = scripter.querySlot(this, window, index);
		if (result == NOT_FOUND) {
			result = scripter.querySlot(this, window.getFrames(), index);
		}
		return result;
	}

	public void put(String name, Scriptable start, Object value) {
		// Assign on the start object if it is another window or the name is
		// unknown to this window.
		boolean entered = false;
		if (this != start) {
			// A write found on a parent window through the prototype chain arrives here with the
			// child window as start, so it is passed back and stored on the child.
			if (start instanceof JS_Window || !hasInWindow(name)) {
				start.put(name, start, value);
				entered = true;
			}
		}

		if (!entered) {
			// Only a result of exactly 1 counts as the dynamic value taking the write; any other
			// result stores the value as a slot.
			if (window.setDynamicValue(name, value, scripter.env) != 1) {
				window.setSlot(name, value, scripter.env);
			}
		}
	}

	public void put(int index, Scriptable start, Object value) {
		boolean entered = false;
		if (this != start) {
			if (start instanceof JS_Window
			|| !window.hasSlot(index, scripter.env)) {
				start.put(index, start, value);
				entered = true;
			}
		}
		if (!entered)
			window.setSlot(index, value, scripter.env);
	}


	public boolean hasInstance(Scriptable instance) {
		return false;
	}


	public void delete(String name) {
		window.setDynamicValue(name, null, scripter.env);
		window.deleteSlot(name);
	}


	public void delete(int index) {
		window.deleteSlot(index);
	}

	public Scriptable getPrototype() {
		return parent_window_wrap;
	}


	public void setPrototype(Scriptable prototype) { }

	public Scriptable getParentScope() {
		return null;
	}

	public void setParentScope(Scriptable parent) { }


	/**
	 * No ids are listed, so a for-in loop over the window yields no properties from this object.
	 */
	public Object[] getIds() {
		return Defs.EMPTY_OBJECT_ARRAY;
	}

	/**
	 * Any hint other than null, string or boolean, such as a number, gives an empty string.
	 */
	public Object getDefaultValue(Class hint) {
		if (hint == null || hint == ScriptRuntime.StringClass) {
			return window.toString();
		}
		else if (hint == ScriptRuntime.BooleanClass) {
			return Boolean.TRUE;
		}
		else {
			return "";
		}
	}

	public String getClassName() {
		return "Window";
	}

	public Object unwrap() {
		return window;
	}

	public String toString() {
		return window.toString();
	}
}
