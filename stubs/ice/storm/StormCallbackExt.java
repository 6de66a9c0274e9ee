// Stand-in for the browser engine's extended callback: printing a viewport.
package ice.storm;

public interface StormCallbackExt extends StormCallback {

	void print(Viewport view);
}
