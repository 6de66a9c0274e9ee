// Stand-in for the browser engine's history: back and forward lists of URLs per viewport id.
package ice.storm;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class HistoryManager {

	private final StormBase storm;
	private final Hashtable back = new Hashtable();
	private final Hashtable forward = new Hashtable();

	HistoryManager(StormBase storm) {
		this.storm = storm;
	}

	private Vector list(Hashtable lists, String id) {
		Vector v = (Vector) lists.get(id);
		if (v == null) lists.put(id, v = new Vector());
		return v;
	}

	synchronized void record(String id, URL old) {
		list(back, id).addElement(old.toString());
	}

	public synchronized String[] getBackHistory(String id) {
		Vector v = (Vector) back.get(id);
		if (v == null) return null;
		String[] urls = new String[v.size()];
		v.copyInto(urls);
		return urls;
	}

	public void goBack(String id) {
		step(back, forward, id);
	}

	public void goForward(String id) {
		step(forward, back, id);
	}

	// Moves one URL from one list, puts the current location on the other, and loads that URL.
	private void step(Hashtable from, Hashtable to, String id) {
		String url;
		synchronized (this) {
			Vector v = (Vector) from.get(id);
			Viewport view = storm.findViewportByName(id);
			if (v == null || v.isEmpty() || view == null) return;
			url = (String) v.lastElement();
			v.removeElementAt(v.size() - 1);
			if (view.getLocationURL() != null) list(to, id).addElement(view.getLocationURL().toString());
		}
		storm.load(url, id, false);
	}
}
