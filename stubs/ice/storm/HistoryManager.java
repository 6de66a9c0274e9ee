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

	private static Vector list(Hashtable lists, String id) {
		if (!lists.containsKey(id)) lists.put(id, new Vector());
		return (Vector) lists.get(id);
	}

	synchronized void record(String id, URL old) {
		list(back, id).addElement(old.toString());
	}

	public synchronized String[] getBackHistory(String id) {
		return back.containsKey(id) ? (String[]) list(back, id).toArray(new String[0]) : null;
	}

	public void goBack(String id) {
		step(back, forward, id);
	}

	public void goForward(String id) {
		step(forward, back, id);
	}

	private void step(Hashtable from, Hashtable to, String id) {
		Viewport view = storm.findViewportByName(id);
		String url;
		synchronized (this) {
			Vector urls = list(from, id);
			if (view == null || urls.isEmpty()) return;
			url = (String) urls.remove(urls.size() - 1);
			if (view.getLocationURL() != null) list(to, id).addElement(view.getLocationURL().toString());
		}
		storm.load(url, id, false);
	}
}
