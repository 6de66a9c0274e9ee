// Stand-in for the browser engine's viewport: one window or frame with its tree, pilot and page.
package ice.storm;

import ice.util.event_thread.EventDispatchThread;

import java.awt.Component;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class Viewport {

	private static final ThreadLocal contextView = new ThreadLocal();

	String id;
	private String name;
	Viewport parent;
	final Vector children = new Vector();
	private final Hashtable properties = new Hashtable();
	private Object dynamicWrapper;
	Pilot pilot;
	Component pilotComponent;
	DynamicObject document;
	URL location;
	private boolean closed;
	private final EventDispatchThread eventThread = new EventDispatchThread();

	public Viewport() {
	}

	public Viewport(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Viewport getParent() {
		return parent;
	}

	public int getChildrenCount() {
		return children.size();
	}

	public Viewport getChildByIndex(int i) {
		return (i >= 0 && i < children.size()) ? (Viewport) children.elementAt(i) : null;
	}

	public Viewport findImmediateChild(String name) {
		return findByName(children, name);
	}

	public Viewport findViewportInTreeByName(String name) {
		if (parent != null) return parent.findViewportInTreeByName(name);
		Vector all = new Vector();
		getViewAndAllChildren(all);
		return findByName(all, name);
	}

	static Viewport findByName(Vector views, String name) {
		Object[] all = views.toArray();
		for (int i = 0; i != all.length; i++) {
			if (name.equals(((Viewport) all[i]).getName())) return (Viewport) all[i];
		}
		return null;
	}

	public void getViewAndAllChildren(Vector views) {
		views.addElement(this);
		Object[] all = children.toArray();
		for (int i = 0; i != all.length; i++) ((Viewport) all[i]).getViewAndAllChildren(views);
	}

	public Object getProperty(Object key) {
		return properties.get(key);
	}

	public void setProperty(Object key, Object value) {
		if (value == null) properties.remove(key);
		else properties.put(key, value);
	}

	public Object getDynamicWrapper() {
		return dynamicWrapper;
	}

	public void setDynamicWrapper(Object wrapper) {
		dynamicWrapper = wrapper;
	}

	public Pilot getPilot() {
		return pilot;
	}

	public Component getPilotComponent() {
		return pilotComponent;
	}

	public DynamicObject getDocumentObject() {
		return document;
	}

	public URL getLocationURL() {
		return location;
	}

	public URL getBaseURL() {
		return location;
	}

	public EventDispatchThread getEventDispatchThread() {
		return eventThread;
	}

	public static Viewport setContextView(Viewport view) {
		Viewport old = (Viewport) contextView.get();
		contextView.set(view);
		return old;
	}

	public static URL getContextViewBaseURL() {
		Viewport view = (Viewport) contextView.get();
		return view == null ? null : view.getBaseURL();
	}

	synchronized void waitClosed() {
		try {
			while (!closed) wait();
		} catch (InterruptedException ex) {
		}
	}

	synchronized void close() {
		closed = true;
		notifyAll();
	}
}
