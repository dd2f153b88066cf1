/*
 * Reads the asset AossPreference.xml and pushes its attribute values into caller-supplied objects
 * by reflection. Each start tag goes to the last object whose class name ends with the tag name.
 * Inside a General element, or a Target element whose model attribute equals the requested model,
 * each attribute on that tag becomes a setter call. A non-default model first loads "default", so
 * model-specific values overwrite default ones.
 */
package jp.belviren.aoss.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PreferenceLoader {
	private Context context;
	private final String defaultValue;
	private final String fileName;
	private final String generalTag;
	private final String modelAttribute;
	private final String targetTag;

	public PreferenceLoader(Context context) {
		this.context = null;
		this.fileName = "AossPreference.xml";
		this.generalTag = "General";
		this.targetTag = "Target";
		this.modelAttribute = "model";
		this.defaultValue = "default";
		this.context = context;
	}

	// Calls the first setter named "set" + name with the value parsed for its parameter type
	private static void applySetting(Object instance, Method[] methods, String name, String val) {
		// Values starting with 0x or 0X are parsed in base 16 without the prefix, so "0x1F" gives
		// 31 for an int setter. "0xFFFFFFFF" overflows int, throws NumberFormatException, and is
		// only logged.
		int radix = 10;
		Class<?> paramType = null;
		Object value = null;
		if (val.toLowerCase().startsWith("0x")) {
			radix = 16;
		}
		if (radix == 16) {
			val = val.substring(2);
		}
		try {
			for (Method method : methods) {
				// Names match case-insensitively, so attribute timeout finds setTimeout. Only int,
				// short, boolean and long parameters get a value; other types leave value null,
				// and nothing is invoked.
				if (method.getName().equalsIgnoreCase("set" + name)) {
					paramType = method.getParameterTypes()[0];
					if (paramType != Integer.TYPE) {
						if (paramType != Short.TYPE) {
							if (paramType != Boolean.TYPE) {
								if (paramType == Long.TYPE) {
									value = Long.valueOf(Long.parseLong(val, radix));
								}
							} else {
								value = Boolean.valueOf(Boolean.parseBoolean(val));
							}
						} else {
							value = Short.valueOf(Short.parseShort(val, radix));
						}
					} else {
						value = Integer.valueOf(Integer.parseInt(val, radix));
					}
					if (value != null) {
						method.invoke(instance, value);
					}
					// Stops at the first setter with that name, even if no value was applied.
					return;
				}
			}
		} catch (IllegalAccessException e) {
			AossLog.logWarn("invoke method error.", e);
		} catch (InvocationTargetException e) {
			AossLog.logWarn("invoke method error.", e);
		} catch (NumberFormatException e) {
			AossLog.logWarn("The description of the AossPreference.xml may be wrong.", e);
		}
	}

	/**
	 * Only a model attribute equal to the target counts; a Target tag without one never matches.
	 */
	private static boolean matchesTarget(XmlPullParser xml, String target) {
		for (int i = 0; i < xml.getAttributeCount(); i++) {
			if ("model".equals(xml.getAttributeName(i))) {
				String objValue = xml.getAttributeValue(i);
				if (target.equals(objValue)) {
					return true;
				}
			}
		}
		return false;
	}

	public final int loadPreferences(String model, Object[] objects) {
		// The recursive call passes "default" and so skips this branch; the default pass runs once
		// per load.
		if (!"default".equals(model)) {
			loadPreferences("default", objects);
		}
		String name = null;
		XmlPullParser xml = Xml.newPullParser();
		boolean targetElement = false;
		boolean generalElement = false;
		Object instance = null;
		try (InputStreamReader reader = new InputStreamReader(this.context.getAssets().open("AossPreference.xml"))) {
			xml.setInput(reader);
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						name = xml.getName();
						if ("General".equals(name)) {
							generalElement = true;
						}
						if ("Target".equals(name)) {
							targetElement = matchesTarget(xml, model);
						}
						// Runs for every start tag, General and Target included; a tag that no
						// object's class name ends with gets no setters.
						instance = null;
						for (Object candidate : objects) {
							if (candidate.getClass().getName().endsWith(name)) {
								instance = candidate;
							}
						}
						if ((generalElement || targetElement) && instance != null) {
							Method[] methods = instance.getClass().getMethods();
							for (int i = 0; i < xml.getAttributeCount(); i++) {
								applySetting(instance, methods, xml.getAttributeName(i), xml.getAttributeValue(i));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						name = xml.getName();
						if ("General".equals(name)) {
							generalElement = false;
						}
						if ("Target".equals(name)) {
							targetElement = false;
						}
						break;
				}
				eventType = xml.next();
			}
			// Always returns 0; after an I/O or parse error, whatever was already applied stays.
			return 0;
		} catch (IOException e) {
			AossLog.logError("AossPreference.xml error.", e);
			return 0;
		} catch (XmlPullParserException e) {
			AossLog.logError("AossPreference.xml error.", e);
			return 0;
		}
	}
}
