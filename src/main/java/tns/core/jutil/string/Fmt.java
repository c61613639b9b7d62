package tns.core.jutil.string;

/**
 * C printf-style formatting of one number, such as "%6.2f" or "%1.2e", with no locale.
 */
public class Fmt {
	public static String sprint(String format, double value) {
		return String.format((java.util.Locale) null, format, value);
	}
}
