package squirrel;

/**
 * One symbol of an alternative: literal text, or a named symbol that may be optional or a
 * negative look-ahead.
 */
public class SymbolInfo {

	final String name;
	final boolean literal, optional, not;
	// Where the alternative was added, to tell rules from terminals.
	private final Grammar grammar;

	SymbolInfo(String text, Grammar grammar) {
		this.grammar = grammar;
		// Names are letters and underscores in angle brackets; anything else, like "<a1>", is
		// literal text.
		optional = text.matches("\\[<[A-Za-z_]+>\\]");
		not = text.matches("!<[A-Za-z_]+>");
		literal = !optional && !not && !text.matches("<[A-Za-z_]+>");
		// Both "[<x>]" and "!<x>" become the name "<x>".
		name = optional ? text.substring(1, text.length() - 1) : not ? text.substring(1) : text;
	}

	/**
	 * True for every symbol that is not a rule: literals, tokens and char classes.
	 */
	public boolean isTerminal() {
		// Looked up on each call, so it also sees symbols added after this one.
		return literal || grammar.ruleFor(name) == null;
	}

	@Override
	public String toString() {
		return name;
	}
}
