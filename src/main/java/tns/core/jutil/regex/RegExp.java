package tns.core.jutil.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A regular expression (java.util.regex syntax) that is matched against a whole string.
 */
public class RegExp {

	public RegExp(String pattern) {
		_pattern = Pattern.compile(pattern);
	}

	/**
	 * Returns the string when the pattern matches all of it, null otherwise.
	 */
	public String match(String s) {
		Matcher m = _pattern.matcher(s);
		return m.matches() ? m.group() : null;
	}

	Pattern _pattern;
}
