package com.eldalia.android.greenmonster;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.EnumSet;

/**
 * General utility methods
 */
public class Util {
	
	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances must not be used from several
	 * threads at once.
	 */
	public static final SimpleDateFormat LONG_FORMAT = new SimpleDateFormat ("EEEE, MMMM dd, yyyy");
	public static final SimpleDateFormat SHORT_FORMAT = new SimpleDateFormat ("MM.dd.yyyy  h:mm a");
	public static final SimpleDateFormat SHORT_DATE_ONLY = new SimpleDateFormat("M/dd/yy");


	/**
	 * Try to read all lines of the stream into a string.
	 * 
	 * @param is InputStream to read.
	 * 
	 * @return String containing the lines of text from the file.
	 * 
	 * @throws IOException if an exception is thrown reading the stream.
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {
		// InputStreamReader without a charset decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			// readLine strips "\n", "\r" or "\r\n", and the loop adds a single "\n" back, so the
			// result always ends with "\n" when any line was read.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (java.lang.OutOfMemoryError e) {
			// On OutOfMemoryError, the text read so far is incomplete, so the read fails.
			Log.i("TAG", "out of memory");
			throw new IOException("out of memory reading the stream", e);
		}
		return sb.toString();
	}

	/**
	 * @param pm PackageManager are we checking against
	 * @param packageName Package we are checking
	 * 
	 * @return Package version as a readable string.
	 */
	public static String getVersionName(PackageManager pm, String packageName) {
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives this message string, not null, so callers cannot tell it
			// apart from a real version name by a null check.
			return "unable to find package info by name: " + packageName;
		}
		return pi.versionName;
	}

	/**
	 * Try to recreate temp cache directory
	 * @param dir Cache directory to process.
	 */
	public static void prepCacheDir(File dir) {
		if (dir.exists()) {
			// Files are deleted before their directory because File.delete fails on a directory
			// that still has entries; a subdirectory is emptied (and recreated) by the recursive
			// call, then deleted.
			for (File f : dir.listFiles()) {
				if (f.isDirectory())
					prepCacheDir(f);
				f.delete();
			}
		}
		// mkdirs recreates the directory, along with any missing parents, after it has been
		// emptied.
		dir.delete();
		dir.mkdirs();
	}
	
	
	
	/**
	 * Return a short user string "02:45:17" when passed int seconds
	 */
	public static String secondsToShortDurationString(int s) {
		
		return secondsToShortDurationString(s, true, true);
	}
	
	/**
	 * Return a short user string "2:45:17" when passed int seconds
	 */
	public static String secondsToShortDurationString(int s, boolean zeroPadHours, boolean enableHours) {
		// For example, s = 9917 gives hours 2, minutes 45 (9917 - 7200 = 2717, and 2717 / 60 =
		// 45), and seconds 17.
		int hours = s / 3600;
		int minutes = (s - (hours * 3600)) / 60;
		int seconds = (s - (hours * 3600) - (minutes * 60));
		
		StringBuilder ret = new StringBuilder();
		
		if (hours > 0) {
			// Hours are only zero-padded below 10; 100 hours or more print in full, such as
			// "100:".
			if (hours < 10 && zeroPadHours) ret.append("0");
			ret.append(hours + ":");
		} else if (enableHours) {
			// With enableHours and under an hour, "00:" is still printed, so 75 seconds gives
			// "00:01:15".
			ret.append("00:");
		}
		// Minutes go unpadded only when both flags are false, so 75 seconds with (false, false)
		// gives "1:15".
		if (minutes < 10 && (zeroPadHours || enableHours)) ret.append("0");
		ret.append(minutes + ":");
		// ret always holds at least "minutes:" here, so seconds under 10 are always padded to two
		// digits.
		if (seconds < 10 && ret.length() > 0) ret.append("0");
		ret.append(seconds);
		
		return ret.toString();
	}

	
	/**
	 * Only hours and minutes appear: 9917 gives "2h 45m", and anything under 60 seconds gives
	 * "0m".
	 */
	public static String secondsToMediumDurationString (int s) {
		int minutes = s / 60;
		int hours = s / 3600;
		int seconds = s % 60;
		minutes = minutes % 60;

		String duration = minutes + "m";
		if (hours >= 1) {
			duration = hours + "h " + duration;
		}

		return duration;
	}
	 
	/**
	 * For example, 3725 gives "1 Hour, 2 Minutes, 5 Seconds", and 59 gives "0 Minutes, 59
	 * Seconds".
	 */
	public static String secondsToLongDurationString (int s) {
		int minutes = s / 60;
		int hours = s / 3600;
		int seconds = s % 60;
		minutes = minutes % 60;

		String duration = minutes + " Minutes, " + seconds + " Seconds";
		if (hours >= 1) {
			// Only the hour part switches between singular and plural; minutes and seconds always
			// use the plural form.
			if (hours == 1) {
				duration = hours + " Hour, " + duration;
			} else {
				duration = hours + " Hours, " + duration;	
			}

		}

		return duration;
	}
	

	/**
	 * Get a log dump of a view and all of it's children.
	 *  
	 *  Also saves a bit of typing over calling 
	 *  {@link #debugDump(String, View, EnumSet)} when you
	 *  want to use all flags.
	 *  
	 * @param logTag tag to use for logging.
	 * @param v View to dump.
	 */
	public static void debugDump(final String logTag, View v) {
		debugDump(logTag, v, EnumSet.allOf(DebugFlags.class));
	}

	
	/**
	 * Flags for how a view should be dumped to the log when using {@link Util#debugDump(String, View, EnumSet)}.
	 */
	public static enum DebugFlags {
		/** Measurement data like width, height, gravity, weight, etc.*/
		SIZING,
		/** Flags as configured in xml.  I.e. visibility, focusable, ect. */
		FLAGS,
		/** Does the view have focus? */
		FOCUS
	};
	
	/**
	 * Get a log dump of a view and all of it's children.   Also lets
	 * you select what aspects to dump, for every subview.
	 * 
	 * @param logTag tag to use for logging.
	 * @param v View to dump.
	 */
	public static void debugDump(final String logTag, View v, final EnumSet<DebugFlags> flags) {
		ViewVisitor vv = new ViewVisitor() {
			public void visit(View v, int depth) {
				dumpViewToLog(logTag, depth, v, flags);
			}
		};
		// Every view in the tree, the root included, is logged with the same flag set.
		recurseView(vv, v);
	}
	
	
	public static interface ViewVisitor {
		void visit(View v, int depth);
	}
	
	public static void recurseView(ViewVisitor vv, View v) {
		recurseView(vv, v, 0);
	}
	
	/**
	 * Views are visited in pre-order: a parent comes before its children, the root is at depth 0,
	 * and each level of children adds 1.
	 */
	public static void recurseView(ViewVisitor vv, View v, int depth) {
		vv.visit(v, depth);
		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				final View cv = vg.getChildAt(i);
				recurseView(vv, cv, depth + 1);
			}
		}
	}
	
	public static void dumpViewToLog(final String logTag, View v) {
		dumpViewToLog(logTag, 0, v, EnumSet.allOf(DebugFlags.class));
	}
	

	public static void dumpViewToLog(final String logTag, int depth, View v, final EnumSet<DebugFlags> flags) {
		// The header line uses depth - 1, so it sits 4 spaces left of this view's detail lines.
		// Depth 0 gives a 2-space header over 6-space details.
		String out = debugIndent(depth - 1);
		
		// id/name
		out += "+ " + v.toString();
		final int id = v.getId();
		if (id != View.NO_ID)
			out += " (id=" + id + ")";
		final Object tag = v.getTag();
		if (tag != null)
			out += " (tag=" + tag + ")";
		Log.d(logTag, out);

		// focus?
		if (v.isFocused() && flags.contains(DebugFlags.FOCUS)) {
			out = debugIndent(depth);
			out += " FOCUSED";
			Log.d(logTag, out);
		}

		if (flags.contains(DebugFlags.SIZING)) {
			out = debugIndent(depth);
			out += "frame={" + v.getLeft() + ", " + v.getTop() + ", " + v.getRight() + ", " + v.getBottom() + "} scroll={" + v.getScrollX() + ", " + v.getScrollY() + "} ";
			Log.d(logTag, out);
	
			// padding and size-given-to-us from parent's measure/layout pass
			if (
					v.getPaddingLeft() != 0
					|| v.getPaddingTop() != 0
					|| v.getPaddingRight() != 0
					|| v.getPaddingBottom() != 0
					) {

				out = debugIndent(depth);
				out += "padding={" + v.getPaddingLeft() + ", " + v.getPaddingTop() + ", " + v.getPaddingRight() + ", " + v.getPaddingBottom() + "}";
				Log.d(logTag, out);
			}
			
	
			// sizes our parent said we could be when it measured us prior to calling layout()
			out = debugIndent(depth);
			out += "mMeasureWidth=" + v.getMeasuredWidth() + " mMeasureHeight=" + v.getMeasuredHeight();
			Log.d(logTag, out);
	
			// layout params
			out = debugIndent(depth);
			if (v.getLayoutParams() == null) {
				out += "BAD! no layout params";
			} else {
				out = debugLayoutParams(v.getLayoutParams(), out);
			}
			Log.d(logTag, out);
		}
		
		if (flags.contains(DebugFlags.FLAGS)) {
			out = debugIndent(depth);
			out += "flags={";
			out += debugFlags(v);
			out += "}  ";
			out += "privateFlags={";
			out += debugPrivateFlags(v);
			out += "}";
			Log.d(logTag, out);
		}
	}

	private static String debugFlags(View v) {
		String out = "";

		int numFlags = 0;
		
		if (v.isFocusable()) {
			out += "TAKES_FOCUS";
			numFlags++;
		}
		// numFlags is only raised for TAKES_FOCUS, so later entries get a leading space only when
		// the view is focusable.
		if (v.isFocusableInTouchMode()) out += (numFlags > 0 ? " " : "") + "TAKES_FOCUS_IN_TOUCH";

		if (v.getVisibility() == View.VISIBLE) out += (numFlags > 0 ? " " : "") + "VISIBLE";
		else if (v.getVisibility() == View.GONE) out += (numFlags > 0 ? " " : "") + "GONE";
		else if (v.getVisibility() == View.INVISIBLE) out += (numFlags > 0 ? " " : "") + "INVISIBLE";
		else out += (numFlags > 0 ? " " : "") + "visibility=" + v.getVisibility();

		return out;
	}
	private static String debugPrivateFlags(View v) {
		String out = "";

		int numFlags = 0;

		
		// Each entry that is present raises numFlags, so entries are separated by single spaces,
		// such as "FOCUSED SELECTED ENABLED".
		if (v.isFocused()) {
			out += "FOCUSED";
			numFlags++;
		}
		if (v.isSelected()) {
			out += (numFlags > 0 ? " " : "") + "SELECTED";
			numFlags++;
		}
		if (v.isEnabled()) {
			out += (numFlags > 0 ? " " : "") + "ENABLED";
			numFlags++;
		}
		if (v.isPressed()) out += (numFlags > 0 ? " " : "") + "PRESSED";

		return out;
	}

	
	public static String debugIndent(int depth) {
		// A depth d gives 2 * (2d + 3) spaces: 6 for depth 0, 10 for depth 1, and 2 for depth -1.
		StringBuilder spaces = new StringBuilder((2 * (depth * 2 + 3)));
		for (int i = 0; i < ((depth * 2) + 3); i++) {
			spaces.append(' ').append(' ');
		}
		return spaces.toString();
	}
	
	public static String debugLayoutParams(ViewGroup.LayoutParams lp, String output) {
		String lpName = lp.getClass().getName();
		String lpOut = "width=" + sizeToString(lp.width) + ", height=" + sizeToString(lp.height);
		// subclass
		if (lp instanceof LinearLayout.LayoutParams) {
			// LinearLayout.LayoutParams is tested first and the branches are exclusive, so a class
			// that is both would only get the LinearLayout fields.
			lpOut += ", weight=" + ((LinearLayout.LayoutParams) lp).weight + ", gravity=" + gravityToString(((LinearLayout.LayoutParams) lp).gravity);
		} else if (lp instanceof FrameLayout.LayoutParams) {
			lpOut += ", gravity=" + gravityToString(((FrameLayout.LayoutParams) lp).gravity);
		}
		return output + lpName + "={ " + lpOut + " }";
	}
	
	public static String sizeToString(int size) {
		// FILL_PARENT is -1, the same value as MATCH_PARENT, and WRAP_CONTENT is -2; any other
		// value prints as its pixel size.
		return
			size == ViewGroup.LayoutParams.WRAP_CONTENT ? "wrap-content" :
			size == ViewGroup.LayoutParams.FILL_PARENT ? "fill-parent" :
			"" + size;
	}
	public static String measureSpecToString(int spec) {
		int size = View.MeasureSpec.getSize(spec);
		int mode = View.MeasureSpec.getMode(spec);
		String out = "";

		// For example, an EXACTLY spec of size 320 prints "EXACTLY 320"; an unknown mode prints
		// the size alone.
		if (mode == View.MeasureSpec.AT_MOST) out = "AT MOST ";
		else if (mode == View.MeasureSpec.EXACTLY) out = "EXACTLY ";
		else if (mode == View.MeasureSpec.UNSPECIFIED) out = "UNSPECIFIED ";
		
		return out + size;
	}
	public static String gravityToString(int gravity) {
		String gravityStr = null;
		// Only exact single values match. Combinations such as TOP|LEFT fall through to the
		// default and print as their number.
		switch (gravity) {
		// -1 is reported as NONE, the same as Gravity.NO_GRAVITY.
		case -1:
		case Gravity.NO_GRAVITY:
			gravityStr = "NONE";
			break;
		case Gravity.BOTTOM:
			gravityStr = "BOTTOM";
			break;
			
		case Gravity.LEFT:
			gravityStr = "LEFT";
			break;
		case Gravity.RIGHT:
			gravityStr = "RIGHT";
			break;
			
		case Gravity.TOP:
			gravityStr = "TOP";
			break;
		case Gravity.CENTER:
			gravityStr = "CENTER";
			break;
			
		case Gravity.CENTER_VERTICAL:
			gravityStr = "CENTER_VERTICAL";
			break;
		case Gravity.CENTER_HORIZONTAL:
			gravityStr = "CENTER_HORIZONTAL";
			break;
			
		case Gravity.FILL_VERTICAL:
			gravityStr = "FILL_VERTICAL";
			break;
		case Gravity.FILL_HORIZONTAL:
			gravityStr = "FILL_HORIZONTAL";
			break;
		case Gravity.FILL:
			gravityStr = "FILL";
			break;
			
		default:
			gravityStr = String.valueOf(gravity);
		}
		return gravityStr;
	}
	
	
	/**
	 * A helper method for using reflection against a Class and catching all exceptions.
	 * 
	 * @param logTag tag to use for logging.
	 * @param classRef Class we think has the variable
	 * @param name Name of the field
	 * @return a Field of field being asked for by name or null
	 */
	public static Field reflectField(String logTag, Class<?> classRef, String name) {
		Field field = null;
		try {
			// getDeclaredField only looks at fields declared on classRef itself, not those
			// inherited from superclasses.
			field = classRef.getDeclaredField(name);
		} catch (SecurityException e) {
			Log.e(logTag, "got SecurityException calling " + classRef.getSimpleName() + ".getDeclaredField(\"" + name + "\")", e);
		} catch (NoSuchFieldException e) {
			Log.e(logTag, "got NoSuchFieldException calling " + classRef.getSimpleName() + ".getDeclaredField(\"" + name + "\")", e);
		}
		// null means the lookup failed, and the reason has already been logged.
		return field;
	}
	
	public static Object reflectFieldGetObject(String logTag, Field field, Object inst, Object defaultValue) {
		final Object out = reflectFieldGetValue(logTag, field, inst);
		// A field whose value is null and a failed read both yield defaultValue.
		return out != null ? out : defaultValue;
	}
	public static int reflectFieldGetInt(String logTag, Field field, Object inst, int defaultValue) {
		final Object out = reflectFieldGetValue(logTag, field, inst);
		// Field.get boxes a primitive int into an Integer. A field of another type makes this cast
		// throw ClassCastException, which is not caught.
		return out != null ? ((Integer) out) : defaultValue;
	}
	public static long reflectFieldGetLong(String logTag, Field field, Object inst, long defaultValue) {
		final Object out = reflectFieldGetValue(logTag, field, inst);
		return out != null ? ((Long) out) : defaultValue;
	}
	public static boolean reflectFieldGetBoolean(String logTag, Field field, Object inst, boolean defaultValue) {
		final Object out = reflectFieldGetValue(logTag, field, inst);
		return out != null ? ((Boolean) out) : defaultValue;
	}
	private static Object reflectFieldGetValue(String logTag, Field field, Object inst) {
		Object out = null;
		try {
			// For a static field, inst is ignored. For an instance field, an inst of the wrong
			// class raises the IllegalArgumentException caught below.
			out = field.get(inst);
		} catch (IllegalArgumentException e) {
			Log.e(logTag, "got IllegalArgumentException while " + field.getType().getSimpleName() + " value from " + inst + " DF " + field.getName(), e);
		} catch (IllegalAccessException e) {
			Log.e(logTag, "got IllegalAccessException while " + field.getType().getSimpleName() + " value from " + inst + " DF " + field.getName(), e);
		}
		return out;
	}

	/**
	 * A helper method for using reflection against a Class and catching all exceptions.
	 * 
	 * @param logTag tag to use for logging.
	 * @param classRef Class we think has the method
	 * @param name Name of the method
	 * @param args Parameter types of the method
	 * @return a Method of method being asked for by name or null
	 */
	public static Method reflectMethod(String logTag, Class<?> classRef, String name, Class<?>... args) {
		Method method = null;
		try {
			// args must match the declared parameter types exactly; inherited methods are not
			// found.
			method = classRef.getDeclaredMethod(name, args);
		} catch (SecurityException e) {
			Log.e(logTag, "got SecurityException calling " + classRef.getSimpleName() + ".getDeclaredMethod(\"" + name + "\", " + paramsToString(args) + ")", e);
		} catch (NoSuchMethodException e) {
			Log.e(logTag, "got NoSuchMethodException calling " + classRef.getSimpleName() + ".getDeclaredMethod(\"" + name + "\", " + paramsToString(args) + ")", e);
		}
		return method;
	}
	
	/**
	 * Parameter types are written as "{String, int}", and no parameters give "{}".
	 */
	private static String paramsToString(Class<?>... args) {
		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (int i = 0; i < args.length; i++) {
			sb.append(args[i].getSimpleName());
			if (i < args.length - 1)
				sb.append(", ");
		}
		sb.append("}");
		return sb.toString();
	}
	
	public String getVisibility(View view) {
		return
			view.getVisibility() == View.VISIBLE ?
				"visible"
			: view.getVisibility() == View.INVISIBLE ?
				"invisible"
			: view.getVisibility() == View.GONE ?
				"gone"
			: "UNKNOWN!";
	}
}
