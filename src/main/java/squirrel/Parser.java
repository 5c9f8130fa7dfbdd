package squirrel;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Matches a grammar's start symbol against a String or the content of a File: ordered choice,
 * each symbol's result memoized at each offset, and left recursion grown from its seed.
 */
public class Parser {

	private final Grammar grammar;
	private final String input;
	private final ResultTable results;
	// Symbols at offsets ("name@offset") being matched, and those found to call themselves there.
	private final Set<String> active = new HashSet<String>(), leftRecursive = new HashSet<String>();

	public Parser(Grammar grammar, Object input) {
		this.grammar = grammar;
		// A File is read as UTF-8; any other input is parsed as its toString(), and a null input
		// throws.
		this.input = input instanceof File ? read((File) input) : input.toString();
		results = new ResultTable(this.input, grammar.startSymbol());
	}

	private static String read(File file) {
		try {
			return Files.readString(file.toPath());
		}
		catch (IOException e) {
			// Rethrown unchecked so that the constructor declares no IOException.
			throw new UncheckedIOException(e);
		}
	}

	public void parse() {
		// Results stay in the table, so calling parse again only reads the memo.
		match(grammar.startSymbol(), 0);
	}

	public ResultTable results() {
		return results;
	}

	public Tree bestTree() {
		return results().bestTree();
	}

	private Tree match(String name, int offset) {
		String key = name + "@" + offset;
		if (results.tried(name, offset)) {
			// A symbol reached again at the same offset before it is done is left-recursive.
			if (active.contains(key)) leftRecursive.add(key);
			return results.getTree(name, offset);
		}
		Recognizer r = grammar.symbol(name);
		if (r.chars != null) {
			// A char class takes exactly one character, so it fails at the end of input.
			Tree tree = offset < input.length() && r.chars.test(input.charAt(offset))
					? new Tree(name, input, offset, offset + 1, List.of(), null) : null;
			if (tree == null) results.expect(offset, name);
			results.put(name, offset, tree);
			return tree;
		}
		// The failure stored first is the seed that stops left recursion; each longer match found
		// is stored and the alternatives tried again on it, until no longer match comes.
		results.put(name, offset, null);
		active.add(key);
		Tree tree = alternatives(r, offset);
		// E.g. for <start> over "9-5-1": the seed fails, then the rounds match "9", "9-5" and
		// "9-5-1", and the next round is no longer.
		while (tree != null && leftRecursive.contains(key)) {
			results.put(name, offset, tree);
			Tree longer = alternatives(r, offset);
			// On a match that is not longer, the last stored tree stays the result.
			if (longer == null || longer.end <= tree.end) break;
			tree = longer;
		}
		// The key is cleared only after growing ends, so inner calls keep reading the stored tree
		// instead of recursing.
		active.remove(key);
		results.put(name, offset, tree);
		return tree;
	}

	// The first alternative that matches wins.
	private Tree alternatives(Recognizer r, int offset) {
		for (int row = 0; row < r.numRows(); row++) {
			Tree tree = sequence(r, row, offset);
			if (tree != null) return tree;
		}
		return null;
	}

	private Tree sequence(Recognizer r, int row, int offset) {
		List<Tree> children = new ArrayList<Tree>();
		int at = offset;
		for (int col = 0; col < r.numSymbols(row); col++) {
			SymbolInfo s = r.symbolAt(row, col);
			// Literals are matched against the input directly and never memoized.
			Tree tree = s.literal ? literal(s.name, at) : match(s.name, at);
			if (s.not) {
				// A look-ahead consumes nothing: a match fails the row, and a failure is skipped.
				if (tree != null) return null;
			}
			else if (tree != null) {
				children.add(tree);
				at = tree.end;
			}
			else if (!s.optional) return null;
		}
		// Tokens drop their children, so their tree is one leaf over all the text they matched.
		return new Tree(r.name, input, offset, at, r.token ? List.of() : children, null);
	}

	private Tree literal(String text, int offset) {
		if (input.startsWith(text, offset)) return new Tree(text, input, offset, offset + text.length(), List.of(), null);
		// Literals go into the error message in quotes, e.g. "+" shows as "\"+\"", next to symbol
		// names.
		results.expect(offset, '"' + text + '"');
		return null;
	}
}
