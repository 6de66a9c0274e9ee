/*
 * Drives TheScripter through real page loads in StormBase and checks the window, location,
 * history, navigator, timer, dialog and frame objects through what scripts report with alert,
 * which PageHost logs in order. Each job test writes pages, loads one into the viewport named main
 * and compares the whole log. The rule tests after them call EcmaEnv conversions and WindowObj
 * internals directly. Tests that chain navigation keep their state in window.name, which outlives
 * a load, while globals and timers do not.
 */
package ice.scripters.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ice.scripters.WindowObj;

import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.util.EventObject;

import org.junit.Test;
import org.mozilla.javascript.ScriptableObject;

/** One test a job of the scripter through pages rendered by the stand-in storm, then its rules. */
public class JobsTest extends PageHost {

	@Test
	public void runPageScripts() throws Exception {
		// The text holds two script elements; the second still sees twice and img from the first,
		// so globals are shared by all scripts of one page.
		load("a.html", "\nfunction twice(x) { return x * 2; }\nvar img = new Image();\n</script><script>\n"
				+ "alert([twice(21), img.complete, self.name, window.name, id, window.eval('1+2'), window.eval('2+2'),"
				+ " navigator.appCodeName]);\n");
		// A bare id reads the window's id, which must equal the viewport id that configureViewport
		// gave.
		assertLog("42,true,main,main," + view.getId() + ",3,4,Mozilla");
	}

	@Test
	public void scriptErrorIsListedAndTheNextScriptRuns() throws Exception {
		// Capture starts before the load so that the syntax error report lands in the buffer.
		captureErrors();
		// The first script fails to compile, so none of it runs and ok stays undefined, yet the
		// next script still runs.
		load("e.html", "\nvar ok = 1;\nvar x = ;\n</script><script>alert('next ' + typeof ok)");
		assertLog("next undefined");
		String err = capturedErrors();
		// Line numbers count from the inputLine 0 that StormBase passes, so after the leading
		// newline and "var ok = 1;" the bad line is 2.
		assertTrue(err, err.matches("(?s).*BUG LINE !*\n2: var x = ;.*"));
		// A call to an undefined function comes back from eval as an exception object rather than
		// being thrown.
		assertTrue(run("missing()") instanceof Exception);
	}

	@Test
	public void alertConfirmPromptPrint() throws Exception {
		load("d.html", "alert(confirm('sure?')); alert(prompt('name?')); alert(prompt('age?', 7)); print();");
		// confirm always answers true in PageHost; a prompt without a default shows "typed
		// undefined", and print logs the viewport name main.
		assertLog("confirm sure?|true|prompt name?|typed undefined|prompt age?|typed 7|print main");
	}

	@Test
	public void timers() throws Exception {
		// The expected log needs these rules: a function timer without a delay runs with no
		// arguments; a code string with extra arguments calls the function it names with them, the
		// string 'x' arriving as the value of x ('ex'); clearTimeout with no id or -1 is quietly
		// ignored; a cleared timer never fires; the interval stops itself at n == 3 long before
		// the 300 ms check.
		load("t.html", "var x = 'ex'; function show(a, b) { alert(a + ' ' + b); }\n"
				+ "setTimeout(function() { alert('no delay ' + arguments.length); });\n"
				+ "setTimeout('show(1, 2)', 10, 'x', 2); setTimeout('show', 20, 'x', 3); clearTimeout(); clearTimeout(-1);\n"
				+ "clearTimeout(setTimeout('alert(0)', 30));\n"
				+ "setTimeout(function(a, b) { alert(arguments.length + a + b); }, 40, 'A', 'B');\n"
				+ "var n = 0; var i = setInterval(function() { if (++n == 3) clearInterval(i); }, 5);\n"
				+ "setTimeout(function() { alert('n ' + n); }, 300);");
		assertLog("no delay 0|ex 2|ex 3|2AB|n 3");
	}

