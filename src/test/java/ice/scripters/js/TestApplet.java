package ice.scripters.js;

import java.applet.Applet;

/** An applet with one Java method, for pages that hold an applet element. */
public class TestApplet extends Applet {

	public int twice(int x) {
		return 2 * x;
	}
}
