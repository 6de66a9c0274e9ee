// Stand-in for the browser engine: holds the viewports and loads pages, playing a minimal HTML pilot.
package ice.storm;

import ice.debug.Debug;
import ice.pilots.html4.DAppletElement;
import ice.pilots.html4.DDocument;
import ice.util.event_thread.EventDispatchThread;

import java.applet.Applet;
import java.awt.Container;
import java.net.URL;
import java.net.URLConnection;
import java.util.EventObject;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StormBase {

	private static final Pattern TAG =
		Pattern.compile("<(script|frame|iframe|applet|body)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);

	private final StormCallback callback;
	private final HistoryManager history = new HistoryManager(this);
	private final Vector viewports = new Vector();
	private Scripter scripter;
	private int lastId;

	// A queued page load, as stopLoading finds it.
	abstract static class Loader extends EventDispatchThread.Item {
	}

	public StormBase(StormCallback callback) {
		this.callback = callback;
	}

	public void setScripter(Scripter scripter) {
		this.scripter = scripter;
		scripter.init(this);
	}

	public StormCallback getCallback() {
		return callback;
	}

	public HistoryManager getHistoryManager() {
		return history;
	}

	public void getAllVieports(Vector views) {
		views.addAll(viewports);
	}

	public synchronized boolean configureViewport(Viewport view, Viewport parent) {
		view.id = "view" + (++lastId);
		view.pilot = new Pilot(view);
		view.pilotComponent = new Container();
		view.pilotComponent.setSize(size(view, "_win_width", 800), size(view, "_win_height", 600));
		if (parent != null) {
			view.parent = parent;
			parent.children.addElement(view);
		}
		viewports.addElement(view);
		scripter.addViewport(view);
		return true;
	}

	private static int size(Viewport view, String property, int otherwise) {
		try {
			return Integer.parseInt(String.valueOf(view.getProperty(property)));
		} catch (NumberFormatException ex) {
			return otherwise;
		}
	}

	public Viewport findViewportByName(String name) {
		Object[] all = viewports.toArray();
		for (int i = 0; i != all.length; i++) {
			if (name.equals(((Viewport) all[i]).getId())) return (Viewport) all[i];
		}
		return Viewport.findByName(viewports, name);
	}

	public Scripter getScripterForCodeLocation(String location) {
		return scripter.isScripterUrl(location) ? scripter : null;
	}

	public void renderContent(String url, String unused, String viewportId) {
		load(url, viewportId, true);
	}

	public void renderContent(ContentLoader loader, String viewportId) {
		load(loader.location, viewportId, true);
	}

	void load(final String url, String viewportId, final boolean record) {
		final Viewport view = findViewportByName(viewportId);
		if (view == null) return;
		stopLoading(viewportId);
		view.getEventDispatchThread().invokeLater(new Loader() {
			protected void execute() {
				if (record && view.location != null) history.record(view.getId(), view.location);
				scripter.clearViewport(view);
				String text = "";
				String type = "text/html";
				try {
					view.location = null;
					view.location = new URL(url);
					URLConnection connection = view.location.openConnection();
					Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
					text = in.hasNext() ? in.next() : "";
					in.close();
					type = connection.getContentType();
				} catch (Exception ex) {
					Debug.p("cannot load " + url + ": " + ex);
				}
				view.document = makeDocument(view, type);
				if (view.document instanceof DDocument) playHtml(view, (DDocument) view.document, text, url);
			}
		}, 0);
		// A modal view holds its opener until it closes.
		if ("yes".equals(view.getProperty("_win_modal")) && !view.getEventDispatchThread().isDispatchThread())
			view.waitClosed();
	}

	public void stopLoading(String viewportId) {
		findViewportByName(viewportId).getEventDispatchThread().filterItems(new EventDispatchThread.Filter() {
			public boolean filterItem(EventDispatchThread.Item item) {
				return !(item instanceof Loader);
			}
		});
	}

	public void clearContent(String mimeType, String viewportId) {
		Viewport view = findViewportByName(viewportId);
		view.location = null;
		view.document = makeDocument(view, mimeType);
	}

	private static DynamicObject makeDocument(Viewport view, String mimeType) {
		if (mimeType != null && mimeType.indexOf("html") >= 0) return new DDocument(view);
		return new DocumentProxy(view);
	}

	public void closeViewport(String viewportId) {
		Viewport view = findViewportByName(viewportId);
		if (view == null) return;
		scripter.removeViewport(view);
		if (view.parent != null) view.parent.children.removeElement(view);
		Vector closing = new Vector();
		view.getViewAndAllChildren(closing);
		viewports.removeAll(closing);
		view.close();
	}

	private void playHtml(Viewport view, DDocument doc, String text, String url) {
		String lower = text.toLowerCase();
		String onload = null;
		Matcher tag = TAG.matcher(text);
		for (int pos = 0; tag.find(pos);) {
			String name = tag.group(1).toLowerCase();
			String attributes = tag.group(2);
			pos = tag.end();
			try {
				if (name.equals("script")) {
					int end = lower.indexOf("</script", pos);
					pos = end < 0 ? text.length() : end;
					scripter.eval(null, text.substring(tag.end(), pos), url, 0, view.getPilot());
				} else if (name.equals("body")) {
					onload = attribute(attributes, "onload");
				} else if (name.equals("applet")) {
					Applet applet = (Applet) Class.forName(attribute(attributes, "code")).newInstance();
					doc.setSlot(attribute(attributes, "name"), new DAppletElement(doc, applet), null);
				} else {
					Viewport frame = new Viewport(attribute(attributes, "name"));
					configureViewport(frame, view);
					load(new URL(view.getLocationURL(), attribute(attributes, "src")).toString(), frame.getId(), true);
				}
			} catch (Exception ex) {
				Debug.ex(ex);
			}
		}
		if (onload != null)
			scripter.evalEventHandler(doc, onload, new EventObject(doc), url, 0, view.getPilot());
	}

	private static String attribute(String attributes, String name) {
		Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
			Pattern.CASE_INSENSITIVE).matcher(attributes);
		if (!m.find()) return null;
		return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
	}
}
