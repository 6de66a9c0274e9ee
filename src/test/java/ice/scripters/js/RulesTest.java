package ice.scripters.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ice.scripters.WindowObj;
import ice.storm.Viewport;

import java.lang.reflect.Field;

import org.junit.Test;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest {

	final PageHost host;

	public RulesTest() throws Exception {
		host = new PageHost();
	}

	private Object run(String code) {
		return host.scripter.eval(null, code, "rule", 0, host.view.getPilot());
	}

	private static final String KINDS = "function kinds(o, names) { var r = [];"
			+ " for (var i = 0; i < names.length; i++) r.push(names[i] in o ? typeof o[names[i]] : 'none');"
			+ " return r.join(' '); }\n";

	@Test
	public void nameTables() throws Exception {
		host.load("k.html", "<script>" + KINDS
				+ "alert(kinds(window, ['alert', 'back', 'blur', 'captureEvents', 'clearInterval', 'clearTimeout', 'close',"
				+ " 'confirm', 'debug', 'doClose', 'disableExternalCapture', 'enableExternalCapture', 'execScript', 'find',"
				+ " 'focus', 'forward', 'handleEvent', 'home', 'moveBy', 'moveTo', 'navigate', 'open', 'openDocument',"
				+ " 'print', 'prompt', 'releaseEvents', 'resizeBy', 'resizeTo', 'routeEvent', 'scroll', 'scrollBy',"
				+ " 'scrollTo', 'setInterval', 'setTimeout', 'showModalDialog', 'showModelessDialog', 'stop']));\n"
				+ "alert(kinds(window, ['closed', 'defaultStatus', 'dialogArguments', 'document', 'frames', 'history', 'id',"
				+ " 'innerHeight', 'innerWidth', 'length', 'location', 'locationbar', 'menubar', 'name', 'navigator',"
				+ " 'opener', 'outerHeight', 'outerWidth', 'pageXOffset', 'pageYOffset', 'parent', 'personalbar', 'pilot',"
				+ " 'returnValue', 'scrollbars', 'self', 'screen', 'status', 'statusbar', 'toolbar', 'top', 'window']));\n"
				+ "alert(kinds(location, ['hash', 'host', 'href', 'hostname', 'pathname', 'port', 'protocol', 'search',"
				+ " 'replace', 'reload']));\n"
				+ "alert(kinds(history, ['back', 'forward', 'go', 'length']));\n"
				+ "alert(kinds(navigator, ['appCodeName', 'appName', 'appVersion', 'appMinorVersion', 'browserLanguage',"
				+ " 'cookieEnabled', 'language', 'mimeTypes', 'platform', 'plugins', 'userAgent', 'javaEnabled',"
				+ " 'preference', 'taintEnabled']));\n"
				+ "alert(kinds(screen, ['availHeight', 'availWidth', 'colorDepth', 'height', 'pixelDepth', 'width']));\n"
				+ "location.reload = 1; history.go = 1; navigator.javaEnabled = 1;\n"
				+ "alert(kinds(location, ['reload']) + ' ' + kinds(history, ['go']) + ' ' + kinds(navigator, ['javaEnabled']));\n"
				+ "alert([kinds(window, ['xop', 'nbme']), kinds(location, ['hxxx', 'relxad']), kinds(history, ['gone', 'bxck']),"
				+ " kinds(navigator, ['appNamx', 'javaEnabler']), kinds(screen, ['xolorDepth', 'widtx'])].join(' '));\n"
				+ "</script>");
		host.assertLog(new String[] {
				"function function function function function function function function function function function"
						+ " function function function function function function function function function function function"
						+ " function function function function function function function function function function function"
						+ " function function function function",
				"boolean string object function function function string number number number function object string"
						+ " string function object number number number number object string object object string object"
						+ " function string string string object object",
				"string string string string string string string string function function",
				"function function function number",
				"string string string string string boolean string function string function string function function"
						+ " function",
				"number number number number number number",
				"function function function",
				"none none none none none none none none none none"});
		WindowObj window = WindowObj.getWindowObjOrNull(host.view);
		assertEquals(2, window.setDynamicValue("alert", "x", host.scripter.env));
	}

	private void assertProperties(Viewport view, String[] properties) {
		for (int i = 0; i < properties.length; i += 2)
			assertEquals(properties[i], properties[i + 1], view.getProperty(properties[i]));
	}

	@Test
	public void dialogFeaturesAndWindowParameters() throws Exception {
		host.page("blank.html", "");
		host.load("q.html", "<script>var d = showModelessDialog('', null,"
				+ " 'dialogWidth:300px;dialogHeight:40em;dialogLeft:45;dialogTop:abc12;center:no');"
				+ " var w = open('blank.html', 'feat', 'resizable,scrollbars=no', 'width=120'); alert(d.id + ' ' + w.id);</script>");
		String[] ids = ((String) host.await(1).elementAt(0)).split(" ");
		assertProperties(host.storm.findViewportByName(ids[0]), new String[] {"_win_width", "300", "_win_height", "400",
				"_win_left", "450", "_win_top", "300", "_win_center", "no", "_win_dialog", "yes", "_win_modal", null});
		assertProperties(host.storm.findViewportByName(ids[1]), new String[] {"_win_resizable", "yes",
				"_win_scrollbars", "no", "scrolling", "no", "_win_width", "120", "_win_location", "no"});
	}

	@Test
	public void ecmaConversions() {
		EcmaEnv env = host.scripter.env;
		assertEquals(2, env.toPossibleInt(new Double(2.7)));
		assertEquals(-2, env.toPossibleInt(new Double(-2.7)) - 0x100000000L);
		assertEquals(-1, env.toPossibleInt(new Double(Double.NaN)));
		assertEquals(-1, env.toPossibleInt(new Double(Double.POSITIVE_INFINITY)));
		assertEquals(-1, env.toInt(new Double(-1)));
		assertEquals(-3, env.toLong(new Double(-3.9)));
		assertEquals(5, env.checkBound(5, 0, 5));
		Object[] refused = {new Double(Double.NaN), new Double(1e20), new Double(-1e20)};
		for (int i = 0; i < refused.length; i++) {
			try {
				env.toInt(refused[i]);
				fail("toInt " + refused[i]);
			} catch (RuntimeException expected) {
			}
		}
		try {
			env.toLong(new Double(Double.NaN));
			fail("toLong NaN");
		} catch (RuntimeException expected) {
		}
		try {
			env.checkBound(6, 0, 5);
			fail("checkBound 6");
		} catch (RuntimeException expected) {
		}
		assertEquals(2, env.toPossibleIndex(new Double(2)));
		assertEquals(2, env.toPossibleIndex("2"));
		String[] notIndices = {"02", "-1", "x", "", "2.5", "4294967296"};
		for (int i = 0; i < notIndices.length; i++) assertEquals(notIndices[i], -1, env.toPossibleIndex(notIndices[i]));
	}

	@Test
	public void scripterUrls() {
		assertTrue(host.scripter.isScripterUrl("JavaScript:alert(1)"));
		assertTrue(host.scripter.isScripterUrl("ecmascript:"));
		assertFalse(host.scripter.isScripterUrl("javascript :x"));
		assertFalse(host.scripter.isScripterUrl("vbscript:xyz"));
		assertFalse(host.scripter.isScripterUrl("javascripts:x"));
	}

	@Test
	public void onlyTheFirstWindowEvalIsRewritten() throws Exception {
		run("alert('window.eval' + ' ' + 'window.eval')");
		host.assertLog(new String[] {"/*FCK*/eval window.eval"});
	}

	@Test
	public void debugSourceCacheDropsTheOldestSources() {
		StringBuffer padding = new StringBuffer("//");
		for (int i = 0; i < 3000; i++) padding.append("0123456789");
		run("\nfunction oldest() { missingOld(); }\n" + padding);
		run("\nfunction newest() { missingNew(); }\n" + padding.substring(0, 15000));
		host.captureErrors();
		run("oldest()");
		run("newest()");
		String err = host.capturedErrors();
		assertTrue(err, err.indexOf("function newest") >= 0);
		assertFalse(err, err.indexOf("function oldest") >= 0);
	}

	@Test
	public void textTimerGetsItsArgumentListRebuilt() throws Exception {
		host.load("tt.html", "<script>var x = 'ex'; function show(a, b) { alert(a + ' ' + b); }\n"
				+ "setTimeout('show(1, 2)', 10, 'x', 2); setTimeout('show', 50, 'x', 3);</script>");
		host.assertLog(new String[] {"ex 2", "ex 3"});
	}

	@Test
	public void timerCancelling() throws Exception {
		host.load("tc.html", "<script>setTimeout(\"alert('kept')\", 20); clearTimeout(); clearTimeout(-1);\n"
				+ "var n = 0; var i = setInterval('n++', 10);\n"
				+ "setTimeout(function() { clearInterval(i); var m = n;"
				+ " setTimeout(function() { alert((m > 0) + ' ' + (n == m)); }, 100); }, 100);</script>");
		host.assertLog(new String[] {"kept", "true true"});
	}

	@Test
	public void timerIdsWrapToZero() throws Exception {
		Field next = WindowObj.class.getDeclaredField("nextTimerID");
		next.setAccessible(true);
		next.setInt(WindowObj.getWindowObj(host.view, host.storm), Integer.MAX_VALUE);
		run("alert(setTimeout('0', 1000) + ' ' + setTimeout('0', 1000))");
		host.assertLog(new String[] {Integer.MAX_VALUE + " 0"});
	}

	@Test
	public void methodValuesAndCollectionCalls() throws Exception {
		host.load("mc.html", "<script>var f = alert; f.extra = 1; f(typeof f.extra + ' ' + typeof alert.extra);</script>");
		host.assertLog(new String[] {"undefined undefined"});
		assertTrue(String.valueOf(run("frames()")).indexOf("is not a function") >= 0);
		assertTrue(String.valueOf(run("frames(0, 1)")).indexOf("is not a function") >= 0);
	}
}
