/*
 * Gives event handler code a scope object in which reading or writing open goes to the wrapped
 * window instead of this object's own properties; unwrap also answers with the window's native
 * object.
 */
package ice.scripters.js;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

/** Scope object for event handlers. The "open" property is forwarded to the
 * window object; other names are handled as in a plain object. */
class EventHandlerScope extends NativeObject implements Wrapper {

	private static final int Id_open = 1;

	private static int mapHandlerNameToId(String s) {
		int id = 0;
		// 0 means no special id; the length test rejects most names before the string compare.
		if (s.length() == 4 && "open".equals(s)) id = Id_open;
		return id;
	}

	private Object get(int id) {
		if (id == Id_open) return js_window.get("open", js_window);
		return null;
	}

	private void put(int id, Object value) {
		if (id == Id_open) {
			js_window.put("open", js_window, value);
			return;
		}
	}

	public boolean has(String name, Scriptable start) {
		// open is reported present without asking the window, so scope lookups for that name stop
		// here and reach the window through get.
		return 0 != mapHandlerNameToId(name) || super.has(name, start);
	}

	public Object get(String name, Scriptable start) {
		Object result;
		int id = mapHandlerNameToId(name);
		if (0 != id)
			result = get(id);
		else
			result = super.get(name, start);
		return result;
	}

	public void put(String name, Scriptable start, Object value) {
		int id = mapHandlerNameToId(name);
		if (0 != id)
			put(id, value);
		else
			super.put(name, start, value);
	}


	final JS_Window js_window;

	EventHandlerScope(JS_Window window) {
		js_window = window;
	}

	public Object unwrap() {
		return js_window.unwrap();
	}
}