	@Test
	public void navigatorScreenPlugins() throws Exception {
		System.setProperty("ice.browser.appName", "Test Browser");
		System.setProperty("ice.browser.appVersion", "9.1");
		// The properties are set before the load because navigator reads them when the page asks.
		load("n.html", "navigator.plugins.refresh(false); alert([navigator.appName, navigator.userAgent,"
				+ " navigator.javaEnabled(), screen.width, screen.colorDepth > 0, navigator.plugins.length,"
				+ " navigator.mimeTypes.length]);");
		// The userAgent is expected as "Mozilla/" plus appVersion, and the plugin and MIME type
		// lists are empty after refresh.
		assertLog("Test Browser,Mozilla/9.1,true," + Toolkit.getDefaultToolkit().getScreenSize().width + ",true,0,0");
		System.clearProperty("ice.browser.appName");
		System.clearProperty("ice.browser.appVersion");
	}

	@Test
	public void statusBar() throws Exception {
		load("s.html", "status = 'busy'; status = 'busy'; defaultStatus = 'ready'; alert(status + defaultStatus);");
		// Two equal status assignments must yield a single statusLine change, and defaultStatus
		// none, while both still read back as set.
		assertLog("statusLine busy|busyready");
	}

	@Test
	public void execScriptRunsTextInTheWindow() throws Exception {
		// execScript evaluates its text in the window, where the page's own var base is visible.
		load("x.html", "var base = 40; alert(execScript('base + 2'));");
		assertLog("42");
	}

	@Test
	public void persistentJavaObjectIsAGlobal() throws Exception {
		// The object is added before the load and must still be a global in the page that loads
		// after it; the page changes the Java buffer through its own method.
		scripter.addPersistentJavaObject(new StringBuffer("java"), StringBuffer.class, "javaBuffer",
				ScriptableObject.READONLY);
		load("j.html", "javaBuffer.append('!'); alert(javaBuffer.toString());");
		assertLog("java!");
	}

	@Test
	public void locationPartsNavigationAndReload() throws Exception {
		// two.html assigns location twice; only the last target, three.html, may load, because
		// each load first drops loads still queued for the viewport.
		page("two.html", "alert('two'); location = 'never.html'; location.href = 'three.html';");
		// The first pass renames the window and reloads; the second queues never.html and then
		// calls stop, which must cancel it.
		page("three.html", "alert('three ' + name); if (name == 'main') { name = 'r'; location.reload(); }"
				+ " else { location.href = 'never.html'; stop(); }");
		page("never.html", "alert('never');");
		String path = page("l.html", "alert([location.protocol, location.host, location.hostname,"
				+ " location.port, location.pathname, location.search, location.hash]);"
				+ " location.pathname = 'two.html';").substring("file://".length());
		// A host, port, query and fragment are added so every location part has a value to check.
		storm.renderContent("file://localhost:8080" + path + "?a=1#frag", null, view.getId());
		assertLog("file:,localhost:8080,localhost,8080," + path + ",?a=1,#frag|two|three main|three r");
	}

	@Test
	public void javascriptUrls() throws Exception {
		load("u.html", "location.href = \"javascript:alert('code ' + name)\";");
		assertLog("code main");
		// The scheme test ignores case and accepts ecmascript as well as javascript.
		assertTrue(scripter.isScripterUrl("JavaScript:") && scripter.isScripterUrl("ecmascript:x"));
		// A space before the colon, or any other scheme, is not a scripter URL.
		assertFalse(scripter.isScripterUrl("javascript :x") || scripter.isScripterUrl("vbscript:x"));
	}

	@Test
	public void historyBackAndForward() throws Exception {
		page("b.html", "alert('b ' + history.length); if (name == 'first') history.go(-1);");
		// history.length counts the back list: 1 after the first link, 0 after go(-1) moves the
		// entry to the forward list, and 1 again after forward() moves it back.
		load("a.html", "if (name == 'main') { name = 'first'; location.href = 'b.html'; }"
				+ " else if (name == 'first') { name = 'second'; alert('a ' + history.length); forward(); }");
		assertLog("b 1|a 0|b 1");
	}

