// Stand-in for the browser engine's event thread: runs queued items when due, ends when idle.
package ice.util.event_thread;

import ice.debug.Debug;

import java.util.Vector;

public class EventDispatchThread implements Runnable {

	public abstract static class Item {
		long due;

		protected abstract void execute();
	}

	public interface Filter {
		boolean filterItem(Item item);
	}

	private final Vector queue = new Vector();
	private Thread worker;
	private Item running;
	private Item dropped;

	public synchronized void invokeLater(Item item, long delay) {
		// An item dropped while it runs may not queue itself again.
		if (item == dropped) return;
		item.due = System.currentTimeMillis() + delay;
		int i = queue.size();
		while (i > 0 && ((Item) queue.elementAt(i - 1)).due > item.due) i--;
		queue.insertElementAt(item, i);
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
		notifyAll();
	}

	public void addToPrescheduled(Item item, long delay) {
		invokeLater(item, delay);
	}

	public synchronized void filterItems(Filter filter) {
		for (int i = queue.size() - 1; i >= 0; i--) {
			if (!filter.filterItem((Item) queue.elementAt(i))) queue.removeElementAt(i);
		}
		if (running != null && !filter.filterItem(running)) dropped = running;
		notifyAll();
	}

	public synchronized void clearQueue() {
		queue.removeAllElements();
		dropped = running;
		notifyAll();
	}

	public synchronized boolean isDispatchThread() {
		return Thread.currentThread() == worker;
	}

	private synchronized Item next() throws InterruptedException {
		running = null;
		dropped = null;
		while (!queue.isEmpty()) {
			Item first = (Item) queue.firstElement();
			long wait = first.due - System.currentTimeMillis();
			if (wait <= 0) {
				queue.removeElementAt(0);
				running = first;
				return first;
			}
			wait(wait);
		}
		worker = null;
		return null;
	}

	public void run() {
		try {
			for (Item item; (item = next()) != null;) {
				try {
					item.execute();
				} catch (Throwable t) {
					Debug.ex(t);
				}
			}
		} catch (InterruptedException ex) {
			Debug.ex(ex);
		}
	}
}
