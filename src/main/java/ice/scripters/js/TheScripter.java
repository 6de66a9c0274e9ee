/*
 * Connects the browser core's dynamic objects to the Rhino ECMAScript engine. It builds one root
 * scope in init, wraps windows, documents, DOM nodes, applets and other DynamicObjects as
 * Scriptable objects, and runs scripts, event handlers, compiled functions and timer callbacks.
 * Each entry point follows the same steps: enter a ContextData for the viewport's window, build
 * the scope wrapper, evaluate, and return any EcmaError or Exception as the result; it then
 * notifies scripted pilots through modifiedByScript and releases the context in a finally block.
 * Evaluated source text is kept under generated names in a size-bounded cache, so an EcmaError can
 * be printed with a numbered listing of its script. init must run first, because it sets storm and
 * top.
 */
package ice.scripters.js;

import ice.debug.Debug;
import ice.pilots.html4.DAppletElement;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.DNode;
import ice.scripters.NavigatorObj;
import ice.scripters.WindowObj;
import ice.storm.DocumentProxy;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Pilot;
import ice.storm.Scripter;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.util.Defs;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapHandler;
import org.mozilla.javascript.Wrapper;

/**
 * As Rhino's WrapHandler, wrap hands every Java value to applyCustomWrap and gets back null for
 * the types it does not convert.
 */
public class TheScripter extends Scripter implements WrapHandler {

    /**
     * Maps each generated key "source_N" to the script text that was run under that name;
     * debug_list holds the same keys, oldest first, so eviction can drop the oldest entries.
     */
    final Hashtable debug_sources = new Hashtable();
    final Vector    debug_list    = new Vector();

    /**
     * Cap on the total characters of cached script text: 40960.
     */
    private static final int MAX_DEBUG_SOURCE_CACHE = 1024*40;
    /**
     * Sum of the lengths of all cached texts; it grows in debug_mapSourceName and shrinks only
     * through eviction.
     */
    private int debug_source_cache_size;

    /**
     * Incremented once per mapped script, so every key this instance hands out differs from the
     * keys before it.
     */
    private int debug_source_index  = 0;
   /*
    |
    |   ECMA engine object creation:
    |
    |   top         - root "scope" object.
    |
   */
   StormBase        storm;

   /**
    * Root scope holding the standard objects, navigator, Image and persistent Java objects; it is
    * null until init has run.
    */
   private NativeObject top;

   /**
    * Lines are numbered from 0, so lineNum is compared with a zero-based index. For code "a\nb\nc"
    * and lineNum 1 the result is "0: a", "1: b" between banners, "2: c", two newlines, and the
    * bannered line again. If lineNum is outside the text, no banner appears.
    */
   private String debug_makeBugReport(String code, int lineNum) {
        StringReader    st = new StringReader(code);
        BufferedReader bre = new BufferedReader(st);
        String         str;
        String         bug_line = null;
        StringBuffer   sb    = new StringBuffer();
        synchronized (sb) {
                try {
                for(int i=0;(str = bre.readLine()) != null;i++) {
                    if(lineNum == i) {
                        sb.append( bug_line =
                        "!!!!!!!!!!!!!!!!!!!!! BUG LINE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n" + 
                             i + ": " + str + "\n" + 
                        "!!!!!!!!!!!!!!!!!!!!! END OF BUG LINE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n");
                    } else {
                        sb.append(i);
                        sb.append(": ");
                        sb.append(str);
                        sb.append("\n");
                    }
                }
            } catch(IOException e) {
                // Impossible exception
            }
            sb.append("\n\n");
            if(bug_line != null) {
                sb.append(bug_line);
            }
            return sb.toString();
        }
    }

    /**
     * file is the key that Rhino reports as the source name. If that key was evicted, or file is
     * null, only the "!!:line:message" line is printed.
     */
    void debug_handleEcmaError(String file, int line, String errMsg){
        String sourceCode = null;
        if(file != null) {
            sourceCode = (String) debug_sources.get(file);
        }
        if(sourceCode != null) {
            Debug.p("script:\n");
            Debug.p(debug_makeBugReport(sourceCode, line));
        }
        Debug.p("!!:"+line+":"+errMsg);
    }

    private void debug_handleEcmaError(EcmaError err) {
        debug_handleEcmaError(err.getSourceName(),err.getLineNumber(),err.toString());
    }