	@Test
	public void openReusesNamedWindowsAndOnlyScriptWindowsClose() throws Exception {
		page("pop.html", "alert([innerWidth, opener.name]); opener.again();");
		page("pop2.html", "alert(innerHeight); close();");
		// pop.html reports 300 and the opener's name and calls again, which opens pop2.html into
		// the same named window, so the ids match and w is still open. pop2 keeps the first height
		// of 200 and closes itself, while close() in o.html must not close main, which the host
		// opened. After 1500 ms the log shows main open and w closed.
		load("o.html", "var w = open('pop.html', 'pop', 'width=300,height=200');\n"
				+ "function again() { alert([open('pop2.html', 'pop').id == w.id, w.closed]); }\n"
				+ "close(); setTimeout('alert([closed, w.closed])', 1500);");
		assertLog("300,main|true,false|200|false,true");
	}

	@Test
	public void modalDialogReturnsItsReturnValue() throws Exception {
		page("dlg.html", "alert([dialogArguments, innerWidth, innerHeight]); returnValue = 'bye'; close();");
		// showModalDialog blocks until the dialog closes and returns its returnValue; 40em comes
		// out as 400 and 200px as 200.
		load("m.html", "alert(showModalDialog('dlg.html', 'hi', 'dialogWidth:40em;dialogHeight:200px'));");
		assertLog("hi,400,200|bye");
	}

	@Test
	public void framesAndTheirParent() throws Exception {
		page("left.html", "parent.seen = shared + parent.name + top.name;");
		page("right.html", "<p>right</p>");
		// left.html sees the page global shared through parent, and both parent and top are main;
		// the 500 ms timer gives the frames time to load before frames is counted, indexed by
		// number and name, and read as a global.
		load("f.html", "var shared = 'global';</script><frameset><frame name='left' src='left.html'>"
				+ "<frame name=right src=right.html></frameset><script>"
				+ "setTimeout(\"alert([frames.length, frames[0].name, frames['right'].name, right.name, seen])\", 500);");
		assertLog("2,left,right,right,globalmainmain");
	}

	@Test
	public void eventHandlers() throws Exception {
		// In the onload attribute, event is the load event whose source is the document, this is
		// the document and window functions such as open stay in scope.
		load("h.html", "document.tag = 'D'; function handler(e) { alert(e.getSource() + this.tag); }</script>"
				+ "<body onload=\"alert([event.getSource() == document, this.tag, typeof open])\">");
		// Waiting for the onload alert keeps the direct handler call from logging first.
		await(1);
		Object handler = WindowObj.getWindowObjOrNull(view).getSlot("handler", scripter.env);
		// The handler is called with the key event as argument and the document as this, giving
		// "key" plus the tag D.
		scripter.evalEventHandler(view.getDocumentObject(), handler, new EventObject("key"), "h", 0, view.getPilot());
		assertLog("true,D,function|keyD");
	}

	@Test
	public void documentAppletCollectionAndMethodValues() throws Exception {
		page("inner.html", "");
		// The page checks that properties set on a method value do not stick, that document slots
		// such as color read as globals, that a Java method of the applet element shows as a
		// function and that frames can be called with one index.
		load("p.html", "<applet name=app code=java.applet.Applet></applet><iframe name=inner src=inner.html>"
				+ "</iframe><script>document.color = 'red'; var f = alert; f.extra = 1; f([alert.name, alert.length,"
				+ " typeof f.extra, color, app.isActive(), typeof app.getOwnerDDocument, frames(0).name]);</script>");
		assertLog("alert,1,undefined,red,false,function,inner");
		// Calling frames with no argument fails as "not a function".
		assertTrue(String.valueOf(run("frames()")).indexOf("not a function") > 0);
		// Calling frames with two arguments fails the same way.
		assertTrue(String.valueOf(run("frames(0, 1)")).indexOf("not a function") > 0);
	}

