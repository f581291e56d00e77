// Stand-in for the TextWarrior text editor library's language definition, which the app imports under
// its own package: the JavaScript keywords that the SyntaxHighlighter marks.
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class SyntaxLanguage {
	private static SyntaxLanguage instance;

	private final Set<String> keywords = new HashSet<String>(Arrays.asList("break", "case", "catch", "class",
			"const", "continue", "debugger", "default", "delete", "do", "else", "export", "extends", "false",
			"finally", "for", "function", "if", "import", "in", "instanceof", "let", "new", "null", "return",
			"super", "switch", "this", "throw", "true", "try", "typeof", "undefined", "var", "void", "while",
			"with", "yield"));

	public static SyntaxLanguage getInstance() {
		if (instance == null)
			instance = new SyntaxLanguage();
		return instance;
	}

	public boolean isKeyword(String word) {
		return keywords.contains(word);
	}
}
