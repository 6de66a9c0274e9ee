// The example: plays the host for one page. A stand-in storm with a console callback, a new
// scripter registered with it, one top viewport, and the page (file path or URL) rendered in it.
import ice.scripters.js.TheScripter;
import ice.storm.StormBase;
import ice.storm.StormCallbackExt;
import ice.storm.Viewport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RunPage implements StormCallbackExt {

	private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	private synchronized String answer(String question) {
		System.out.println(question);
		try {
			return in.readLine();
		} catch (IOException ex) {
			return null;
		}
	}

	public void message(Viewport view, String message) {
		System.out.println("alert: " + message);
	}

	public void print(Viewport view) {
		System.out.println("print: " + view.getLocationURL());
	}

	public boolean confirm(Viewport view, String message) {
		String line = answer("confirm: " + message + " [y/n]");
		return line != null && line.trim().toLowerCase().startsWith("y");
	}

	public String prompt(Viewport view, String message, String defaultValue) {
		String line = answer("prompt: " + message + " [" + defaultValue + "]");
		return line == null ? defaultValue : line;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: RunPage PAGE (a file path or a URL)");
			System.exit(2);
		}
		String page = args[0];
		if (new File(page).exists()) page = new File(page).toURI().toURL().toString();
		StormBase storm = new StormBase(new RunPage());
		storm.setScripter(new TheScripter());
		Viewport view = new Viewport();
		storm.configureViewport(view, null);
		storm.renderContent(page, null, view.getId());
	}
}
