package squirrel;

import java.util.List;

/**
 * What a symbol matched: a rule's tree has a child for each symbol it matched, while tokens,
 * char classes, literals and errors are leaves.
 */
public class Tree {

	private final String name, input, message;
	final int start, end;
	final List<Tree> children;

	Tree(String name, String input, int start, int end, List<Tree> children, String message) {
		this.name = name;
		this.input = input;
		this.start = start;
		this.end = end;
		this.children = children;
		this.message = message;
	}

	public String name() {
		return name;
	}

	/**
	 * The text matched.
	 */
	@Override
	public String toString() {
		// Cut from the input on each call; an error node's text is the rest of the input from
		// where it starts.
		return input.substring(start, end);
	}

	public int numChildren() {
		return children.size();
	}

	public Tree nthChild(int i) {
		return children.get(i);
	}

	public boolean isLeaf() {
		// A rule that matched only missing optional symbols also has no children.
		return children.isEmpty();
	}

	public boolean isError() {
		return message != null;
	}

	public String errorMessage() {
		return message;
	}

	/**
	 * One node a line, indented by depth; leaves show their text.
	 */
	public String textTree() {
		StringBuilder text = new StringBuilder();
		textTree(text, "");
		return text.toString();
	}

	private void textTree(StringBuilder text, String indent) {
		text.append(indent).append(name);
		if (isError()) {
			text.append(": ").append(message);
		}
		else if (isLeaf()) {
			// The escapes keep each node on a single line.
			text.append(" \"").append(toString().replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")).append('"');
		}
		for (Tree child : children) {
			text.append('\n');
			// Each level of depth adds two spaces.
			child.textTree(text, indent + "  ");
		}
	}
}
