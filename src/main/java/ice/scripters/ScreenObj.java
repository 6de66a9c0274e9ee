/*
 * Reports screen size and color depth to scripts as read-only numbers. The constructor samples the
 * default AWT toolkit once, and every read returns a wrapped int from those stored fields, so an
 * existing instance does not see later display changes. toDynamicId recognises six field names and
 * no methods, so name-based calls always go to DynamicObject and an assignment to any of the six
 * names returns 2.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.ColorModel;

final class ScreenObj extends DynamicObject {

	int availHeight, availWidth, colorDepth, height, pixelDepth, width;

	ScreenObj() {
		// In a headless JVM, Toolkit.getScreenSize throws HeadlessException, so construction fails
		// there.
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension d = t.getScreenSize();
		// The available area is set equal to the full screen size; nothing here subtracts reserved
		// screen space.
		width = availWidth=d.width;
		height = availHeight=d.height;
		ColorModel m = t.getColorModel();
		// Both depths take the color model's bits per pixel, so colorDepth and pixelDepth report
		// the same number, e.g. 24 and 24.
		pixelDepth = m.getPixelSize();
		colorDepth = m.getPixelSize();
	}

	private static final int FieldOnly_mask = 0x8000;
	private static final int MethodOnly_mask = 0x4000;
	
	private static final int FieldOnly_availHeight = 1;
	private static final int FieldOnly_availWidth = 2;
	private static final int FieldOnly_colorDepth = 3;
	private static final int FieldOnly_height = 4;
	private static final int FieldOnly_pixelDepth = 5;
	private static final int FieldOnly_width = 6;

	public boolean readOnlySlots() { return true; }
	
	public Object execDynamicMethod(final String name, final Object[] args, final DynEnv denv) {
		final int dynid = toDynamicId(name);
		if (0 != (dynid & MethodOnly_mask)) return execDynamicMethod((dynid & ~MethodOnly_mask), args, denv);
		return super.execDynamicMethod(name,args,denv);
	}
	
	public Object getDynamicValue(final String name, final DynEnv denv) {
		final int dynid = toDynamicId(name);
		if (0 != (dynid & MethodOnly_mask)) return denv.wrapMethod(this, name);
		if (0 != (dynid & FieldOnly_mask)) return getDynamicValue(dynid & ~FieldOnly_mask);
		return super.getDynamicValue(name,denv);
	}
	
	public int setDynamicValue(final String name, final Object value, final DynEnv denv) {
		final int dynid = toDynamicId(name);
		if (0 != (dynid & MethodOnly_mask)) return 2;
		if (0 != (dynid & FieldOnly_mask)) return setDynamicValue((dynid & ~FieldOnly_mask), value, denv);
		return super.setDynamicValue(name,value,denv);
	}
	
	private Object getDynamicValue(final int dynid){
		// Each known id copies its stored field into i before boxing; an unknown id returns null
		// at once instead of a wrapped 0.
		int i = 0;
		switch(dynid){
			case FieldOnly_availHeight	: {i = availHeight; break;}
			case FieldOnly_availWidth	: {i = availWidth; break;}
			case FieldOnly_colorDepth		: {i = colorDepth; break;}
			case FieldOnly_height	: {i = height; break;}
			case FieldOnly_pixelDepth			: {i = pixelDepth; break;}
			case FieldOnly_width			: {i = width; break;}
			default : {
				return null;
			}
		}
		return DynEnv.wrapInt(i);
	}
	
	private int setDynamicValue(final int dynid, final Object value, final DynEnv denv) {
		return 2;
	}
	
	private Object execDynamicMethod(final int dynid, final Object[] args, final DynEnv denv) {
		return VOID_MARK;
	}

	// Maps a member name to its id; all members here are read-only fields.
	static private int toDynamicId(String name) {

		int dynid = 0;
		String match = null;

		switch (name.length()) {
			case 5: {
					match = "width";
					dynid = (FieldOnly_width|FieldOnly_mask);
					break;
				}
			
			case 6 : {
				 match = "height";
				 dynid = (FieldOnly_height|FieldOnly_mask);
				 break;
				}
				
			// Among 10-letter names, a leads to availWidth, p to pixelDepth, and anything else is
			// tried as colorDepth; the closing equals drops a name such as "xolorDepth".
			case 10 : {char c = name.charAt(0); if(c=='a') {
				match = "availWidth";
				dynid = (FieldOnly_availWidth|FieldOnly_mask);
			} else if(c=='p'){
				match = "pixelDepth";
				dynid = (FieldOnly_pixelDepth|FieldOnly_mask);
			} else {
				match = "colorDepth";
				dynid = (FieldOnly_colorDepth|FieldOnly_mask);
			} break;
			}
			case 11 : {
				match = "availHeight";
				dynid = (FieldOnly_availHeight|FieldOnly_mask);
				break;
			}
			default :
				{
					break;
				}
		}
		return ((match!=null) && match.equals(name)) ? dynid : 0;
	}

}
