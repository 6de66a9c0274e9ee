package ice.scripters.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ice.scripters.WindowObj;
import ice.storm.DynamicObject;
import ice.storm.Pilot;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Vector;

import org.junit.Test;
import org.mozilla.javascript.ScriptableObject;

/** One test a job of the scripter, each through pages rendered by the stand-in storm. */
public class JobsTest {

	final PageHost host;

	public JobsTest() throws Exception {
		host = new PageHost();
	}

	@Test
	public void runPageScripts() throws Exception {
		host.load("a.html", "<script>\nfunction twice(x) { return x * 2; }\nvar img = new Image();\n"
				+ "</script><p>text</p><script>\nalert([twice(21), img.complete, self.name, window.name,"
				+ " id, window.eval('1+2'), navigator.appCodeName, Math.max(1, 2)].join(' '));\n</script>");
		host.assertLog(new String[] {"42 true main main " + host.view.getId() + " 3 Mozilla 2"});
	}

	@Test
	public void scriptErrorIsListedAndTheNextScriptRuns() throws Exception {
		host.captureErrors();
		host.load("e.html", "<script>\nvar ok = 1;\nvar x = ;\n</script><script>alert('next ' + typeof ok)</script>");
		host.await(1);
		String err = host.capturedErrors();
		assertTrue(err, err.indexOf("BUG LINE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n2: var x = ;") >= 0);
		host.assertLog(new String[] {"next undefined"});
		Object result = host.scripter.eval(null, "missing()", "r", 0, host.view.getPilot());
		assertTrue(String.valueOf(result), result instanceof Exception);
	}

	@Test
	public void alertConfirmPromptPrint() throws Exception {
		host.load("d.html", "<script>alert('hi'); alert(confirm('sure?'));"
				+ " alert(prompt('name?')); alert(prompt('age?', 7)); print();</script>");
		host.assertLog(new String[] {"hi", "confirm sure?", "true", "prompt name?", "typed undefined",
				"prompt age?", "typed 7", "print main"});
	}