	@Test
	public void newPageDropsGlobalsAndTimers() throws Exception {
		page("new.html", "alert(typeof kept);");
		// The new page must not see kept, and the 400 ms sleep outlasts the old 300 ms timer, so
		// its alert missing from the log shows the timer was dropped.
		load("old.html", "var kept = 1; setTimeout(\"alert('old timer')\", 300); location.href = 'new.html';");
		Thread.sleep(400);
		assertLog("undefined");
	}

	@Test
	public void scrollingAndSizes() throws Exception {
		// Scrolling adds up to 10+5 and 20+5; inner width and outer height are the 800 by 600
		// default of a viewport without size properties.
		load("sc.html", "scrollTo(10, 20); scrollBy(5, 5); alert([pageXOffset, pageYOffset, innerWidth, outerHeight]);");
		assertLog("15,25,800,600");
	}

	// The rules that the jobs rest on.

	@Test
	public void nameTables() throws Exception {
		// wrong returns the names missing as methods or as properties, so the first alert must be
		// empty. The second checks that assigning numbers to reload, go and javaEnabled leaves
		// them functions and that misspelled names are not reported as present.
		load("k.html", "function wrong(o, methods, values) { var r = [];\n"
				+ "methods = methods.split(' '); values = values.split(' ');\n"
				+ "for (var i in methods) if (typeof o[methods[i]] != 'function') r.push(methods[i]);\n"
				+ "for (var i in values) if (!(values[i] in o)) r.push(values[i]);\n"
				+ "return r.join(' '); }\n"
				+ "alert(wrong(window, 'alert back blur captureEvents clearInterval clearTimeout close confirm debug doClose"
				+ " disableExternalCapture enableExternalCapture execScript find focus forward handleEvent home moveBy moveTo"
				+ " navigate open openDocument print prompt releaseEvents resizeBy resizeTo routeEvent scroll scrollBy"
				+ " scrollTo setInterval setTimeout showModalDialog showModelessDialog stop', 'closed defaultStatus"
				+ " dialogArguments document frames history id innerHeight innerWidth length location locationbar menubar"
				+ " name navigator opener outerHeight outerWidth pageXOffset pageYOffset parent personalbar pilot"
				+ " returnValue scrollbars self screen status statusbar toolbar top window')"
				+ " + wrong(location, 'replace reload', 'hash host href hostname pathname port protocol search')"
				+ " + wrong(history, 'back forward go', 'length')"
				+ " + wrong(navigator, 'javaEnabled preference taintEnabled', 'appCodeName appName appVersion"
				+ " appMinorVersion browserLanguage cookieEnabled language mimeTypes platform plugins userAgent')"
				+ " + wrong(screen, '', 'availHeight availWidth colorDepth height pixelDepth width'));\n"
				+ "location.reload = 1; history.go = 1; navigator.javaEnabled = 1;\n"
				+ "alert(wrong(location, 'reload', '') + wrong(history, 'go', '') + wrong(navigator, 'javaEnabled', '')"
				+ " + ['xop' in window, 'hxxx' in location, 'gone' in history, 'appNamx' in navigator, 'widtx' in screen]);");
		assertLog("|false,false,false,false,false");
		assertEquals(2, WindowObj.getWindowObjOrNull(view).setDynamicValue("alert", "x", scripter.env));
	}

	/**
	 * Each space-separated name=value pair checks one viewport property; a bare name expects null,
	 * e.g. "_win_modal" says the modeless dialog is not modal.
	 */
	private void assertProperties(String id, String properties) {
		String[] pairs = properties.split(" ");
		for (int i = 0; i < pairs.length; i++) {
			String[] pair = pairs[i].split("=");
			// The viewport is looked up by id, which findViewportByName tries before names.
			assertEquals(pairs[i], pair.length > 1 ? pair[1] : null, storm.findViewportByName(id).getProperty(pair[0]));
		}
	}

