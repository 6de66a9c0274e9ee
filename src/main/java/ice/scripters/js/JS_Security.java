package ice.scripters.js;

import org.mozilla.javascript.SecuritySupport;

/**
 * Security support of every context the scripter enters; all Java classes are visible to scripts.
 */
final class JS_Security implements SecuritySupport {

	/** The security domain passed with every compiled script. */
	static final Object secureObj = new Object();

	public boolean visibleToScripts(String fullClassName) {
		return true;
	}
}
