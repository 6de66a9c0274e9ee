// The example: plays the host for the page (file path or URL) given as its argument.
import ice.scripters.js.TheScripter;
import ice.storm.StormBase;
import ice.storm.StormCallbackExt;
import ice.storm.Viewport;

import java.io.File;
import java.util.Scanner;

/**
 * Runs a page in the engine from the command line and answers its dialogs on the console. main
 * turns a path to an existing file into a file URI, builds a StormBase with this class as
 * callback, installs TheScripter, configures one viewport and renders the page into it by id.
 * Confirm and prompt print their question and read one reply line through answer.
 */
public class RunPage implements StormCallbackExt {

	private final Scanner in = new Scanner(System.in);

	private synchronized String answer(String question) {
		System.out.println(question);
		return in.hasNextLine() ? in.nextLine() : null;
	}

	public void message(Viewport view, String message) {
		System.out.println("alert: " + message);
	}

	public void print(Viewport view) {
		System.out.println("print: " + view.getLocationURL());
	}

	public boolean confirm(Viewport view, String message) {
		String line = answer("confirm: " + message + " [y/n]");
		// End of input, or any reply that does not start with a lowercase y, counts as no.
		return line != null && line.startsWith("y");
	}

	public String prompt(Viewport view, String message, String defaultValue) {
		String line = answer("prompt: " + message + " [" + defaultValue + "]");
		// End of input keeps the default; an empty line gives an empty string, not the default.
		return line == null ? defaultValue : line;
	}

	public static void main(String[] args) throws Exception {
		String page = args[0];
		if (new File(page).exists()) page = new File(page).toURI().toString();
		StormBase storm = new StormBase(new RunPage());
		storm.setScripter(new TheScripter());
		Viewport view = new Viewport();
		storm.configureViewport(view, null);
		storm.renderContent(page, null, view.getId());
	}
}
