/*
 * Rhino error reporter that ignores warnings and passes errors and runtime errors to the
 * scripter's debug handler with source name, line and message; runtimeError also returns an
 * EvaluatorException for Rhino to throw.
 */
package ice.scripters.js;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

final class JS_Error implements ErrorReporter {
	
	final TheScripter scripter;
	
	JS_Error(TheScripter the_scripter) { scripter = the_scripter; }
	
	public void warning(String message, String sourceName, int line,
						String lineSource, int lineOffset) {
	}
	
	public void error(String message, String sourceName,
					  int line, String lineText, int lineOffset) {
		scripter.debug_handleEcmaError(sourceName, line, message);
	}
	
	public EvaluatorException runtimeError(String message, String sourceName,
											int line, String lineSource,
											int lineOffset) {
		scripter.debug_handleEcmaError(sourceName, line, message);
		return new EvaluatorException(message);
	}
}
