package squirrel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * A set of named symbols: rules, tokens (matched like rules, but their tree is a leaf) and char
 * classes (one character each). Alternatives are symbols separated by spaces: <name>, [<name>]
 * (optional), !<name> (negative look-ahead) or literal text.
 */
public class Grammar {

	// Kept in the order defined.
	private final Map<String, Recognizer> symbols = new LinkedHashMap<String, Recognizer>();

	/**
	 * Copies the other grammar's symbols as they are now; later changes to it are not seen.
	 */
	public void importFrom(Grammar other) {
		// Any symbol this grammar already has under the same name is replaced.
		symbols.putAll(other.symbols);
	}

	public void addRule(String name, String... alternatives) {
		// Adding a name again replaces its definition but keeps its first place in the order.
		symbols.put(name, new Recognizer(name, false, this, alternatives));
	}

	public void addToken(String name, String... alternatives) {
		symbols.put(name, new Recognizer(name, true, this, alternatives));
	}

	public void addCharClass(String name, char... chars) {
		String set = new String(chars);
		// The test gets an int character code, which indexOf takes as it is.
		addCharClass(name, c -> set.indexOf(c) >= 0);
	}

	void addCharClass(String name, IntPredicate test) {
		symbols.put(name, new Recognizer(name, test));
	}

	/**
	 * The recognizer of a symbol made with addRule; null for tokens, char classes and unknown
	 * names.
	 */
	public Recognizer ruleFor(String name) {
		Recognizer r = symbols.get(name);
		return r == null || r.token || r.chars != null ? null : r;
	}

	Recognizer symbol(String name) {
		Recognizer r = symbols.get(name);
		// Thrown during parsing when an alternative refers to a name that no symbol defines.
		if (r == null) throw new IllegalArgumentException("undefined symbol " + name);
		return r;
	}

	public Collection<String> symbols() {
		return symbols.keySet();
	}

	public String startSymbol() {
		// Every grammar must define a rule with this name, since parsing starts from it.
		return "<start>";
	}
}
