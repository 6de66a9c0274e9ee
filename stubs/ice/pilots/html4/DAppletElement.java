// Stand-in for the browser engine's applet element: holds the applet it runs.
package ice.pilots.html4;

import java.applet.Applet;

public class DAppletElement extends DNode {

	private final Applet applet;

	public DAppletElement(DDocument owner, Applet applet) {
		super(owner);
		this.applet = applet;
	}

	public Applet getApplet() {
		return applet;
	}
}
