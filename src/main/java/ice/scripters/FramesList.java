/*
 * Presents the child viewports of a window's view as a script list, found by position or by
 * immediate-child name; each hit is wrapped through WindowObj.getWindowObj with the parent
 * window's storm, and a missing child gives null.
 */
package ice.scripters;

import ice.storm.DynamicList;
import ice.storm.Viewport;

public final class FramesList extends DynamicList {

	WindowObj window;

	FramesList(WindowObj w) {
		this.window = w;
	}

	/**
	 * Length is read live from the view, so it follows children added or removed after
	 * construction.
	 */
	protected int getLength() {
		return window.theView.getChildrenCount();
	}

	WindowObj getFrameByIndex(int i) {
		Viewport vp = window.theView.getChildByIndex(i);
		if (vp != null) {
			return WindowObj.getWindowObj(vp, window.storm);
		} else {
			return null;
		}
	}

	protected Object script_item(int i) {
		return getFrameByIndex(i);
	}

	public WindowObj getFrameByName(String name) {

		Viewport vp = window.theView.findImmediateChild(name);
		if (vp != null) {
			return WindowObj.getWindowObj(vp, window.storm);
		} else {
			return null;
		}
	}

	protected Object script_namedItem(String name) {
		return getFrameByName(name);
	}

	public String toString() {
		return "[FramesList: " + getLength() + "]";
	}

}