    /**
     * src is ignored; the code is stored under a fresh key. That key becomes Rhino's source name,
     * so an EcmaError's getSourceName can find the text again.
     */
    private String debug_mapSourceName(String src,String code) {
        String key = "source_" + (debug_source_index++);
        debug_list.addElement(key);
        debug_sources.put(key,code);
        debug_source_cache_size +=code.length();
        // Eviction runs straight after insertion, so a single script longer than the cap evicts
        // itself along with everything older.
        debug_check_cache_size();
        return key;
    }

    private void debug_check_cache_size() {
        // Entries are dropped oldest first until the total fits. With entries of 30000 and 20000
        // characters the sum is 50000; removing the first leaves 20000 and the loop stops.
        while (debug_source_cache_size > MAX_DEBUG_SOURCE_CACHE) {
            // If no keys are left but the count is still over the cap, the map and counter are
            // reset together so the loop cannot spin.
            if (debug_list.isEmpty()) {
                debug_sources.clear();
                debug_source_cache_size = 0;
                break;
            }
            String headKey = (String) debug_list.firstElement();
            String data = (String) debug_sources.get(headKey);
            // The size is reduced only by text that was actually found under the key.
            if (data != null) {
                debug_sources.remove(headKey);
                debug_source_cache_size -= data.length();
            }
            debug_list.removeElementAt(0);
        }
    }

   /**
    * Environment handed to every getDynamicValue and getSlot call made through this scripter.
    */
   public final EcmaEnv env = new EcmaEnv(this);

   public String scripterName() {
       return "ECMAScript";
   }

   /**
    * A URL matches only when its first colon is at index 10 and its first ten characters equal
    * "ECMAScript" or "JavaScript", ignoring case. "javascript:go()" matches; "js:go()" and
    * "vbscript:x" do not.
    */
   public boolean isScripterUrl(String url) {

       if(url.indexOf(':')!=10)        return false;
       if("ECMAScript".regionMatches(true, 0, url, 0, 10)) return true;
       if("JavaScript".regionMatches(true, 0, url, 0, 10)) return true;
       return false;
       }

   /**
    * Walks the prototype chain and returns the first Wrapper whose unwrapped object is a
    * DynamicObject, or null if none is found. Applet wrappers need this walk because their
    * DynamicObject peer sits in the prototype, not in the object itself.
    */
   public DynamicObject extractDynamic( Scriptable wrap )
   {
      DynamicObject tun = null;
      while(wrap!=null)
      {
            if (wrap instanceof Wrapper) {
                Object o = ((Wrapper)wrap).unwrap();
                if(o instanceof DynamicObject) {
                    tun = (DynamicObject)o;
                    break;
                }
            }
            wrap = wrap.getPrototype();
      }
      return tun;
   }


   public Object queryField(Scriptable scope, DynamicObject tun,String name)
   {
      // Reads a named dynamic value and converts it for Rhino with wrapDynamicResult.
      return wrapDynamicResult(scope, tun.getDynamicValue(name, env));
   }

   public Object querySlot (Scriptable scope, DynamicObject tun,String name)
   {
      return wrapDynamicResult(scope, tun.getSlot(name, env));
   }
   public Object querySlot (Scriptable scope, DynamicObject tun,int id)
   {
     return wrapDynamicResult(scope, tun.getSlot(id, env));
   }

    public DynamicMethodWrap
        wrapDynamicMethod(DynamicObject tun,String name)
   {
       return new DynamicMethodWrap(tun, name, this);
   }

   /**
    * Strings, numbers, booleans and Scriptables pass through unchanged. A DynamicObject gets a new
    * wrapper built by setupNewWrap, a URL becomes its string form, and a Character becomes its
    * code through DynEnv.wrapInt. Any other type yields null.
    */
   private Object applyCustomWrap(Object value) {
        if(  value instanceof String
          || value instanceof Number
          || value instanceof Boolean
          || value instanceof Scriptable ) return value;
        if(value instanceof DynamicObject)
            return getWrap(((DynamicObject)value));
        if(value instanceof URL)
            return value.toString();
        if(value instanceof Character)
            return DynEnv.wrapInt(((Character)value).charValue());
        return null;
   }

