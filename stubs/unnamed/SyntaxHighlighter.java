// Stand-in for the TextWarrior text editor library's syntax highlighter, which the app imports under
// its own package: gives each character of a text its token type (keyword, comment, string or plain)
// in the language set last.
package unnamed;

import java.util.Arrays;

public final class SyntaxHighlighter {
	public static final byte NORMAL = 0;
	public static final byte KEYWORD = 1;
	public static final byte COMMENT = 2;
	public static final byte STRING = 3;

	private static SyntaxLanguage language;

	public static void setLanguage(SyntaxLanguage lang) {
		language = lang;
	}

	public static byte[] highlight(String s) {
		int length = s.length();
		byte[] types = new byte[length];
		for (int i = 0, end; i < length; i = end) {
			char ch = s.charAt(i);
			byte type = NORMAL;
			if (s.startsWith("//", i)) {
				end = s.indexOf('\n', i);
				end = end < 0 ? length : end;
				type = COMMENT;
			} else if (s.startsWith("/*", i)) {
				end = s.indexOf("*/", i + 2);
				end = end < 0 ? length : end + 2;
				type = COMMENT;
			} else if (ch == '"' || ch == '\'') {
				for (end = i + 1; end < length && s.charAt(end) != ch && s.charAt(end) != '\n'; end++)
					if (s.charAt(end) == '\\')
						end++;
				end = Math.min(end + 1, length);
				type = STRING;
			} else if (Character.isJavaIdentifierStart(ch)) {
				for (end = i + 1; end < length && Character.isJavaIdentifierPart(s.charAt(end)); end++)
					;
				if (language != null && language.isKeyword(s.substring(i, end)))
					type = KEYWORD;
			} else
				end = i + 1;
			Arrays.fill(types, i, end, type);
		}
		return types;
	}
}
