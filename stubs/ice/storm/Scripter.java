// Stand-in for the browser engine's scripter base and per-thread context scripter.
package ice.storm;

public abstract class Scripter {

	private static final ThreadLocal context = new ThreadLocal();

	public static Scripter setContextScripter(Scripter scripter) {
		Scripter old = (Scripter) context.get();
		context.set(scripter);
		return old;
	}

	public static Scripter contextScripter() {
		return (Scripter) context.get();
	}

	public abstract void init(StormBase storm);

	public abstract boolean isScripterUrl(String url);

	public abstract Object eval(DynamicObject scope, String code, String inputName, int inputLine,
			Pilot pilot);

	public abstract Object evalEventHandler(DynamicObject scope, Object handler, Object eventObject,
			String inputName, int inputLine, Pilot pilot);

	public abstract boolean evalTimerCode(DynamicObject scope, Object[] args, Pilot pilot);

	public abstract void clearViewport(Viewport vp);

	public abstract void removeViewport(Viewport vp);

	public abstract void addViewport(Viewport vp);

	public Object evalCodeLocation(DynamicObject scope, String location, Pilot pilot) {
		return eval(scope, location.substring(location.indexOf(':') + 1), location, 0, pilot);
	}
}
