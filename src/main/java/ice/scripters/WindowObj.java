/*
 * Script-facing window object that binds a script engine's window names to one Viewport and the
 * StormBase that renders it. Scripts reach it through execDynamicMethod, getDynamicValue and
 * setDynamicValue: each first lets the Pilot answer, then maps the name through toDynamicId to a
 * masked integer id and switches on it in the private int-keyed overloads. Timers and delayed
 * closes are queued as items on the viewport's EventDispatchThread and removed again with a
 * TimerCleaner filter. open() and showModalDialog/showModelessDialog create child viewports,
 * passing the opener and dialog arguments through viewport properties that the child's constructor
 * reads back. A modal dialog's returnValue travels back to the opener's childDialogReturnValue in
 * detachFromStorm.
 */
package ice.scripters;

import com.dassault_systemes.catweb.base.net.url.PortalURL;

import ice.storm.ContentLoader;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Pilot;
import ice.storm.Scripter;
import ice.storm.StormBase;
import ice.storm.StormCallback;
import ice.storm.StormCallbackExt;
import ice.storm.Viewport;
import ice.util.event_thread.EventDispatchThread;

import java.awt.Component;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public final class WindowObj extends DynamicObject {

  // Properties stored in Viewport's property list
  private static final Object WINDOW_OBJ_PROPERTY        = new Object();
  /**
   * Identity key, not a string. open() and script_showDialog set it on a new Viewport before
   * configureViewport, and the constructor reads it back as theOpener.
   */
  private static final Object WINDOW_OPENER_PROPERTY     = new Object();
  /**
   * Identity key under which script_showDialog stores the second showDialog argument, read back by
   * the constructor into dialogArgs.
   */
  private static final Object DIALOG_ARGS_PROPERTY       = new Object();

  /**
   * Stores scheduled execution in an event thread queue.
   */
  static final class ScriptTimer extends EventDispatchThread.Item {

    ScriptTimer(WindowObj window)
    {
      this.window = window;
    }

    /**
     * Runs the timer's stored script arguments through the scripter saved in env. It does nothing
     * once the window has no Pilot. An interval re-queues this same item with the same delay only
     * when evalTimerCode returns true, so its timer_id stays valid for clearInterval across every
     * repetition.
     */
    protected void execute()
    {
      Pilot pilot = window.getPilot();
      if (pilot != null) {
        if (env.getScripter().evalTimerCode(window, args, pilot)) {
          if (shouldRepeat)
            window.getEventDispatchThread().invokeLater(this, delay);
        }
      }
    }

    /**
     * Compared by identity in TimerCleaner, so one window's clearTimeout never removes another
     * window's timers.
     */
    final WindowObj window;

    /**
     * Id handed back to the script by setTimer, unique per window until nextTimerID wraps.
     */
    int timer_id;
    boolean shouldRepeat;
    long delay;
    Object[] args;
    DynEnv env;

  }

  /**
   * This class is used to close a window asynchronously.
   */
  static final class WindowCloser extends EventDispatchThread.Item {

    WindowCloser(WindowObj window)
    {
      this.window = window;
    }

    /**
     * Invoked from the event queue after the delay script_close chose.
     */
    protected void execute()
    {
      window.script_doClose();
    }

    WindowObj window;

  }

  /**
   * This class cancels scheduled timers inside a window scope.
   */
  static final class TimerCleaner implements EventDispatchThread.Filter {

    /**
     * When clear_all is true, timer_id is ignored and every ScriptTimer of the window matches.
     */
    TimerCleaner(WindowObj window, int timer_id, boolean clear_all)
    {
      this.window    = window;
      this.timer_id  = timer_id;
      this.clear_all = clear_all;
    }

    /**
     * Returns false only for a ScriptTimer owned by this window whose id matches, or any such
     * timer when clear_all is set. Items of other kinds, and timers of other windows, always get
     * true.
     */
    public boolean filterItem(EventDispatchThread.Item item)
    {
      if (item instanceof ScriptTimer) {
        ScriptTimer timer = (ScriptTimer)item;
        if (timer.window == window) {
          if (clear_all || timer.timer_id == timer_id) {
            return false;
          }
        }
      }
      return true;
    }

    WindowObj window;
    int timer_id; // When clear_all is false
    boolean clear_all;

  }

  /**
   * Source of timer ids. It starts at 0, increments per setTimer call and is reset to 0 if
   * incrementing overflows to a negative value.
   */
  private int nextTimerID = 0;
  /**
   * Lazily created and shared by every WindowObj, so all windows expose the same screen object.
   */
  private static volatile ScreenObj shared_screen;

  StormBase storm;
  Viewport theView;
  WindowObj theOpener;
  
  /**
   * _currentStatus is compared before firing a change, so assigning the same status twice fires no
   * second statusLine event. _defaultStatus is only stored and returned.
   */
  String _defaultStatus = "";
  String _currentStatus = "";
  
  final HistoryObj theHistory = new HistoryObj(this);
  final LocationObj theLocation = new LocationObj(this);
  final FramesList theFrames = new FramesList(this);
  
  /**
   * Set once from the viewport property in the constructor and read by the dialogArguments field.
   */
  private Object dialogArgs = null;
  private Object dialogReturnValue    = null;
  /**
   * Filled by a child dialog's detachFromStorm and returned by script_showDialog for modal
   * dialogs.
   */
  private Object childDialogReturnValue    = null;

  /**
   * The viewport's properties must already hold opener and dialog arguments when this runs,
   * because they are read only here. getWindowObj creates the object after open() or
   * script_showDialog has set them.
   */
  public WindowObj(StormBase storm, Viewport theView)
  {
    this.storm = storm;
    this.theView = theView;
    theOpener = (WindowObj)theView.getProperty(WINDOW_OPENER_PROPERTY);
    dialogArgs = theView.getProperty(DIALOG_ARGS_PROPERTY);
  }

  /**
   * Hands this window's returnValue to the opener before unlinking, then clears theView. After
   * this call the closed field reads true, and methods that use theView directly can no longer be
   * called.
   */
  public void detachFromStorm()
  {
    if (theOpener != null) {
      theOpener.childDialogReturnValue = dialogReturnValue;
    }
    removeWindowObj(theView);
    theView = null;
    theOpener = null;
  }

  public static WindowObj getWindowObjOrNull(Viewport view)
  {
    return (WindowObj)view.getDynamicWrapper();
  }

  /**
   * Lazily creates and attaches the wrapper. The value is re-read from the view after setting, so
   * the caller gets whatever the view actually holds.
   */
  public static WindowObj getWindowObj(Viewport view, StormBase storm)
  {
    WindowObj localWindow = (WindowObj)view.getDynamicWrapper();
    if (localWindow == null) {
      WindowObj newWindow = new WindowObj(storm, view);
      view.setDynamicWrapper(newWindow);
      localWindow = (WindowObj)view.getDynamicWrapper();
    }
    return localWindow;
  }

  public static void removeWindowObj(Viewport view)
  {
    view.setDynamicWrapper(null);
  }

  public EventDispatchThread getEventDispatchThread()
  {
    return theView.getEventDispatchThread();
  }

  /**
   * Removes this window's timers first, then everything else in the queue, including a pending
   * WindowCloser, before the object and its history, location and frames objects are detached.
   */
  public void unlinkAllSlots()
  {

    clearTimerEvents(0, true);
    getEventDispatchThread().clearQueue();
    
    // Detach the object
    super.unlinkAllSlots();
    theHistory.unlinkAllSlots();
    theLocation.unlinkAllSlots();
    theFrames.unlinkAllSlots();

  }

  /**
   * Accepts a task and performs no action.
   */
  public void cancelExecution(EventDispatchThread.Item task)
  {}

  public DynamicObject getDocument()
  {
    return theView.getDocumentObject();
  }

  String getId()
  {
    return theView.getId();
  }
  
  public String getName()
  {
    return theView.getName();
  }

  public Viewport getViewport()
  {
    return theView;
  }

  /**
   * Resolves the parent viewport to its wrapper, creating one if needed. A top-level view yields
   * null.
   */
  public WindowObj getParent()
  {
    Viewport parentView = theView.getParent();
    return (parentView != null)
        ? getWindowObj(parentView, storm)
        : null;
  }

  /**
   * Script-visible parent: a top-level window is its own parent, so window.parent is never null.
   */
  public WindowObj script_getParent()
  {
    WindowObj parent = getParent();
    return (parent == null) ? this : parent;
  }

  public FramesList getFrames()
  {
    return theFrames;
  }

  /**
   * Walks parent links until a viewport has no parent and returns that root's wrapper. For a frame
   * nested two levels deep, this takes two steps up.
   */
  public WindowObj getTop()
  {
    Viewport cur = theView;
    while (true) {
      Viewport parent = cur.getParent();
      if (parent == null)
        return getWindowObj(cur, storm);
      cur = parent;
    }
  }

  public LocationObj getLocation()
  {
    return theLocation;
  }

  /**
   * Size of the pilot component, or 0 while there is none. Both innerHeight and outerHeight report
   * this value.
   */
  private int getInnerHeight()
  {
    Component renderer = theView.getPilotComponent();
    return (renderer != null) 
      ? renderer.getSize().height
      : 0;
  }

  private int getInnerWidth()
  {
    Component renderer = theView.getPilotComponent();
    return (renderer != null) 
      ? renderer.getSize().width
      : 0;
  }
  
  NavigatorObj getNavigator()
  {
    return null;
  }
  
  /**
   * Current horizontal scroll position from the Pilot, or 0 without a Pilot. getPageYOffset works
   * the same way for y.
   */
  private int getPageXOffset()
  {
    Pilot pilot = getPilot();
    if (pilot != null) {
      Point pt = new Point();
      pilot.getScrollPosition(pt);
      return pt.x;
    }
    return 0;
  }

  private int getPageYOffset()
  {
    Pilot pilot = getPilot();
    if (pilot != null) {
      Point pt = new Point();
      pilot.getScrollPosition(pt);
      return pt.y;
    }
    return 0;
  }

  /**
   * Returns null both when the window is detached (theView null) and when the view has no Pilot
   * yet.
   */
  Pilot getPilot()
  {
    Viewport view = theView;
    if (view != null) {
      Pilot pilot = view.getPilot();
      if (pilot != null) {
        return pilot;
      }
    }
    return null;
  }
  
  /**
   * The check and create are not synchronized, so two first calls running at once may each build a
   * ScreenObj. The later write wins.
   */
  private ScreenObj getScreen()
  {
    if (shared_screen == null) {
      shared_screen = new ScreenObj();
    }
    return shared_screen;
  }

  /**
   * Resolves spec against the context view's base URL, falling back to this view's base URL. If
   * neither exists, spec must be absolute. A malformed result, or a null spec, yields null.
   */
  private URL constructFullURL(String spec)
  {
    if (spec != null) {
      URL baseURL = Viewport.getContextViewBaseURL();
      if (baseURL == null)
        baseURL = theView.getBaseURL();
      try {
        return (baseURL == null) 
          ? new URL(spec)
          : new URL(baseURL, spec);
      } catch (MalformedURLException ex) {}
    }
    return null;
  }

  /**
   * Same base-URL resolution as constructFullURL, but it builds a PortalURL. It is used as the
   * fallback when java.net.URL rejects the spec; on failure it prints the stack trace and returns
   * null.
   */
  private PortalURL constructFullPortalURL(String spec)
  {
	  PortalURL portalURL = null;

	  if (spec != null){
		  URL baseURL = Viewport.getContextViewBaseURL();
		  if (baseURL == null)
			  baseURL = theView.getBaseURL();
		  try {
			  portalURL = (baseURL == null) 
					  ? new PortalURL(spec)
							  :  new PortalURL(baseURL, spec);
		  } catch (MalformedURLException ex) {
			  ex.printStackTrace();
		  }
	  }

	  return portalURL;
  }


  /**
   * A request line that some scripter claims as a code location is evaluated rather than loaded.
   * Otherwise it is resolved as a URL, then as a PortalURL, and rendered into this viewport by id.
   * If both fail to parse, nothing happens.
   */
  void setLocation(String requestline)
  {

    Scripter scripter = storm.getScripterForCodeLocation(requestline);

    if (scripter != null) {
      scripter.evalCodeLocation(null, requestline, getPilot());
    } else {
    	URL url = constructFullURL(requestline);
		if (url != null) {
			storm.renderContent(url.toString(), null, theView.getId());
		} else {
			PortalURL portalUrl = constructFullPortalURL(requestline);
			if (null != portalUrl) {
				storm.renderContent(portalUrl.toString(), null, theView.getId());
			}

		}
    }
  }

  /**
   * Fires a statusLine property change on the Pilot only when the text actually differs.
   */
  private void script_setStatus(String status)
  {
    if (!_currentStatus.equals(status)) {
      _currentStatus = status;
      theView.getPilot().firePropertyChange("statusLine", null, status);
    }
  }

  /**
   * Alerts are silently dropped when the storm has no callback.
   */
  private void script_alert(String message)
  {
    StormCallback callback = storm.getCallback();
    if (callback != null) {
      callback.message(theView, message);
    }
  }
  
  private void script_blur() {}

  private void script_captureEvents(Object type) {}

  /**
   * env.toInt(args[0]) in the dispatcher requires at least one argument.
   */
  private void script_clearInterval(int timer_id)
  {
    clearTimerEvents(timer_id, false);
  }

  /**
   * Ignores a call with no arguments, and ids that toPossibleInt maps to a negative value, so
   * clearTimeout() or clearTimeout(null) removes nothing.
   */
  private void script_clearTimeout(Object[] args, DynEnv env)
  {
    if (args.length != 0) {
      long timer_id = env.toPossibleInt(args[0]);
      if (timer_id >= 0) {
        clearTimerEvents((int)timer_id, false);
        return;
      }
    }
  }

  /**
   * Removes matching ScriptTimer items from the whole dispatch queue in one filtering pass.
   */
  private void clearTimerEvents(int timer_id, boolean clear_all)
  {
    TimerCleaner cleaner = new TimerCleaner(this, timer_id, clear_all);
    getEventDispatchThread().filterItems(cleaner);
  }

  /**
   * Only a top-level window that has an opener (one created by open or showDialog) can be closed
   * by script. The close itself is queued 500 ms later on the event thread instead of running
   * inside the calling script.
   */
  private void script_close(Object[] args, DynEnv env)
  {
    if (theView.getParent() == null && theOpener != null) {
      WindowCloser closer = new WindowCloser(this);
      getEventDispatchThread().addToPrescheduled(closer, 500);
    }
  }
  
  private void script_doClose()
  {
    storm.closeViewport(theView.getId());
  }

  /**
   * Without a callback the answer is always false.
   */
  private boolean script_confirm(String str)
  {
    StormCallback callback = storm.getCallback();
    return (callback == null) ? false : callback.confirm(theView, str);
  }

  private void script_debug(Object[] args, DynEnv env) {}

  private void script_disableExternalCapture() {}

  private void script_enableExternalCapture() {}

  private Object script_execScript(Object[] args, DynEnv env)
  {
    String str = env.toStr(args, 0);
    return env.getScripter().eval(this, str, "<source fed to window.execScript()>",
                                  0, theView.getPilot());
  }

  private boolean script_find(Object[] args, DynEnv env)
  {
  return false;
  }

  private void script_focus()
  {}

  private void script_handleEvent(Object event) {}

  private void script_home() {}

  private void script_moveBy(int x, int y) {}

  private void script_moveTo(int x, int y) {}

  /**
   * First argument is the MIME type and second the content. A missing or null argument leaves that
   * value null, and the call always yields VOID_MARK.
   */
  private Object script_openDocument(Object[] args, DynEnv env)
  {
    String mimeType = null;
    String content = null;
    if (args.length != 0) {
      Object arg = args[0];
      if (arg != null)
        mimeType = env.toStr(arg);
      if (args.length != 1) {
        arg = args[1];
        if (arg != null)
            content = env.toStr(arg);
      }
    }
    openDocument(mimeType, content);
    return VOID_MARK;
  }

  private void openDocument(String mimeType, String content)
  {}

  /**
   * Collects url, name and features from the script arguments, in that order. A null second
   * argument leaves name null, so convert_window_name_for_open falls back to the default target.
   */
  private Object script_open(Object[] args, DynEnv env)
  {
    String url = null;
    String name = null;
    String features = null;

    int n = args.length;

    if (n >= 1) {
      url = env.toStr(args, 0);

      if (n >= 2) {

        if (args[1] != null)
          name = env.toStr(args, 1);

        if (n >= 3) {
          features = env.toStr(args, 2);
          if (n >= 4) {
            // Join any extra arguments into the features string
            StringBuffer buffer = new StringBuffer();
            buffer.append(features);
            // For open("a.html", "w", "width=100", "height=50") the features become
            // "width=100,height=50".
            for (int i = 3; i != n; ++i) {
              buffer.append(',');
              buffer.append(env.toStr(args[i]));
            }
            features = buffer.toString();
          }
        }
      }
    }
    return open(url, name, features);
  }

  /**
   * Reads the window_target context field, if the current DynEnv context has one.
   */
  private String default_window_name_for_open()
  {
    String name = null;
    Object value = DynEnv.getContextFieldOrNull("window_target");
    if (value != null) {
      name = value.toString();
    }
    return name;
  }

  /**
   * A null or empty name becomes the default target. A name matching a viewport in this tree is
   * replaced by that viewport's id, so later lookups see an existing window id; an unknown name
   * passes through unchanged.
   */
  private String convert_window_name_for_open(String name)
  {
    if (name == null || name.length() == 0) {
      // Fall back to the default target
      name = default_window_name_for_open();
    }
    if (name != null) {
      Viewport named_view = theView.findViewportInTreeByName(name);
      if (named_view != null) {
        // Make sure that name represent existsing window id
        name = named_view.getId();
      }
    }
    return name;
  }

  /**
   * Reuses a viewport found under the resolved name, or builds a new one with the parsed features
   * and this window as opener. A new viewport is started with empty HTML content. The url is then
   * loaded into whichever viewport was chosen, and that viewport's window object is returned.
   */
  private Object open(String url, String name, String features)
  {

        // Resolved before the name lookup; a null or unresolvable url leaves this null and
        // triggers the PortalURL fallback below.
        URL fullURL = constructFullURL(url);

    // Resolve the name to a viewport id
    name = convert_window_name_for_open(name);

    // 1. Find window
    // 2. Construct a view if necessary
    Viewport newView = null;

    if (name != null) {
      newView = storm.findViewportByName(name);
    }

    if (newView == null) {
      // create new view
      newView = new Viewport(name);
      if (features != null) {
        convertWindowParamsIntoProperties(newView, features);
      }
      newView.setProperty(WINDOW_OPENER_PROPERTY, this);
      // If the storm refuses the new viewport, the script receives null instead of a window
      // object.
      if (!storm.configureViewport(newView, null)) {
        return null;
      }
      // empty content
      storm.clearContent("text/html", newView.getId());
    }

    // There is an url: render it in new view
    if (fullURL != null) {
      ContentLoader loader = new ContentLoader(fullURL, null);
      storm.renderContent(loader, newView.getId());
    }
    else {
      // When java.net.URL rejects the address, the PortalURL form is loaded instead. If that fails
      // too, the viewport keeps its existing or empty content.
      PortalURL portalURL = constructFullPortalURL(url);
      if (null != portalURL) {
        ContentLoader loader = new ContentLoader(null, portalURL.toString(), null);
        storm.renderContent(loader, newView.getId());
      }
    }

    //视图对象
    return getWindowObj(newView, storm);
  }
  
  /**
   * Arguments are url, dialog arguments and a feature string. The local dialogArgs shadows the
   * field: it is handed to the child through DIALOG_ARGS_PROPERTY and does not change this
   * window's own dialogArguments.
   */
  private Object script_showDialog(Object[] args, boolean modal, DynEnv env)
  {
	  URL fullUrl = null;
	  String url = null;
	  String features = null;
	  Object dialogArgs = null;
	  
	  if (args.length > 0) {
		  url = env.toStr(args, 0);
	  }
	  if (args.length > 1) {
		  Object arg = args[1];
		  if (arg != null) {
			  dialogArgs = arg;
		  }
	  }
	  if (args.length > 2) {
		  Object arg = args[2];
		  if (arg != null) {
			  features = env.toStr(args, 2);
		  }
	  }
	  
	  // The url is resolved against the Pilot's base location rather than through
	  // constructFullURL. An empty or malformed url leaves fullUrl null, and the dialog gets blank
	  // HTML.
	  if (url != null && url.length() > 0) {
		  try {
			  fullUrl = new URL(theView.getPilot().getBaseLocation(), url);
		  } catch (MalformedURLException ex) {
		  }
		  
	  }
	  
	  // Unnamed viewport; opener and arguments must be set before configureViewport creates the
	  // window object for it.
	  Viewport dialogView = new Viewport();
	  
	  if (features != null) {
		  convertDialogFeaturesIntoProperties(dialogView, features);
	  }
	  if (modal) {
		  dialogView.setProperty("_win_modal", "yes");
	  }
	  dialogView.setProperty(WINDOW_OPENER_PROPERTY, this);
	  dialogView.setProperty(DIALOG_ARGS_PROPERTY, dialogArgs);
	  if (!storm.configureViewport(dialogView, null)) {
		  return null;
	  }
	  
	  if (fullUrl != null) {
		  storm.renderContent(fullUrl.toExternalForm(), null, dialogView.getId());
	  } else {
		  storm.clearContent("text/html", dialogView.getId());
	  }
	  // A modal call returns whatever childDialogReturnValue holds when configureViewport and
	  // rendering have returned; a modeless call returns the dialog's window object.
	  if (modal) {
		  return childDialogReturnValue;
	  } else {
		  return getWindowObj(dialogView, storm);
	  }
  }
  
  /**
   * Parses a dialog size or position. A value containing "px" is in pixels (units 1, default 300);
   * anything else is multiplied by 10, with default 30 times 10 = 300. Examples: "20px" gives 20,
   * "40em" gives 400, a bare "300" gives 3000, and "abc" gives 300.
   */
  private int parseMetric(String metric)
  {
	  int units = 1;
	  int defaultLength = 300;
	  if (metric.indexOf("px") == -1) {
		  units = 10;
		  defaultLength = 30;
	  }

	  // Succeeds only for a bare integer such as "12". Units like "px" make it throw and fall
	  // through to the digit scan.
	  try {
		  int num = Integer.parseInt(metric);
		  return num * units;
	  } catch (NumberFormatException ex) {
	  }
	  
	  int metricLen = metric.length();
	  int i = 0;
	  int firstDigitPos = -1;
	  int lastDigitPos = -1;
	  boolean hasDigit = false;
	  boolean hasTrailingNonDigit = false;
	  char ch;
	  
	  //find 1st digit
	  while (i < metricLen && !hasDigit) {
		  ch = metric.charAt(i);
		  if ((ch >= '0') && (ch <= '9')) {
			  hasDigit = true;
		  }
		  i++;
	  }
	  
	  // i has already moved one past the first digit, so the digit sits at i - 1.
	  if (hasDigit) {
		  firstDigitPos = i - 1;
	  }
	  
	  //find trailing nondigit
	  while (i < metricLen && !hasTrailingNonDigit) {
		  ch = metric.charAt(i);
		  if ((ch < '0') || (ch > '9')) {
			  hasTrailingNonDigit = true;
		  }
		  i++;
	  }
	  
	  // When a trailing non-digit was found, i - 1 is its index, giving an exclusive end for
	  // substring. For "40em" the first loop ends with firstDigitPos 0 and the second stops at
	  // 'e', index 2, so "40" is parsed.
	  lastDigitPos = i - 1;
	  
	  // Text with digits but no trailing unit, such as "a12", is not parsed here and falls to the
	  // default.
	  if (hasDigit && hasTrailingNonDigit) {
		  try {
			  int num = Integer.parseInt(metric.substring(firstDigitPos,
					  							lastDigitPos));
			  return num * units;
		  }
		  catch (NumberFormatException ex) {

		  }
	  }
	  
	  // No usable number was found, for example "px" alone yields 300 * 1.
	  return defaultLength * units;
  }
  
  /**
   * Parses showModalDialog features such as "dialogWidth:40em;resizable:yes". Each key becomes a
   * _win_ property of the dialog viewport, after the dialog defaults are set.
   */
  private void convertDialogFeaturesIntoProperties(Viewport dialogView, String features)
  {
	  StringTokenizer st = new StringTokenizer(features, ";");
	  // Defaults are written only when at least one token exists, and before the loop, so a listed
	  // feature such as resizable:yes overrides the default "no".
	  if (st.hasMoreTokens()) {
		  dialogView.setProperty("_win_center", "yes");
		  dialogView.setProperty("_win_dialogHide", "no");
		  dialogView.setProperty("_win_edge", "raised");
		  dialogView.setProperty("_win_help", "yes");
		  dialogView.setProperty("_win_resizable", "no");
		  dialogView.setProperty("_win_scroll", "yes");
		  dialogView.setProperty("_win_status", "yes");
		  dialogView.setProperty("_win_unadorned", "no");
		  
		  dialogView.setProperty("_win_location", "no");
		  dialogView.setProperty("_win_toolbar", "no");
		  dialogView.setProperty("_win_menubar", "no");
		  dialogView.setProperty("_win_dialog", "yes");
	  }
	  
	  while (st.hasMoreTokens()) {
		  String token = st.nextToken();
		  String key = null;
		  String value = null;
		  int pos = token.indexOf(':');
		  // Tokens without a colon, or with it in first position, leave key null and are skipped.
		  if (pos > 0) {
			  key = token.substring(0, pos).trim();
			  value = token.substring(pos + 1).trim();
		  }
		  if ((key != null) && (key.length() > 0) && (value != null) && (value.length() > 0)) {
			  // The four dialog geometry keys are renamed to the plain window keys and converted
			  // with parseMetric. For dialogWidth:40em this stores _win_width = "400".
			  if (key.equals("dialogHeight")) {
				  key = "height";
				  value = String.valueOf(parseMetric(value));
			  }
			  else if (key.equals("dialogWidth")) {
				  key = "width";
				  value = String.valueOf(parseMetric(value));
			  }
			  else if (key.equals("dialogLeft")) {
				  key = "left";
				  value = String.valueOf(parseMetric(value));
			  }
			  else if (key.equals("dialogTop")) {
				  key = "top";
				  value = String.valueOf(parseMetric(value));
			  }
			  dialogView.setProperty("_win_" + key, value);
		  }
	  }
  }

  /**
   * Parses window.open features such as "width=200,resizable". Each token is stored as a _win_
   * property of the new viewport, after the decoration defaults are applied.
   */
  private void convertWindowParamsIntoProperties(Viewport newView, String params)
  {
  StringTokenizer st = new StringTokenizer(params, ",");
  // Only when some features are given do location, menu, status and tool bars default to off. A
  // listed feature such as status=yes then overrides its default in the loop.
  if (st.hasMoreTokens()) {
    // Turn off window decorations for windows opened by open()
    newView.setProperty("_win_location", "no");
    newView.setProperty("_win_menubar", "no");
    newView.setProperty("_win_status", "no");
    newView.setProperty("_win_toolbar", "no");
  }
  while (st.hasMoreTokens()) {
    String token = st.nextToken();
    String key = null;
    String value = null;
    // A bare token becomes key=yes, so "resizable" stores _win_resizable = "yes". A token with an
    // empty value, such as "width=", is dropped by the length check.
    int pos = token.indexOf('=');
    if (pos > 0) {
      key = token.substring(0, pos).trim();
      value = token.substring(pos + 1).trim();
    }
    else {
      key = token.trim();
      value = "yes";
    }
    if (key != null && key.length() > 0 && value != null && value.length() > 0) {
      newView.setProperty("_win_" + key, value);
      // scrollbars is also copied to the plain scrolling property, in addition to _win_scrollbars.
      if (key.equals("scrollbars")) {
        newView.setProperty("scrolling", value);
      }
    }
  }
  }

  private Object script_getDialogArguments()
  {
	  return dialogArgs;
  }
  
  private Object script_getReturnValue()
  {
	  return dialogReturnValue;
  }
  
  private void script_setReturnValue(Object ret)
  {
	  dialogReturnValue = ret;
  }
  
  /**
   * Printing needs a callback that implements StormCallbackExt; a plain StormCallback ignores the
   * call.
   */
  private void script_print()
  {
	  StormCallback callback = storm.getCallback();
	  if (callback != null) {
		  if (callback instanceof StormCallbackExt) {
			  ((StormCallbackExt)callback).print(theView);
		  }
	  }
  }
  
  /**
   * With only a message, the default is the literal text "undefined". Without a callback that
   * default is returned without asking.
   */
  private String script_prompt(Object[] args, DynEnv env)
  {
	  String message = env.toStr(args, 0);
	  String defaultValue = "undefined";
	  
	  if (args.length >= 2) {
		  defaultValue = env.toStr(args[1]);
	  }
	  
	  StormCallback callback = storm.getCallback();
	  return (callback == null) ? defaultValue : callback.prompt(theView, message, defaultValue);
  }
  
  private void script_releaseEvents(Object type) {}

  private void script_resizeBy(int width, int height) {}

  private void script_resizeTo(int width, int height) {}

  private void script_routeEvent(Object type) {}

  /**
   * Adds the deltas to the current scroll position; without a Pilot the call is ignored.
   */
  private void script_scrollBy(int x, int y)
  {
    Pilot pilot = getPilot();
    if (pilot != null) {
      Point pt = new Point();
      pilot.getScrollPosition(pt);
      pilot.setScrollPosition(pt.x + x, pt.y + y);
    }
  }

  private void script_scrollTo(int x, int y)
  {
    Pilot pilot = getPilot();
    if (pilot != null) {
      pilot.setScrollPosition(x, y);
    }
  }

  private int script_setInterval(Object[] args, DynEnv env)
  {
    return setTimer(args, env, true);
  }

  private int script_setTimeout(Object[] args, DynEnv env)
  {
    return setTimer(args, env, false);
  }

  /**
   * Shared by setTimeout and setInterval. It stores the full argument array and env for
   * ScriptTimer.execute, queues the timer on the event thread, and returns its id. Repetition is
   * handled by the timer re-queuing itself.
   */
  private int setTimer(Object[] args, DynEnv env, boolean shouldRepeat)
  {
    // Delays below 5 ms are raised to 5, so setTimeout(f, 0) and setTimeout(f) fire after 5 ms.
    final int MINIMAL_DELAY = 5;
    // A missing delay counts as 0 and is then raised to MINIMAL_DELAY.
    int delay = (args.length > 1) ? env.toInt(args[1]) : 0;
    if (delay < MINIMAL_DELAY)
      delay = MINIMAL_DELAY;
    ScriptTimer curTimer = new ScriptTimer(this);
    // Post-increment hands out the current value. After Integer.MAX_VALUE the counter wraps
    // negative and is reset to 0, so ids stay non-negative, which script_clearTimeout relies on.
    curTimer.timer_id = this.nextTimerID++;
    if (this.nextTimerID < 0) {
      this.nextTimerID = 0;
    }
    curTimer.shouldRepeat = shouldRepeat;
    curTimer.delay = delay;
    curTimer.args = args;
    curTimer.env = env;
    getEventDispatchThread().addToPrescheduled(curTimer, delay);
    return curTimer.timer_id;
  }

  private void script_stop()
  {
    storm.stopLoading(theView.getId());
  }

  public String toString()
  {
    return "[Window " + getName() + "]";
  }

  /**
   * The Pilot gets first chance at any method name. Only on NOT_FOUND is the name looked up in
   * toDynamicId, and names that are not methods go to DynamicObject.
   */
  public Object execDynamicMethod(String name, Object[] args, DynEnv env)
  {
    Pilot pilot = getPilot();
    if (pilot != null) {
      Object result = pilot.execDynamicMethodOnWindow(this, name, args, env);
      if (result != NOT_FOUND) {
        return result;
      }
    }
    int id = toDynamicId(name);
    // Stripping the mask leaves the Method_ constant the int switch expects; for "alert", 0x4001
    // becomes 1.
    if (0 != (id & MethodOnly_mask)) {
      return execDynamicMethod((id &~ MethodOnly_mask), args, env);
    }
    return super.execDynamicMethod(name, args, env);
  }

  /**
   * Same Pilot-first order as execDynamicMethod. A method name read as a property yields a wrapper
   * from env.wrapMethod, so scripts can pass window.alert around; a field name goes to the int
   * switch.
   */
  public Object getDynamicValue(String name, DynEnv env)
  {
    Pilot pilot = getPilot();
    if (pilot != null) {
      Object result = pilot.getDynamicValueOnWindow(this, name, env);
      if (result != NOT_FOUND) {
        return result;
      }
    }
    int id = toDynamicId(name);
    if (0 != (id & MethodOnly_mask)) {
      return env.wrapMethod(this, name);
    }
    else if (0 != (id & FieldOnly_mask)) {
      return getDynamicValue((id &~ FieldOnly_mask));
    }
    else {
      return super.getDynamicValue(name, env);
    }
  }

  /**
   * The Pilot signals "not handled" with 0. Assigning to a method name returns 2 and changes
   * nothing.
   */
  public int setDynamicValue(String name, Object value, DynEnv env)
  {
    Pilot pilot = getPilot();
    if (pilot != null) {
      int result = pilot.setDynamicValueOnWindow(this, name, value, env);
      if (result != 0) {
        return result;
      }
    }
    int id = toDynamicId(name);
    if (0 != (id & MethodOnly_mask)) {
      return 2;
    }
    if (0 != (id & FieldOnly_mask)) {
      return setDynamicValue((id &~ FieldOnly_mask), value, env);
    } else {
      return super.setDynamicValue(name, value, env);
    }
  }

  // Flag marking method ids
  private static final int MethodOnly_mask = 0x4000;
  // Flag marking field ids
  private static final int FieldOnly_mask = 0x8000;

  /**
   * Field ids run from 1 to 32 and overlap numerically with method ids. The mask bit in
   * toDynamicId's result is what keeps the two sets apart.
   */
  private static final int
    FieldOnly_closed              = 1,
    FieldOnly_defaultStatus       = 2,
    FieldOnly_dialogArguments     = 3,
    FieldOnly_document            = 4,
    FieldOnly_frames              = 5,
    FieldOnly_history             = 6,
    FieldOnly_id                  = 7,
    FieldOnly_innerHeight         = 8,
    FieldOnly_innerWidth          = 9,
    FieldOnly_length              = 10,
    FieldOnly_location            = 11,
    FieldOnly_locationbar         = 12,
    FieldOnly_menubar             = 13,
    FieldOnly_name                = 14,
    FieldOnly_navigator           = 15,
    FieldOnly_opener              = 16,
    FieldOnly_outerHeight         = 17,
    FieldOnly_outerWidth          = 18,
    FieldOnly_pageXOffset         = 19,
    FieldOnly_pageYOffset         = 20,
    FieldOnly_parent              = 21,
    FieldOnly_personalbar         = 22,
    FieldOnly_pilot               = 23,
    FieldOnly_returnValue         = 24,
    FieldOnly_scrollbars          = 25,
    FieldOnly_self                = 26,
    FieldOnly_screen              = 27,
    FieldOnly_status              = 28,
    FieldOnly_statusbar           = 29,
    FieldOnly_toolbar             = 30,
    FieldOnly_top                 = 31,
    FieldOnly_window              = 32;

  /**
   * Method ids 1 to 37, dispatched by execDynamicMethod(int, ...) after MethodOnly_mask is
   * stripped.
   */
  private static final int
    Method_alert                  = 1,
    Method_back                   = 2,
    Method_blur                   = 3,
    Method_captureEvents          = 4,
    Method_clearInterval          = 5,
    Method_clearTimeout           = 6,
    Method_close                  = 7,
    Method_confirm                = 8,
    Method_debug                  = 9,
    Method_doClose                = 10,
    Method_disableExternalCapture = 11,
    Method_enableExternalCapture  = 12,
    Method_execScript             = 13,
    Method_find                   = 14,
    Method_focus                  = 15,
    Method_forward                = 16,
    Method_handleEvent            = 17,
    Method_home                   = 18,
    Method_moveBy                 = 19,
    Method_moveTo                 = 20,
    Method_navigate               = 21,
    Method_open                   = 22,
    Method_openDocument           = 23,
    Method_print                  = 24,
    Method_prompt                 = 25,
    Method_releaseEvents          = 26,
    Method_resizeBy               = 27,
    Method_resizeTo               = 28,
    Method_routeEvent             = 29,
    Method_scroll                 = 30,
    Method_scrollBy               = 31,
    Method_scrollTo               = 32,
    Method_setInterval            = 33,
    Method_setTimeout             = 34,
    Method_showModalDialog        = 35,
    Method_showModelessDialog     = 36,
    Method_stop                   = 37;

  /**
   * Returns the script-visible value for a field id. Ids without a case fall through to null.
   */
  private Object getDynamicValue(int id)
  {
    switch (id) {
      case FieldOnly_self :
        return this;
      case FieldOnly_location :
        return getLocation();
      case FieldOnly_document :
        return getDocument();
      case FieldOnly_status :
        return _currentStatus;
      case FieldOnly_defaultStatus :
        return _defaultStatus;
      case FieldOnly_opener :
        return theOpener;
      // Inner and outer sizes share one source, the pilot component's size.
      case FieldOnly_innerWidth :
      case FieldOnly_outerWidth :
        return DynEnv.wrapInt(getInnerWidth());
      case FieldOnly_innerHeight :
      case FieldOnly_outerHeight :
        return DynEnv.wrapInt(getInnerHeight());
      case FieldOnly_frames:
          return getFrames();
      case FieldOnly_parent:
          return script_getParent();
      case FieldOnly_top:
          return getTop();
      case FieldOnly_name:
          return getName();
      case FieldOnly_history:
          return theHistory;
      case FieldOnly_window:
          return this;
      case FieldOnly_length:
          return DynEnv.wrapInt(getFrames().getLength());
      case FieldOnly_scrollbars:
    	  return "[NOT_IMPLEMENTED]";
      case FieldOnly_id:
    	  return getId();
      case FieldOnly_pageXOffset :
          return DynEnv.wrapInt(getPageXOffset());
      case FieldOnly_pageYOffset :
    	  return DynEnv.wrapInt(getPageYOffset());
      case FieldOnly_locationbar:
    	  return null;
      case FieldOnly_menubar:
    	  return "[NOT_IMPLEMENTED]";
      case FieldOnly_toolbar:
    	  return "[NOT_IMPLEMENTED]";
      case FieldOnly_statusbar:
    	  return "[NOT_IMPLEMENTED]";
      case FieldOnly_personalbar:
    	  return "[NOT_IMPLEMENTED]";
      case FieldOnly_screen:
    	  return getScreen();
      case FieldOnly_navigator:
          return getNavigator();
      // Becomes true once detachFromStorm has cleared theView.
      case FieldOnly_closed:
          return new Boolean(theView == null);
      case FieldOnly_dialogArguments:
    	  return script_getDialogArguments();
      case FieldOnly_returnValue:
    	  return script_getReturnValue();
    }
    return null;
  }

  /**
   * Handled writes return 1. document, parent, top, window and self accept the assignment but
   * ignore the value. Other field ids return 2.
   */
  private int setDynamicValue(int id, Object value, DynEnv env)
  {
    switch (id) {
      case FieldOnly_document :
        return 1;
      case FieldOnly_status :
        script_setStatus(env.toStr(value));
        return 1;
      case FieldOnly_defaultStatus :
        _defaultStatus = env.toStr(value);
        return 1;
      case FieldOnly_parent:
          return 1;
      case FieldOnly_top:
          return 1;
      case FieldOnly_name:
    	  theView.setName(env.toStr(value));
    	  return 1;
      case FieldOnly_window:
          return 1;
      case FieldOnly_self:
          return 1;
      case FieldOnly_returnValue:
    	  script_setReturnValue(value);
    	  return 1;
      // Assigning window.location navigates through setLocation, just like navigate(url).
      case FieldOnly_location:
    	  setLocation(env.toStr(value));
    	  return 1;
    }
    return 2;
  }

  /**
   * Calls that produce no result return VOID_MARK. back and forward delegate to the history
   * object, and confirm and find box their boolean.
   */
  private Object execDynamicMethod(int id, Object[] args, DynEnv env)
  {
    switch (id) {
      case Method_alert :
        script_alert(env.toStr(args, 0));
        break;
      case Method_back:
          return theHistory.execDynamicMethod("back", args, env);
      case Method_blur:
          script_blur();
          break;
      case Method_captureEvents:
    	  script_captureEvents(env.toNative(args, 0));
    	  break;
      case Method_clearInterval :
        script_clearInterval(env.toInt(args[0]));
        break;
      case Method_clearTimeout :
        script_clearTimeout(args, env);
        break;
      case Method_close :
        script_close(args, env);
        break;
      case Method_confirm :
        return script_confirm(env.toStr(args, 0)) ? Boolean.TRUE
                                                  : Boolean.FALSE;
      case Method_debug:
          script_debug(args, env);
          break;
      case Method_doClose: /* internal */
        script_doClose();
        break;
      case Method_disableExternalCapture:
          script_disableExternalCapture();
          break;
      case Method_enableExternalCapture:
          script_enableExternalCapture();
          break;
      case Method_execScript:
          return script_execScript(args, env);
      case Method_find:
    	  return script_find(args, env) ? Boolean.TRUE
    			  : Boolean.FALSE;
      case Method_focus:
    	  script_focus();
    	  break;
      case Method_forward:
          return theHistory.execDynamicMethod("forward", args, env);
      case Method_handleEvent:
          script_handleEvent(env.toNative(args, 0));
          break;
      case Method_home:
          script_home();
          break;
      case Method_moveBy:
          script_moveBy(env.toInt(args, 0), env.toInt(args, 1));
          break;
      case Method_moveTo: 
          script_moveTo(env.toInt(args, 0), env.toInt(args, 1));
          break;
      case Method_navigate:
    	  setLocation(env.toStr(args, 0));
    	  break;
      case Method_open :
        return script_open(args, env);
      case Method_openDocument:
    	  return script_openDocument(args, env);
      case Method_print:
    	  script_print();
    	  break;
      case Method_prompt:
    	  return script_prompt(args, env);
      case Method_releaseEvents:
    	  script_releaseEvents(env.toNative(args, 0));
    	  break;
      // These cases index args[0] and args[1] directly, so at least two arguments must be supplied
      // or the array access throws.
      case Method_resizeBy:
    	  script_resizeBy(env.toInt(args[0]),
    			  env.toInt(args[1]));
    	  break;
      case Method_resizeTo:
          script_resizeTo(env.toInt(args[0]),
                                 env.toInt(args[1]));
    	  break;
      case Method_routeEvent:
          script_routeEvent(env.toNative(args, 0));
    	  break;
      // scroll(x, y) behaves exactly like scrollTo(x, y).
      case Method_scroll:
    	  script_scrollTo(env.toInt(args[0]),
    			  env.toInt(args[1]));
    	  break;
      case Method_scrollBy:
          script_scrollBy(env.toInt(args[0]),
                                env.toInt(args[1]));
          break;
      case Method_scrollTo :
        script_scrollTo(env.toInt(args[0]),
                                env.toInt(args[1]));
        break;
      // Timer ids are boxed with DynEnv.wrapInt so the script can later hand them to clearTimeout
      // or clearInterval.
      case Method_setInterval : {
        int timer_id = script_setInterval(args, env);
        return DynEnv.wrapInt(timer_id);
      }
      case Method_setTimeout : {
        int timer_id = script_setTimeout(args, env);
        return DynEnv.wrapInt(timer_id);
      }
      case Method_showModalDialog:
    	  return script_showDialog(args, true, env);
      case Method_showModelessDialog:
    	  return script_showDialog(args, false, env);
      case Method_stop:
        script_stop();
        break;
    }
    return VOID_MARK;
  }

  // Maps a name to its id: methods carry MethodOnly_mask, fields FieldOnly_mask; 0 if unknown.
  private static int toDynamicId(String name)
  {
    // X holds the single candidate name chosen by length and a few character positions. The final
    // comparison rejects any other name that shares those characters.
    int id;
    String X = null;
    L0: {
id = 0; String s = name;
// The outer switch is on length and the inner switches on one distinguishing character. For
// "scrollTo" (length 8) the first char 's' and char 6 'T' select the candidate.
switch (s.length()) {
case 2:X="id";id=FieldOnly_id|FieldOnly_mask;break L0;
case 3:X="top";id=FieldOnly_top|FieldOnly_mask;break L0;
case 4:switch (s.charAt(1)) {
case 'a':switch (s.charAt(0)) {
case 'n':X="name";id=FieldOnly_name|FieldOnly_mask;break L0;
case 'b':X="back";id=Method_back|MethodOnly_mask;break L0;}break;
case 'l':X="blur";id=Method_blur|MethodOnly_mask;break L0;
case 'e':X="self";id=FieldOnly_self|FieldOnly_mask;break L0;
case 'o':X="home";id=Method_home|MethodOnly_mask;break L0;
case 'i':X="find";id=Method_find|MethodOnly_mask;break L0;
case 'p':X="open";id=Method_open|MethodOnly_mask;break L0;
case 't':X="stop";id=Method_stop|MethodOnly_mask;break L0;}break;
case 5:switch (s.charAt(2)) {
case 'l':X="pilot";id=FieldOnly_pilot|FieldOnly_mask;break L0;
case 'c':X="focus";id=Method_focus|MethodOnly_mask;break L0;
case 'i':X="print";id=Method_print|MethodOnly_mask;break L0;
case 'e':X="alert";id=Method_alert|MethodOnly_mask;break L0;
case 'b':X="debug";id=Method_debug|MethodOnly_mask;break L0;
case 'o':X="close";id=Method_close|MethodOnly_mask;break L0;}break;
case 6:switch (s.charAt(5)) {
case 's':switch (s.charAt(0)) {
case 's':X="status";id=FieldOnly_status|FieldOnly_mask;break L0;
case 'f':X="frames";id=FieldOnly_frames|FieldOnly_mask;break L0;}break;
case 't':switch (s.charAt(1)) {
case 'a':X="parent";id=FieldOnly_parent|FieldOnly_mask;break L0;
case 'r':X="prompt";id=Method_prompt|MethodOnly_mask;break L0;}break;
case 'd':X="closed";id=FieldOnly_closed|FieldOnly_mask;break L0;
case 'y':X="moveBy";id=Method_moveBy|MethodOnly_mask;break L0;
case 'w':X="window";id=FieldOnly_window|FieldOnly_mask;break L0;
case 'o':X="moveTo";id=Method_moveTo|MethodOnly_mask;break L0;
case 'n':X="screen";id=FieldOnly_screen|FieldOnly_mask;break L0;
case 'r':X="opener";id=FieldOnly_opener|FieldOnly_mask;break L0;
case 'l':X="scroll";id=Method_scroll|MethodOnly_mask;break L0;
case 'h':X="length";id=FieldOnly_length|FieldOnly_mask;break L0;}break;
case 7:switch (s.charAt(0)) {
case 'm':X="menubar";id=FieldOnly_menubar|FieldOnly_mask;break L0;
case 'h':X="history";id=FieldOnly_history|FieldOnly_mask;break L0;
case 't':X="toolbar";id=FieldOnly_toolbar|FieldOnly_mask;break L0;
case 'd':X="doClose";id=Method_doClose|MethodOnly_mask;break L0;
case 'c':X="confirm";id=Method_confirm|MethodOnly_mask;break L0;
case 'f':X="forward";id=Method_forward|MethodOnly_mask;break L0;}break;
case 8:switch (s.charAt(0)) {
// resizeTo/resizeBy and scrollTo/scrollBy differ only at index 6, 'T' versus 'B'.
case 'r':switch (s.charAt(6)) {
case 'T':X="resizeTo";id=Method_resizeTo|MethodOnly_mask;break L0;
case 'B':X="resizeBy";id=Method_resizeBy|MethodOnly_mask;break L0;}break;
case 's':switch (s.charAt(6)) {
case 'T':X="scrollTo";id=Method_scrollTo|MethodOnly_mask;break L0;
case 'B':X="scrollBy";id=Method_scrollBy|MethodOnly_mask;break L0;}break;
case 'l':X="location";id=FieldOnly_location|FieldOnly_mask;break L0;
case 'd':X="document";id=FieldOnly_document|FieldOnly_mask;break L0;
case 'n':X="navigate";id=Method_navigate|MethodOnly_mask;break L0;}break;
case 9:switch (s.charAt(0)) {
case 'n':X="navigator";id=FieldOnly_navigator|FieldOnly_mask;break L0;
case 's':X="statusbar";id=FieldOnly_statusbar|FieldOnly_mask;break L0;}break;
case 10:switch (s.charAt(1)) {
case 'e':X="setTimeout";id=Method_setTimeout|MethodOnly_mask;break L0;
case 'x':X="execScript";id=Method_execScript|MethodOnly_mask;break L0;
case 'u':X="outerWidth";id=FieldOnly_outerWidth|FieldOnly_mask;break L0;
case 'c':X="scrollbars";id=FieldOnly_scrollbars|FieldOnly_mask;break L0;
case 'n':X="innerWidth";id=FieldOnly_innerWidth|FieldOnly_mask;break L0;
case 'o':X="routeEvent";id=Method_routeEvent|MethodOnly_mask;break L0;}break;
case 11:switch (s.charAt(0)) {
case 'p':switch (s.charAt(4)) {
case 'o':X="personalbar";id=FieldOnly_personalbar|FieldOnly_mask;break L0;
case 'Y':X="pageYOffset";id=FieldOnly_pageYOffset|FieldOnly_mask;break L0;
case 'X':X="pageXOffset";id=FieldOnly_pageXOffset|FieldOnly_mask;break L0;}break;
case 'o':X="outerHeight";id=FieldOnly_outerHeight|FieldOnly_mask;break L0;
case 'i':X="innerHeight";id=FieldOnly_innerHeight|FieldOnly_mask;break L0;
case 'r':X="returnValue";id=FieldOnly_returnValue|FieldOnly_mask;break L0;
case 's':X="setInterval";id=Method_setInterval|MethodOnly_mask;break L0;
case 'h':X="handleEvent";id=Method_handleEvent|MethodOnly_mask;break L0;
case 'l':X="locationbar";id=FieldOnly_locationbar|FieldOnly_mask;break L0;}break;
case 12:switch (s.charAt(0)) {
case 'o':X="openDocument";id=Method_openDocument|MethodOnly_mask;break L0;
case 'c':X="clearTimeout";id=Method_clearTimeout|MethodOnly_mask;break L0;}break;
case 13:switch (s.charAt(2)) {
case 'l':X="releaseEvents";id=Method_releaseEvents|MethodOnly_mask;break L0;
case 'f':X="defaultStatus";id=FieldOnly_defaultStatus|FieldOnly_mask;break L0;
case 'p':X="captureEvents";id=Method_captureEvents|MethodOnly_mask;break L0;
case 'e':X="clearInterval";id=Method_clearInterval|MethodOnly_mask;break L0;}break;
case 15:switch (s.charAt(0)) {
case 's':X="showModalDialog";id=Method_showModalDialog|MethodOnly_mask;break L0;
case 'd':X="dialogArguments";id=FieldOnly_dialogArguments|FieldOnly_mask;break L0;}break;
case 18:X="showModelessDialog";id=Method_showModelessDialog|MethodOnly_mask;break L0;
case 21:X="enableExternalCapture";id=Method_enableExternalCapture|MethodOnly_mask;break L0;
case 22:X="disableExternalCapture";id=Method_disableExternalCapture|MethodOnly_mask;break L0;
}
// Reached when no case matched, for example a name of length 14 or 16, leaving id 0.
id = 0; X = null;
    }
    // "idx" has length 3, so X becomes "top", but the strings differ and 0 is returned. A result
    // of 0 carries neither mask, so callers pass the name on to DynamicObject.
    return (X == null || X.equals(name)) ? id : 0;
  }

}