   /**
    * null stays null, and Defs.NOT_FOUND becomes Rhino's NOT_FOUND so the lookup carries on
    * elsewhere. A value applyCustomWrap cannot convert is wrapped by NativeJavaObject.wrap in the
    * given scope.
    */
   public Object wrapDynamicResult(Scriptable scope, Object value) {
      Object result;
      if(value==null)                 result=null;
      else if(value== Defs.NOT_FOUND) result = Scriptable.NOT_FOUND;
      else if((result = applyCustomWrap(value)) == null)
           result = NativeJavaObject.wrap(scope,value,null);
      return result;
   }

   /**
    * hint is not used; every decision comes from the runtime type of obj.
    */
   public Object wrap(Scriptable scope,Object obj,Class hint) {
      return applyCustomWrap(obj);
   }

   public Scriptable getWrap(DynamicObject tun) {
       return setupNewWrap(tun);
   }



   /**
    * Calls whose argument has the static type WindowObj resolve here and get a new JS_Window every
    * time.
    */
   public JS_Window
   getWrap(WindowObj wo)
   {
       return new JS_Window(wo, this);
   }

   /**
    * The runtime type decides the wrapper. Windows become JS_Window. Document proxies and
    * DDocuments become JS_Dynamic whose parent is their viewport's window wrapper. Applets go to
    * createAppletWrap. Other DOM nodes take their owner document's wrapper as parent scope, and
    * anything else takes top.
    */
   public Scriptable   setupNewWrap(DynamicObject tun) {

       Scriptable wrap;

       if(tun instanceof WindowObj) {
           WindowObj wo    =  (WindowObj)tun;
           wrap            = new JS_Window(wo,this);
       } else if(tun instanceof DocumentProxy) {
           DocumentProxy dp= (DocumentProxy) tun;
           Scriptable    windowWrap = getViewportWrapper(dp.getViewport());
           wrap            = new JS_Dynamic(tun, this, windowWrap);
       } else if(tun instanceof DNode) {
           DNode              el  = (DNode)tun;
           if(el instanceof DDocument) {
                  DDocument doc = (DDocument) el;
                  Scriptable windowWrap = getViewportWrapper(doc.getDocumentVieport());
                  wrap          = new JS_Dynamic(doc, this, windowWrap);
           } else if(el instanceof DAppletElement) {
                  DAppletElement elApp = (DAppletElement)el;
                  wrap = createAppletWrap(elApp);
           } else {
                  // For a DOM node, names not found on the element are resolved through its
                  // document and then its window.
                  DDocument doc = el.getOwnerDDocument();
                  Scriptable domWrap = getWrap(doc);
                  wrap          = createWrap(tun,domWrap,null);
           }
       } else {
           wrap          = createWrap(tun,top,null);
       }
       return wrap;
   }

   /**
    * Returns null while the element has no Applet. The NativeJavaObject exposes the applet's Java
    * members directly, and its prototype, the element's own wrapper, supplies the DOM members.
    */
   private Scriptable createAppletWrap( DAppletElement elApp ) {

       Applet applet = elApp.getApplet();
       if(applet==null) return null;

       Scriptable       windowWrap = getWrap(elApp.getOwnerDDocument());

       NativeJavaObject appletJS = new
           NativeJavaObject(windowWrap,applet, applet.getClass());

       Scriptable appletPeer  = newWrap(elApp,windowWrap);
       appletJS.setPrototype(appletPeer);

       return appletJS;
   }

   /**
    * A non-null domWrap becomes the prototype of the new wrapper; every caller here passes null.
    */
   private Scriptable createWrap(DynamicObject tun,Scriptable windowWrap,Scriptable domWrap)
   {
       Scriptable domFun      = newWrap(tun,windowWrap);
       if(domWrap!=null)      domFun.setPrototype(domWrap);
       return domFun;
   }

   /**
    * javaReflectionTarget selects the form. With no target the DynamicObject itself is wrapped. A
    * DynamicObject target is wrapped together with reflection, and any other object is reflected
    * as a plain Java object.
    */
   private Scriptable newWrap(DynamicObject tun,Scriptable windowWrap)
   {
       Scriptable domFun;
       Object javaPeer = tun.javaReflectionTarget();
       if(javaPeer==null) {
            domFun           = new JS_Dynamic(tun,this);
            // This JS_Dynamic constructor takes no parent, so the parent scope is set here.
            domFun.setParentScope(windowWrap);
       } else if(javaPeer instanceof DynamicObject) {
            domFun = new DynamicWithReflection(windowWrap,(DynamicObject)javaPeer,this);
       } else {
            domFun = new NativeJavaObject(windowWrap,javaPeer,javaPeer.getClass());
       }
       return domFun;
   }