	@Test
	public void dialogFeaturesAndWindowParameters() throws Exception {
		page("blank.html", "");
		// Per the expected properties, 40em gives 400, a bare dialogLeft of 45 gives 450 by the
		// same factor of ten, and an unreadable dialogTop gives 300. Open's bare resizable becomes
		// yes, scrollbars=no also sets scrolling=no, the width is taken from the fourth argument
		// and location defaults to no.
		load("q.html", "var d = showModelessDialog('', null, 'dialogWidth:300px;dialogHeight:40em;dialogLeft:45;"
				+ "dialogTop:abc12;center:no'); var w = open('blank.html', 'feat', 'resizable,scrollbars=no', 'width=120');"
				+ " alert(d.id + '|' + w.id);");
		// The single alert carries both viewport ids as "dialog id|window id".
		String[] ids = ((String) await(1).elementAt(0)).split("\\|");
		assertProperties(ids[0], "_win_width=300 _win_height=400 _win_left=450 _win_top=300 _win_center=no"
				+ " _win_dialog=yes _win_modal");
		assertProperties(ids[1], "_win_resizable=yes _win_scrollbars=no scrolling=no _win_width=120 _win_location=no");
	}

	@Test
	public void ecmaConversions() {
		EcmaEnv env = scripter.env;
		// toPossibleInt truncates toward zero.
		assertEquals(2, env.toPossibleInt(new Double(2.7)));
		// A negative value comes back as its unsigned 32-bit form, so -2 reads as 4294967294 and
		// subtracting 2^32 restores it.
		assertEquals(-2, env.toPossibleInt(new Double(-2.7)) - 0x100000000L);
		assertEquals(-1, env.toPossibleInt(new Double(Double.NaN)));
		assertEquals(-1, env.toPossibleInt(new Double(Double.POSITIVE_INFINITY)));
		// toLong also truncates toward zero, giving -3 for -3.9.
		assertEquals(-3, env.toLong(new Double(-3.9)));
		// The upper bound counts as in range.
		assertEquals(5, env.checkBound(5, 0, 5));
		try {
			env.toInt(new Double(Double.NaN));
			fail("toInt NaN");
		} catch (RuntimeException expected) {
		}
		try {
			env.checkBound(6, 0, 5);
			fail("checkBound 6");
		} catch (RuntimeException expected) {
		}
		assertEquals(2, env.toPossibleIndex(new Double(2)));
		assertEquals(2, env.toPossibleIndex("2"));
		// Leading zeros, negatives, non-digits and 4294967296, which does not fit 32 bits, are all
		// rejected with -1.
		String[] notIndices = {"02", "-1", "x", "", "4294967296"};
		for (int i = 0; i < notIndices.length; i++) assertEquals(notIndices[i], -1, env.toPossibleIndex(notIndices[i]));
	}

	@Test
	public void debugSourceCacheDropsTheOldestSources() {
		// The all-'\0' array turns into a 30000-character run of zeros behind //, making each
		// source large enough to fill the source cache.
		String padding = "//" + new String(new char[30000]).replace('\0', '0');
		// Both sources are run before errors are captured, so that only the two call errors are
		// recorded.
		run("\nfunction oldest() { missingOld(); }\n" + padding);
		run("\nfunction newest() { missingNew(); }\n" + padding.substring(0, 15000));
		captureErrors();
		run("oldest()");
		run("newest()");
		String err = capturedErrors();
		// The failing newest function is still quoted from the cache, while oldest has been
		// evicted and is not.
		assertTrue(err, err.indexOf("function newest") >= 0);
		assertFalse(err, err.indexOf("function oldest") >= 0);
	}

	@Test
	public void timerIdsWrapToZero() throws Exception {
		// The private counter is set by reflection, since no script can bring it near the limit.
		Field next = WindowObj.class.getDeclaredField("nextTimerID");
		next.setAccessible(true);
		next.setInt(WindowObj.getWindowObj(view, storm), Integer.MAX_VALUE);
		run("alert(setTimeout('0', 1000) + ' ' + setTimeout('0', 1000))");
		// The id after Integer.MAX_VALUE is 0, not a negative number.
		assertLog(Integer.MAX_VALUE + " 0");
	}
}
