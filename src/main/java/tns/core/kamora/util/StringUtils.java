package tns.core.kamora.util;

/**
 * Text helpers of the desktop tools.
 */
public class StringUtils {
	/**
	 * Breaks text at its spaces into lines of at most width characters, joined by '\n'. A word
	 * longer than width stands on a line of its own.
	 */
	public static String justify(String text, int width)
	{
		StringBuffer sb = new StringBuffer();
		int line = 0;
		String[] words = text.trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			String word = words[i];
			if (line > 0 && line + 1 + word.length() > width) {
				sb.append('\n');
				line = 0;
			}
			else if (line > 0) {
				sb.append(' ');
				line++;
			}
			sb.append(word);
			line += word.length();
		}
		return sb.toString();
	}
}