   /**
    * Looks up the viewport's WindowObj with storm, so it depends on init having set storm.
    */
   public   Scriptable    getViewportWrapper(Viewport vp) {
        WindowObj wo = WindowObj.getWindowObj(vp, storm);
        return getWrap(wo);
   }

   /**
    * A script's this is the object it belongs to, or the window when there is none.
    */
   private  Scriptable    getThisWrap(DynamicObject me,WindowObj wo) {
        return me==null?getWrap(wo):getWrap(me);
   }

   /**
    * With no scope object, or a window, the window wrapper itself is the scope. For any other
    * object, an EventHandlerScope is built whose parent scope is that object's wrapper, so the
    * scope chain continues through the object.
    */
   private  Scriptable    getScopeWrap(DynamicObject scopeObj,WindowObj wo) {
        final Scriptable          scopeWrap;
        if(scopeObj == null) {
          scopeWrap = getWrap(wo);
        } else {
            if( scopeObj instanceof WindowObj ) {
                  scopeWrap = getWrap((WindowObj) scopeObj);
            } else {
                  scopeWrap = new EventHandlerScope(getWrap(wo));
                  // ECMA has different object for variables because the
                  // handler function prohibits variable creation.
                  // As we use this scope for handler invocation -
                  // we trick ECMA and allow it to create var.

                  scopeWrap.setParentScope(getWrap(scopeObj));
            }
        }
        return scopeWrap;
   }

   /////////////////////////////////////////////////////////////////////////
   //
   //
   //             Scripter implementation
   //
   //
   /////////////////////////////////////////////////////////////////////////

   public void init(StormBase storm)
   {
	   // storm must be set before any wrapper is built, because window lookups go through it.
	   this.storm = storm;

	   ContextData cd = enterContext(null);

	   try {

    	   // top is created and filled with the standard objects before navigator is wrapped,
    	   // because the navigator wrapper takes top as its parent scope.
    	   top  = new NativeObject();
           cd.js_context.initStandardObjects(top);

    	   Scriptable na  = setupNewWrap(new NavigatorObj());

    	   top.defineProperty("navigator",na,ScriptableObject.READONLY);

    	   // Image is a script constructor with fixed defaults: complete is set to true at once.
    	   String imageCode = "function Image() {"+
    	   "this.src=\"\"; this.width=0; this.height=0; this.complete=true;}";

    	   cd.js_context.evaluateString(top,imageCode,null,
    	     0,JS_Security.secureObj);

	   } catch(Exception ex) {
	       Debug.ex(ex);
	   } finally {
	       // The context is released even if setup fails partway.
	       wipeTheContext(cd);
	   }

   }


   public void dispose()
   {
        // Do nothing.
   }

   public void clearViewport(Viewport vp) {

        WindowObj        wo;
        // Does nothing if the viewport never got a window object.
        if((wo = WindowObj.getWindowObjOrNull(vp))!=null) wo.unlinkAllSlots();
   }

   /**
    * Collects the viewport and all its children, then detaches each one's window object, walking
    * the list from last to first.
    */
   public void removeViewport(Viewport vp) {

       Vector     tmp = new Vector();
        vp.getViewAndAllChildren(tmp);
       int max = tmp.size();
        while(max--!=0) {
                  vp = (Viewport)tmp.elementAt(max);
                  WindowObj        wo;
                  if((wo = WindowObj.getWindowObjOrNull(vp))!=null)
                         wo.detachFromStorm();
           }
   }

   public void addViewport(Viewport vp){
        // Do nothing.
   }

   /**
    * Replacing window.eval in the text with niceString starts a comment before eval, so the script
    * calls a bare eval.
    */
   private static String evilString = "window.eval";
   private static String niceString = "/*FCK*/eval";

   /**
    * Every occurrence of evilString is rewritten. The two strings are both 11 characters
    * long, so the replacement is done in place, one character at a time, and the script keeps its
    * length and every offset.
    */
   private final String cleanScript(String src){
       int pos = src.indexOf(evilString);
       // With no match, the same String instance is returned.
       if(pos==-1){
           return src;
       } else {
           String out = "";
           StringBuffer os = new StringBuffer(src);
           while(pos!=-1){
               for(int i=0;i<evilString.length();i++){
                   os.setCharAt(i+pos,niceString.charAt(i));
               }
               // The search continues in the unchanged src just past the match. Because both
               // strings have the same length, offsets in src and os stay equal: in
               // "a=window.eval(x)" the match at 2 overwrites characters 2 through 12.
               pos = src.indexOf(evilString,pos+evilString.length());
           }
           return new String(os);
       }
   }

