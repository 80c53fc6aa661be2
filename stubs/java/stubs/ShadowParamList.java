/*
 * Stand-in, not the product: the natives of com.fenlavo.brengine.ParamList, which belonged to the
 * maker's engine library. A Robolectric shadow that parses "key=value;" strings.
 */
package stubs;

import com.fenlavo.brengine.ParamList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(ParamList.class)
public class ShadowParamList {
	private Map<String, String> params = new LinkedHashMap<>();

	/**
	 * Pairs separated by ';', spaces around keys and values ignored, a later key wins:
	 * "a=1; b = 2;" gives a=1 and b=2.
	 */
	public static Map<String, String> parse(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		if (text == null) return map;
		for (String pair : text.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return map;
	}

	@Implementation
	public boolean assign(String str) {
		params = parse(str);
		return true;
	}

	@Implementation
	public boolean delete() {
		params.clear();
		return true;
	}

	@Implementation
	public String getString(String name) {
		return params.get(name);
	}
}
