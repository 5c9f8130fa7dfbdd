package squirrel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The memo of a parse: what each symbol matched at each offset it was tried, and the furthest
 * offset where a terminal failed, with what was expected there.
 */
public class ResultTable {

	// A null tree marks a failure.
	private final Map<String, Map<Integer, Tree>> results = new HashMap<String, Map<Integer, Tree>>();
	private final String input, start;
	private int furthest = -1;
	private final Set<String> expected = new LinkedHashSet<String>();

	ResultTable(String input, String start) {
		this.input = input;
		this.start = start;
	}

	/**
	 * The tree the symbol matched at that offset; null where it was not tried there or failed.
	 */
	public Tree getTree(String symbolName, int offset) {
		Map<Integer, Tree> trees = results.get(symbolName);
		return trees == null ? null : trees.get(offset);
	}

	boolean tried(String symbolName, int offset) {
		Map<Integer, Tree> trees = results.get(symbolName);
		// Uses containsKey rather than a null check, because a stored null means the symbol failed
		// there.
		return trees != null && trees.containsKey(offset);
	}

	void put(String symbolName, int offset, Tree tree) {
		// A later put at the same offset replaces the earlier result, which left-recursion growing
		// relies on.
		results.computeIfAbsent(symbolName, k -> new HashMap<Integer, Tree>()).put(offset, tree);
	}

	void expect(int offset, String what) {
		// Only the furthest offset's expectations are kept; e.g. failures at 3, 5 and 5 leave the
		// two from 5.
		if (offset > furthest) {
			furthest = offset;
			expected.clear();
		}
		// The set holds each expectation once, in the order first seen.
		if (offset == furthest) expected.add(what);
	}

	/**
	 * The start symbol's tree if it matched the whole input; else one holding what did match and
	 * an error node for where matching stopped.
	 */
	public Tree bestTree() {
		Tree tree = getTree(start, 0);
		if (tree != null && tree.end == input.length()) return tree;
		int end = tree == null ? 0 : tree.end;
		// Reports the further of the last terminal failure and the end of the start symbol's
		// match.
		int at = Math.max(furthest, end);
		int line = 1, column = 1;
		for (int i = 0; i < at; i++) {
			if (input.charAt(i) == '\n') {
				line++;
				column = 1;
			}
			else column++;
		}
		String message = "line " + line + ", column " + column + ": expected "
				+ (at > furthest ? "end of input" : String.join(" or ", expected));
		// The children are copied, so the memoized tree is left unchanged.
		List<Tree> children = tree == null ? new ArrayList<Tree>() : new ArrayList<Tree>(tree.children);
		children.add(new Tree("error", input, at, input.length(), List.of(), message));
		// The returned tree spans only what matched, while its error child runs from the reported
		// offset to the end of input.
		return new Tree(start, input, 0, end, children, null);
	}
}