   /**
    * Returns the script's value, or on failure the EcmaError or Exception object itself, so
    * callers must check its type. inputName never reaches Rhino, because the generated cache key
    * is used as the source name.
    */
   public Object eval( DynamicObject       scope,
			  String              icode,
			  String              inputName,
			  int                 inputLine,
			  Pilot               tunnel
			)
   {
       Object result = null;

           WindowObj wo = WindowObj.getWindowObj(tunnel.getPilotViewport(),storm);
           ContextData cd = enterContext(wo);

           try {

               Scriptable       scopeWrap = getScopeWrap(scope,wo);
               // The rewritten text is what gets cached and run, so a reported line number refers
               // to that text.
               String           code = cleanScript(icode);
               String           mappedName;

               try {
               mappedName = debug_mapSourceName(inputName, code);
                   result = cd.js_context.evaluateString
                           (scopeWrap,code,mappedName,inputLine,JS_Security.secureObj);
               }
               catch(EcmaError err) {
                       debug_handleEcmaError(err);
                       result = err;
               }
               catch(Exception ex) {
                       Debug.ex(ex);
                       result = ex;
               }
               finally {
                   // Pilots are notified even when the script throws, and before the context is
                   // released.
                   modifiedByScript();
               }
           } finally {
                   wipeTheContext(cd);
           }
       return result;
   }

   /**
    * A Function handler is called as it is. A String handler is compiled as "function(event) {
    * code; }" on a single line, so the body sees event as a parameter and its line numbers are
    * kept. For any other handler nothing is run and the result is null.
    */
   public Object evalEventHandler( DynamicObject       scope,
				       Object              handler,
				       Object              eventObject,
				       String              inputName,
				       int                 inputLine,
				       Pilot               tunnel
				       )
   {
       Object result = null;

           WindowObj wo = WindowObj.getWindowObj(tunnel.getPilotViewport(),storm);
           ContextData cd = enterContext(wo);

           try {

               Scriptable       scopeWrap = getScopeWrap(scope,wo);

               Function fun = null;

               try {
                   if(handler instanceof Function) {

                       fun = (Function)handler;

                   } else if(handler instanceof String) {

                       String  code = (String)handler;
                       StringBuffer bf = new StringBuffer();
                       bf.append("function(event) { ");
                       bf.append(cleanScript(code));
                       bf.append("; }");

                       String mappedName = debug_mapSourceName(inputName,bf.toString());
                       fun = cd.js_context.compileFunction
                           (scopeWrap,bf.toString(),
                            mappedName, inputLine,JS_Security.secureObj);
                   }

                   if(fun!=null) {

                       // The event is exposed to the handler as a reflected Java object whose
                       // parent scope is the window wrapper.
                       NativeJavaObject event = new
                           NativeJavaObject(getWrap(wo),eventObject,eventObject.getClass());

                       Object args[] = new Object[1];
                       args[0] = event;
                       Scriptable thiz = getThisWrap(scope,wo);
                       // The handler is called with the same scope and this rules as eval, and its
                       // single argument is the event.
                       result = fun.call(cd.js_context, scopeWrap, thiz,args);
                   }
               } catch(EcmaError err) {
                       debug_handleEcmaError(err);
                       result = err;
               }
              catch(Exception ex) {
                       Debug.ex(ex);
                       result = ex;
              }
              finally {
                   modifiedByScript();
              }

           } finally {
                   wipeTheContext(cd);
           }
       return result;
   }

   /**
    * Runs an already compiled function with the same context, scope, this and error handling as
    * eval.
    */
   public Object evalFunction( DynamicObject       scope,
				  Function            fun,
				  Object[]            args,
				  Pilot               tunnel
				  )

