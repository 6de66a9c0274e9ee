// Stand-in for the browser engine's HTML node: belongs to a document and is reflected as Java.
package ice.pilots.html4;

import ice.storm.DynamicObject;

public class DNode extends DynamicObject {

	private final DDocument owner;

	public DNode(DDocument owner) {
		this.owner = owner;
	}

	public DDocument getOwnerDDocument() {
		return owner;
	}

	public Object javaReflectionTarget() {
		return this;
	}
}
