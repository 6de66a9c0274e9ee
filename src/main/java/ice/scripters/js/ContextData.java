/*
 * Enters a Rhino Context for this scripter and installs the scripter and the window's viewport as
 * the current ones, keeping the previous values; release restores them and exits, so each
 * construction needs one matching release.
 */
package ice.scripters.js;

import ice.scripters.WindowObj;
import ice.storm.Scripter;
import ice.storm.Viewport;

import org.mozilla.javascript.Context;

class ContextData {
	
	Context js_context;
	Viewport old_viewport;
	Scripter old_scripter;
	
	ContextData(TheScripter the_scripter, WindowObj context_view) {
		Context c = Context.enter(new Context(new JS_Security()));
		// Level -1 makes Rhino interpret scripts rather than compile them to classes.
		c.setOptimizationLevel(-1);
		c.setWrapHandler(the_scripter);
		c.setErrorReporter(new JS_Error(the_scripter));
		js_context = c;
		old_scripter = Scripter.setContextScripter(the_scripter);
		Viewport vp = null;
		if (context_view != null) vp = context_view.getViewport();
		old_viewport = Viewport.setContextView(vp);
	}
	void release() {
		Viewport.setContextView(old_viewport);
		Scripter.setContextScripter(old_scripter);
		Context.exit();
	}
}