   {
  	   Object result = null;

                 WindowObj wo = WindowObj.getWindowObj(tunnel.getPilotViewport(),storm);
                 ContextData cd = enterContext(wo);

                 try {

                         Scriptable       scopeWrap = getScopeWrap(scope,wo);

                         try {
                                 Scriptable thiz = getThisWrap(scope,wo);
                                 result = fun.call(cd.js_context, scopeWrap,thiz,args);
                         }
                         catch(EcmaError err) {
                                 debug_handleEcmaError(err);
                                 result = err;
                         }
                         catch(Exception ex) {
                                 Debug.ex(ex);
                                 result = ex;
                         }
                        finally {
                                modifiedByScript();
                        }
               } finally {
                           wipeTheContext(cd);
                 }
       return result;
   }


    /**
     * Always returns true, including when the callback fails.
     */
    public boolean evalTimerCode(DynamicObject scope,Object[] args,Pilot pilot) {

        // args[0] is the callback, and values from args[2] onward are its extra arguments.
        Object callback = args[0];
        if(callback instanceof Function) {
           // Math.max keeps args of length 1 or 2 from giving a negative array size, so such a
           // call passes no extra arguments.
           Object[] extra = new Object[Math.max(args.length-2,0)];
           if(extra.length!=0) System.arraycopy(args,2,extra,0,extra.length);
           evalFunction(scope,(Function)callback,extra,pilot);
        } else {
           String callbackCode = callback.toString();
           // Any original argument list is cut off at the first '(' and rebuilt from args[2]
           // onward. "f(1)" with two extras a and b becomes "f(" + env.toStr(a) + "," +
           // env.toStr(b) + ")"; a callback with no '(' keeps all its text. With no extras the
           // string runs unchanged.
           if(args.length>2) {
                int pos = callbackCode.indexOf('(');
                if(pos<0)pos = callbackCode.length();
                StringBuffer bf = new StringBuffer();
                synchronized(bf){
                    bf.append(callbackCode);
                    bf.setLength(pos);
                    bf.append('(');
                    for(int i=2;i!=args.length;i++) {
                       if(i!=2)bf.append(',');
                       bf.append(env.toStr(args[i]));
                    }
                    bf.append(')');
                    callbackCode = bf.toString();
                }
           }
           eval(scope,callbackCode, "<timer>",0,pilot);
        }
        return true;
    }


   /**
    * Tells the pilot of each viewport in storm that scripts may have changed it, but only for
    * viewports that have a window object.
    */
   void modifiedByScript() {

             Vector tmp = new Vector();
             storm.getAllVieports(tmp);

             int max = tmp.size();
             while(max--!=0) {
                  Viewport vp = (Viewport)tmp.elementAt(max);
                  Pilot        pt;
                  if((pt = vp.getPilot())!=null) {
                      if(WindowObj.getWindowObjOrNull(vp)!=null)
                           pt.modifiedByScript();
                  }
             }
   }

   public void addScriptDriver(Pilot pt) {}
   public void removeScriptDriver(Pilot pt) {}

   /**
    * Defined on top, so the object is visible from every scope chain that ends at the root; init
    * must have created top first. attr takes ScriptableObject attribute flags.
    */
   public void
   addPersistentJavaObject(Object javaobj,Class type, String name, int attr)
   {
       NativeJavaObject obj = new NativeJavaObject(top,javaobj,type);
            top.defineProperty(name,obj, attr);
   }



   public void suspend() {}
   public void resume () {}

   public Scriptable getTop() {
	   return top;
   }

   /*
    |
    |   Thread/Context management
    |
   */



   ContextData enterContext(WindowObj wo) {
       return new ContextData(this,wo);
   }

   void wipeTheContext(ContextData cd) {
       cd.release();
   }

   public static TheScripter currentScripter() {
       // Casts whatever Scripter is bound to the current context.
       return (TheScripter)Scripter.contextScripter();
   }

   // Some cool utilities
   static RuntimeException
   ecmaError(String stringId,Object arg)
   {
       // Formats the Rhino message named by stringId with its argument and returns the reported
       // exception, so callers can write "throw ecmaError(...)".
       return Context.reportRuntimeError(
            ScriptRuntime.getMessage(stringId, new Object[] {arg}));
   }

   static RuntimeException
   ecmaError(String stringId,Object arg1,Object arg2)
   {
       return Context.reportRuntimeError(
            ScriptRuntime.getMessage(stringId, new Object[] {arg1,arg2}));
   }


   static RuntimeException notAFunction(Object obj)
   {
       // Produces Rhino's standard "is not a function" error for obj.
       return ecmaError("msg.isnt.function",obj);
   }

}
