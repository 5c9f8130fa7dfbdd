package squirrel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * The definition of one symbol: a row of symbols for each alternative, or a character test for a
 * char class.
 */
public class Recognizer {

	final String name;
	final boolean token;
	// Set for a char class only, which has no rows.
	final IntPredicate chars;
	private final List<SymbolInfo[]> rows = new ArrayList<SymbolInfo[]>();

	Recognizer(String name, boolean token, Grammar grammar, String... alternatives) {
		this.name = name;
		this.token = token;
		chars = null;
		for (String alternative : alternatives) {
			// Symbols are split on runs of spaces, so literal text cannot hold a space; an empty
			// alternative becomes one empty literal, which matches anywhere.
			String[] parts = alternative.trim().split(" +");
			SymbolInfo[] row = new SymbolInfo[parts.length];
			for (int i = 0; i < parts.length; i++) {
				// Names are resolved at parse time, so a rule may refer to symbols added after it.
				row[i] = new SymbolInfo(parts[i], grammar);
			}
			rows.add(row);
		}
	}

	Recognizer(String name, IntPredicate chars) {
		this.name = name;
		token = false;
		this.chars = chars;
	}

	/**
	 * Zero for a char class.
	 */
	public int numRows() {
		return rows.size();
	}

	public int numSymbols(int row) {
		return rows.get(row).length;
	}

	public SymbolInfo symbolAt(int row, int col) {
		return rows.get(row)[col];
	}
}
