package ice.scripters.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.mozilla.javascript.ScriptableObject;

/** One test a job of the scripter, each through pages rendered by the stand-in storm. */
public class JobsTest {

	final PageHost host;

	public JobsTest() throws Exception {
		host = new PageHost();
	}

	private void assertLog(String[] expected) throws Exception {
		assertEquals(Arrays.asList(expected), host.await(expected.length));
	}

	@Test
	public void runPageScripts() throws Exception {
		host.load("a.html", "<script>\nfunction twice(x) { return x * 2; }\nvar img = new Image();\n"
				+ "</script><p>text</p><script>\nalert([twice(21), img.complete, self.name, window.name,"
				+ " id, window.eval('1+2'), navigator.appCodeName, Math.max(1, 2)].join(' '));\n</script>");
		assertLog(new String[] {"42 true main main " + host.view.getId() + " 3 Mozilla 2"});
	}

	@Test
	public void scriptErrorIsListedAndTheNextScriptRuns() throws Exception {
		String err = host.loadCapturingErrors("e.html", "<script>\nvar ok = 1;\nvar x = ;\n</script>"
				+ "<script>alert('next ' + typeof ok)</script>", 1);
		assertTrue(err, err.indexOf("BUG LINE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n2: var x = ;") >= 0);
		assertLog(new String[] {"next undefined"});
		Object result = host.scripter.eval(null, "missing()", "r", 0, host.view.getPilot());
		assertTrue(String.valueOf(result), result instanceof Exception);
	}

	@Test
	public void alertConfirmPromptPrint() throws Exception {
		host.load("d.html", "<script>alert('hi'); alert(confirm('sure?'));"
				+ " alert(prompt('name?')); alert(prompt('age?', 7)); print();</script>");
		assertLog(new String[] {"hi", "confirm sure?", "true", "prompt name?", "typed undefined",
				"prompt age?", "typed 7", "print main"});
	}

	@Test
	public void timers() throws Exception {
		host.load("t.html", "<script>setTimeout(\"alert('text')\", 10);\n"
				+ "var gone = setTimeout(function() { alert('cancelled'); }, 30); clearTimeout(gone);\n"
				+ "var n = 0; var i = setInterval(function() { if (++n == 3) clearInterval(i); }, 5);\n"
				+ "setTimeout(function() { alert('n ' + n); }, 300);</script>");
		assertLog(new String[] {"text", "n 3"});
	}

	@Test
	public void navigatorScreenPlugins() throws Exception {
		System.setProperty("ice.browser.appName", "Test Browser");
		System.setProperty("ice.browser.appVersion", "9.1");
		try {
			host.load("n.html", "<script>navigator.plugins.refresh(false);\n"
					+ "alert([navigator.appName, navigator.userAgent, navigator.javaEnabled(), screen.width,"
					+ " screen.colorDepth > 0, navigator.plugins.length, navigator.mimeTypes.length].join('|'));"
					+ "</script>");
			assertLog(new String[] {"Test Browser|Mozilla/9.1|true|"
					+ Toolkit.getDefaultToolkit().getScreenSize().width + "|true|0|0"});
		} finally {
			System.clearProperty("ice.browser.appName");
			System.clearProperty("ice.browser.appVersion");
		}
	}

	@Test
	public void statusBar() throws Exception {
		final Vector fired = new Vector();
		host.view.getPilot().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				fired.addElement(e.getPropertyName() + "=" + e.getNewValue());
			}
		});
		host.load("s.html", "<script>status = 'busy'; status = 'busy'; defaultStatus = 'ready';"
				+ " alert(status + ' ' + window.defaultStatus);</script>");
		assertLog(new String[] {"busy ready"});
		assertEquals(Arrays.asList(new String[] {"statusLine=busy"}), fired);
	}

	@Test
	public void execScriptRunsTextInTheWindow() throws Exception {
		host.load("x.html", "<script>var base = 40; alert(execScript('base + 2'));</script>");
		assertLog(new String[] {"42"});
	}

	@Test
	public void persistentJavaObjectIsAGlobal() throws Exception {
		host.scripter.addPersistentJavaObject(new StringBuffer("java"), StringBuffer.class, "javaBuffer",
				ScriptableObject.READONLY);
		host.load("j.html", "<script>javaBuffer.append('!'); alert(javaBuffer.toString());</script>");
		assertLog(new String[] {"java!"});
	}
}
