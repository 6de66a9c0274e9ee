// Stand-in for the browser engine's renderer of one viewport: scroll position, property changes.
package ice.storm;

import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;

public class Pilot {

	private final Viewport viewport;
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private int scrollX, scrollY;

	Pilot(Viewport viewport) {
		this.viewport = viewport;
	}

	public Viewport getPilotViewport() {
		return viewport;
	}

	public URL getBaseLocation() {
		return viewport.getLocationURL();
	}

	public void getScrollPosition(Point pt) {
		pt.x = scrollX;
		pt.y = scrollY;
	}

	public void setScrollPosition(int x, int y) {
		scrollX = x;
		scrollY = y;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		changes.firePropertyChange(name, oldValue, newValue);
	}

	public void modifiedByScript() {
	}

	public Object execDynamicMethodOnWindow(DynamicObject window, String name, Object[] args,
			DynEnv env) {
		return DynamicObject.NOT_FOUND;
	}

	public Object getDynamicValueOnWindow(DynamicObject window, String name, DynEnv env) {
		return DynamicObject.NOT_FOUND;
	}

	public int setDynamicValueOnWindow(DynamicObject window, String name, Object value,
			DynEnv env) {
		return 0;
	}
}
