// Stand-in for the browser engine: holds the viewports, loads pages on their event threads and
// plays a minimal HTML pilot (frames, applets, scripts, body onload) through the scripter.
package ice.storm;

import ice.debug.Debug;
import ice.pilots.html4.DAppletElement;
import ice.pilots.html4.DDocument;
import ice.util.event_thread.EventDispatchThread;

import java.applet.Applet;
import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StormBase {

	private static final Pattern TAG =
		Pattern.compile("<(script|frame|iframe|applet|body)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE =
		Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	private final StormCallback callback;
	private final HistoryManager history = new HistoryManager(this);
	private final Vector viewports = new Vector();
	private Scripter scripter;
	private int lastId;

	/** A queued page load of one viewport. */
	final class Loader extends EventDispatchThread.Item {
		final Viewport view;
		final String url;
		final boolean record;

		Loader(Viewport view, String url, boolean record) {
			this.view = view;
			this.url = url;
			this.record = record;
		}

		protected void execute() {
			show(view, url, record);
		}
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
		synchronized (viewports) {
			for (int i = 0; i != viewports.size(); i++) views.addElement(viewports.elementAt(i));
		}
	}

	public boolean configureViewport(Viewport view, Viewport parent) {
		synchronized (this) {
			view.id = "view" + (++lastId);
		}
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
		synchronized (viewports) {
			for (int i = 0; i != viewports.size(); i++) {
				Viewport view = (Viewport) viewports.elementAt(i);
				if (name.equals(view.getId())) return view;
			}
		}
		return Viewport.findByName(viewports, name);
	}

	public Scripter getScripterForCodeLocation(String location) {
		return (scripter != null && scripter.isScripterUrl(location)) ? scripter : null;
	}

	public void renderContent(String url, String unused, String viewportId) {
		load(url, viewportId, true);
	}

	public void renderContent(ContentLoader loader, String viewportId) {
		load(loader.location, viewportId, true);
	}

	void load(String url, String viewportId, boolean record) {
		Viewport view = findViewportByName(viewportId);
		if (view == null) return;
		stopLoading(viewportId);
		view.getEventDispatchThread().invokeLater(new Loader(view, url, record), 0);
		// A modal view holds its opener until it closes; never its own thread.
		if ("yes".equals(view.getProperty("_win_modal")) && !view.getEventDispatchThread().isDispatchThread())
			view.waitClosed();
	}

	public void stopLoading(String viewportId) {
		Viewport view = findViewportByName(viewportId);
		if (view == null) return;
		view.getEventDispatchThread().filterItems(new EventDispatchThread.Filter() {
			public boolean filterItem(EventDispatchThread.Item item) {
				return !(item instanceof Loader);
			}
		});
	}

	public void clearContent(String mimeType, String viewportId) {
		Viewport view = findViewportByName(viewportId);
		if (view == null) return;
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

	private void show(Viewport view, String spec, boolean record) {
		if (record && view.location != null) history.record(view.getId(), view.location);
		scripter.clearViewport(view);
		String text = "";
		String type = "text/html";
		try {
			view.location = null;
			view.location = new URL(spec);
			URLConnection connection = view.location.openConnection();
			text = read(connection.getInputStream());
			type = connection.getContentType();
		} catch (IOException ex) {
			Debug.p("cannot load " + spec + ": " + ex);
		}
		view.document = makeDocument(view, type);
		if (view.document instanceof DDocument) playHtml(view, (DDocument) view.document, text, spec);
	}

	private static String read(InputStream in) throws IOException {
		Reader reader = new InputStreamReader(in, "UTF-8");
		try {
			StringBuffer text = new StringBuffer();
			char[] buffer = new char[4096];
			for (int n; (n = reader.read(buffer)) > 0;) text.append(buffer, 0, n);
			return text.toString();
		} finally {
			reader.close();
		}
	}

	private void playHtml(Viewport view, DDocument doc, String text, String url) {
		String lower = text.toLowerCase();
		String onload = null;
		Matcher tag = TAG.matcher(text);
		int pos = 0;
		while (pos < text.length() && tag.find(pos)) {
			String name = tag.group(1).toLowerCase();
			Hashtable attributes = attributes(tag.group(2));
			pos = tag.end();
			if (name.equals("script")) {
				int end = lower.indexOf("</script", pos);
				if (end < 0) end = text.length();
				scripter.eval(null, text.substring(pos, end), url, 0, view.getPilot());
				pos = end;
			} else if (name.equals("body")) {
				onload = (String) attributes.get("onload");
			} else if (name.equals("applet")) {
				playApplet(doc, (String) attributes.get("name"), (String) attributes.get("code"));
			} else {
				playFrame(view, (String) attributes.get("name"), (String) attributes.get("src"));
			}
		}
		if (onload != null)
			scripter.evalEventHandler(doc, onload, new EventObject(doc), url, 0, view.getPilot());
	}

	private static Hashtable attributes(String text) {
		Hashtable attributes = new Hashtable();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
			attributes.put(m.group(1).toLowerCase(), value);
		}
		return attributes;
	}

	private static void playApplet(DDocument doc, String name, String code) {
		if (name == null || code == null) return;
		try {
			Applet applet = (Applet) Class.forName(code).newInstance();
			doc.setSlot(name, new DAppletElement(doc, applet), null);
		} catch (Exception ex) {
			Debug.ex(ex);
		}
	}

	private void playFrame(Viewport parent, String name, String src) {
		if (name == null || src == null) return;
		Viewport frame = new Viewport(name);
		configureViewport(frame, parent);
		try {
			URL base = parent.getLocationURL();
			load(base == null ? src : new URL(base, src).toString(), frame.getId(), true);
		} catch (MalformedURLException ex) {
			Debug.p("cannot load frame " + src + ": " + ex);
		}
	}
}
