// Stand-in for the browser engine's document object of a page that is not HTML.
package ice.storm;

public class DocumentProxy extends DynamicObject {

	private final Viewport viewport;

	public DocumentProxy(Viewport viewport) {
		this.viewport = viewport;
	}

	public Viewport getViewport() {
		return viewport;
	}
}
