// Stand-in for the browser engine's callback to the application: messages, confirm and prompt.
package ice.storm;

public interface StormCallback {

	void message(Viewport view, String message);

	boolean confirm(Viewport view, String message);

	String prompt(Viewport view, String message, String defaultValue);
}
