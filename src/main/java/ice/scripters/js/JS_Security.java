/*
 * Gives Rhino a security support whose visibleToScripts answers true for every class name, and
 * holds one shared object in a static field.
 */
package ice.scripters.js;

import org.mozilla.javascript.SecuritySupport;

final class JS_Security implements SecuritySupport {

	/** The security domain of every compiled script. */
	static final Object secureObj = new Object();

	public boolean visibleToScripts(String fullClassName) {
		return true;
	}
}
