// Stand-in for the browser engine's HTML document: the document object of one viewport.
package ice.pilots.html4;

import ice.storm.Viewport;

public class DDocument extends DNode {

	private final Viewport viewport;

	public DDocument(Viewport viewport) {
		super(null);
		this.viewport = viewport;
	}

	public Viewport getDocumentVieport() {
		return viewport;
	}
}
