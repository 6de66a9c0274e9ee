package ice.scripters.js;

import ice.storm.StormBase;
import ice.storm.StormCallbackExt;
import ice.storm.Viewport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Assert;

/**
 * Plays the host as the example does: a storm with a recording callback, the scripter registered
 * with it, one top viewport named "main", and pages written to a temporary folder.
 */
class PageHost implements StormCallbackExt {

	final Vector log = new Vector();
	final StormBase storm = new StormBase(this);
	final TheScripter scripter = new TheScripter();
	final Viewport view = new Viewport("main");
	final File dir;
	boolean confirmAnswer = true;

	PageHost() throws IOException {
		storm.setScripter(scripter);
		storm.configureViewport(view, null);
		dir = Files.createTempDirectory("pages").toFile();
	}

	/** Writes a page into the temporary folder and gives its URL. */
	String page(String name, String html) throws IOException {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(html.getBytes("UTF-8"));
		out.close();
		return file.toURI().toURL().toString();
	}

	/** Renders a page in the top viewport. */
	void load(String name, String html) throws IOException {
		storm.renderContent(page(name, html), null, view.getId());
	}

	/** Waits for n entries in the log, then a little more for any that should not come. */
	Vector await(int n) throws InterruptedException {
		synchronized (log) {
			long end = System.currentTimeMillis() + 10000;
			while (log.size() < n && System.currentTimeMillis() < end) log.wait(100);
		}
		Thread.sleep(200);
		return log;
	}

	/** Asserts that the log holds just these entries, once they have come. */
	void assertLog(String[] expected) throws InterruptedException {
		Assert.assertEquals(Arrays.asList(expected), await(expected.length));
	}

	private void record(String entry) {
		synchronized (log) {
			log.addElement(entry);
			log.notifyAll();
		}
	}

	public void message(Viewport view, String message) {
		record(message);
	}

	public boolean confirm(Viewport view, String message) {
		record("confirm " + message);
		return confirmAnswer;
	}

	public String prompt(Viewport view, String message, String defaultValue) {
		record("prompt " + message);
		return "typed " + defaultValue;
	}

	public void print(Viewport view) {
		record("print " + view.getName());
	}

	private PrintStream err;
	private ByteArrayOutputStream captured;

	/** Starts keeping what is printed to standard error. */
	void captureErrors() {
		err = System.err;
		captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
	}

	/** Stops keeping standard error and gives what was printed. */
	String capturedErrors() {
		System.setErr(err);
		return captured.toString();
	}
}
