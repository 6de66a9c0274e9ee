/*
 * Base for the scripter tests: each test gets a StormBase running TheScripter, one viewport named
 * main, a fresh temporary folder for pages and a log collecting every alert, dialog, print and
 * pilot property change as one string. Tests write pages with page or load them with load, then
 * call assertLog, which waits for the expected number of entries before comparing the whole log.
 * captureErrors and capturedErrors must be called as a pair, since the second restores standard
 * error.
 */
package ice.scripters.js;

import ice.storm.StormBase;
import ice.storm.StormCallbackExt;
import ice.storm.Viewport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Before;

/** Plays the host as the example does, with a recording callback and pages in a temporary folder. */
public abstract class PageHost implements StormCallbackExt, PropertyChangeListener {

	/**
	 * Engine threads append to it under its own lock and notify; await waits on the same lock.
	 */
	final Vector log = new Vector();
	final StormBase storm = new StormBase(this);
	final TheScripter scripter = new TheScripter();
	final Viewport view = new Viewport("main");
	Path dir;
	/**
	 * The real standard error, kept so that capturedErrors can restore it.
	 */
	private final PrintStream err = System.err;
	private final ByteArrayOutputStream captured = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		storm.setScripter(scripter);
		storm.configureViewport(view, null);
		view.getPilot().addPropertyChangeListener(this);
		dir = Files.createTempDirectory("pages");
	}

	/** Writes a page, where a text that does not start with '<' is one script, and gives its URL. */
	String page(String name, String html) throws Exception {
		if (!html.startsWith("<")) html = "<script>" + html + "</script>";
		return Files.write(dir.resolve(name), html.getBytes("UTF-8")).toUri().toString();
	}

	void load(String name, String html) throws Exception {
		storm.renderContent(page(name, html), null, view.getId());
	}

	Object run(String code) {
		return scripter.eval(null, code, "run", 0, view.getPilot());
	}

	/** Waits for n log entries, then a little more for any that should not come. */
	Vector await(int n) throws InterruptedException {
		synchronized (log) {
			// After ten seconds it stops waiting, so a missing entry fails the comparison instead
			// of hanging the test.
			long end = System.currentTimeMillis() + 10000;
			while (log.size() < n && System.currentTimeMillis() < end) log.wait(100);
		}
		Thread.sleep(200);
		return log;
	}

	/** Asserts that the log holds just these entries, separated by "|". */
	void assertLog(String expected) throws InterruptedException {
		String[] entries = expected.split("\\|");
		// The whole Vector is compared with the list, which checks order and catches extra
		// entries: "a|b" needs exactly a then b.
		Assert.assertEquals(Arrays.asList(entries), await(entries.length));
	}

	public void message(Viewport view, String message) {
		synchronized (log) {
			log.addElement(message);
			log.notifyAll();
		}
	}

	public boolean confirm(Viewport view, String message) {
		message(view, "confirm " + message);
		// Always agrees, so scripts see confirm return true.
		return true;
	}

	public String prompt(Viewport view, String message, String defaultValue) {
		message(view, "prompt " + message);
		// Echoes the default the scripter passed: prompt('age?', 7) logs "typed 7".
		return "typed " + defaultValue;
	}

	public void print(Viewport view) {
		message(view, "print " + view.getName());
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Logs each property change as its name and new value, e.g. "statusLine busy".
		message(view, e.getPropertyName() + " " + e.getNewValue());
	}

	void captureErrors() {
		System.setErr(new PrintStream(captured, true));
	}

	String capturedErrors() {
		System.setErr(err);
		return captured.toString();
	}
}