	@Test
	public void timers() throws Exception {
		host.load("t.html", "<script>setTimeout(\"alert('text')\", 10);\n"
				+ "var gone = setTimeout(function() { alert('cancelled'); }, 30); clearTimeout(gone);\n"
				+ "var n = 0; var i = setInterval(function() { if (++n == 3) clearInterval(i); }, 5);\n"
				+ "setTimeout(function() { alert('n ' + n); }, 300);</script>");
		host.assertLog(new String[] {"text", "n 3"});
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
			host.assertLog(new String[] {"Test Browser|Mozilla/9.1|true|"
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
		host.assertLog(new String[] {"busy ready"});
		assertEquals(Arrays.asList(new String[] {"statusLine=busy"}), fired);
	}

	@Test
	public void execScriptRunsTextInTheWindow() throws Exception {
		host.load("x.html", "<script>var base = 40; alert(execScript('base + 2'));</script>");
		host.assertLog(new String[] {"42"});
	}

	@Test
	public void persistentJavaObjectIsAGlobal() throws Exception {
		host.scripter.addPersistentJavaObject(new StringBuffer("java"), StringBuffer.class, "javaBuffer",
				ScriptableObject.READONLY);
		host.load("j.html", "<script>javaBuffer.append('!'); alert(javaBuffer.toString());</script>");
		host.assertLog(new String[] {"java!"});
	}

	@Test
	public void locationPartsAndNavigation() throws Exception {
		host.page("two.html", "<script>alert('two'); location = 'never.html'; location.href = 'three.html';</script>");
		host.page("three.html", "<script>alert('three'); location.href = 'never.html'; stop(); alert('stayed');</script>");
		host.page("never.html", "<script>alert('never');</script>");
		String url = host.page("l.html", "<script>alert([location.protocol, location.host, location.hostname,"
				+ " location.port, location.pathname, location.search, location.hash].join(' '));"
				+ " location.pathname = 'two.html';</script>");
		String path = url.substring("file:".length());
		host.storm.renderContent("file://localhost:8080" + path + "?a=1#frag", null, host.view.getId());
		host.assertLog(new String[] {"file: localhost localhost:8080 8080 " + path + " ?a=1 frag", "two", "three",
				"stayed"});
	}

	@Test
	public void javascriptUrlRunsInTheWindow() throws Exception {
		host.load("u.html", "<script>location.href = \"javascript:alert('code ' + name)\";</script>");
		host.assertLog(new String[] {"code main"});
	}

	@Test
	public void historyBackAndForward() throws Exception {
		host.page("b.html", "<script>alert('b ' + history.length); if (name == 'first') history.go(-1);</script>");
		host.load("a.html", "<script>if (name == 'main') { name = 'first'; location.href = 'b.html'; }"
				+ " else if (name == 'first') { name = 'second'; alert('back at a ' + history.length); forward(); }"
				+ "</script>");
		host.assertLog(new String[] {"b 1", "back at a 0", "b 1"});
	}

	@Test
	public void openReusesNamedWindowsAndMainWindowStaysOpen() throws Exception {
		host.page("pop.html", "<script>alert('popup ' + innerWidth + ' ' + opener.name); opener.again();</script>");
		host.page("pop2.html", "<script>alert('pop2 ' + innerHeight);</script>");
		host.load("o.html", "<script>var w = open('pop.html', 'pop', 'width=300,height=200');\n"
				+ "function again() { alert('same ' + (open('pop2.html', 'pop').id == w.id)); }\n"
				+ "close(); setTimeout(\"alert('main open')\", 1500);</script>");
		host.assertLog(new String[] {"popup 300 main", "same true", "pop2 200", "main open"});
	}

	@Test
	public void modalDialogReturnsItsReturnValue() throws Exception {
		host.page("dlg.html", "<script>alert('dialog ' + dialogArguments + ' ' + innerWidth + ' ' + innerHeight);"
				+ " returnValue = 'bye'; close();</script>");
		host.load("m.html", "<script>var r = showModalDialog('dlg.html', 'hello', 'dialogWidth:40em;dialogHeight:200px');"
				+ " alert('returned ' + r);</script>");
		host.assertLog(new String[] {"dialog hello 400 200", "returned bye"});
	}

	@Test
	public void framesAndTheirParent() throws Exception {
		host.page("left.html", "<script>alert('left ' + shared + ' ' + parent.name + ' ' + top.name);</script>");
		host.page("right.html", "<p>right</p>");
		host.load("f.html", "<script>var shared = 'global';</script><frameset><frame name='left' src='left.html'>"
				+ "<frame name=right src=right.html></frameset>"
				+ "<script>alert([frames.length, frames[0].name, frames['right'].name, right.name].join(' '));</script>");
		Vector log = host.await(2);
		assertEquals(2, log.size());
		assertTrue(log.toString(), log.contains("2 left right right") && log.contains("left global main main"));
	}

	@Test
	public void eventHandlers() throws Exception {
		host.load("h.html", "<script>document.tag = 'D';\n"
				+ "function handler(e) { alert('function ' + e.getSource() + ' ' + this.tag); }</script>"
				+ "<body onload=\"alert('onload ' + this.tag)\">");
		host.await(1);
		Pilot pilot = host.view.getPilot();
		DynamicObject doc = host.view.getDocumentObject();
		host.scripter.evalEventHandler(doc, "alert('text ' + event.getSource() + ' ' + this.tag + ' ' + typeof open)",
				new EventObject("click"), "h", 0, pilot);
		Object handler = WindowObj.getWindowObjOrNull(host.view).getSlot("handler", host.scripter.env);
		host.scripter.evalEventHandler(doc, handler, new EventObject("key"), "h", 0, pilot);
		host.assertLog(new String[] {"onload D", "text click D function", "function key D"});
	}

	@Test
	public void documentAppletCollectionAndMethodValues() throws Exception {
		host.page("inner.html", "");
		host.load("p.html", "<applet name=app code=ice.scripters.js.TestApplet></applet>"
				+ "<iframe name=inner src=inner.html></iframe><script>document.color = 'red'; var f = alert;"
				+ " f([alert.name, alert.length, color, app.twice(21), typeof app.getOwnerDDocument,"
				+ " frames(0).name].join(' '));</script>");
		host.assertLog(new String[] {"alert 1 red 42 function inner"});
	}

	@Test
	public void newPageDropsGlobalsAndTimers() throws Exception {
		host.page("new.html", "<script>alert('new ' + typeof kept);</script>");
		host.load("old.html", "<script>var kept = 1; setTimeout(\"alert('old timer')\", 300);"
				+ " location.href = 'new.html';</script>");
		Thread.sleep(400);
		host.assertLog(new String[] {"new undefined"});
	}

	@Test
	public void reloadLoadsThePageAgain() throws Exception {
		host.load("r.html", "<script>if (name == 'main') { name = 'again'; alert(location.href); location.reload(); }"
				+ " else alert('again ' + location.href);</script>");
		Vector log = host.await(2);
		assertEquals(log.toString(), "again " + log.elementAt(0), log.elementAt(1));
	}

	@Test
	public void closedReadsTrueOnceThePopupHasClosed() throws Exception {
		host.page("c.html", "<script>close();</script>");
		host.load("w.html", "<script>var w = open('c.html', 'c'); alert('before ' + w.closed);"
				+ " setTimeout(function() { alert('after ' + w.closed); }, 1500);</script>");
		host.assertLog(new String[] {"before false", "after true"});
	}

	@Test
	public void scrollingAndSizes() throws Exception {
		host.load("sc.html", "<script>scrollTo(10, 20); scrollBy(5, 5);"
				+ " alert([pageXOffset, pageYOffset, innerWidth, outerHeight].join(' '));</script>");
		host.assertLog(new String[] {"15 25 800 600"});
	}

	@Test
	public void functionTimerGetsTheExtraArgumentsAlone() throws Exception {
		host.load("ft.html", "<script>setTimeout(function(a, b) { alert(arguments.length + ' ' + a + b); },"
				+ " 10, 'A', 'B');</script>");
		host.assertLog(new String[] {"2 AB"});
	}
}
