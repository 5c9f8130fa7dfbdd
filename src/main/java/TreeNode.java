import java.awt.Point;

import javax.swing.JLabel;

import squirrel.Tree;

/**
 * One drawn node of a parse tree, labelled with its symbol's name.
 */
public class TreeNode extends JLabel {

	private Tree tree;
	private TreeNode parent;
	private boolean folded, foldedRoot;
	// The place TreePanel.setVals gives; drawTree sets the bounds from it at each paint.
	private int x, y;

	public TreeNode(Tree tree) {
		super(tree.name());
		this.tree = tree;
		// The tooltip is the node's one mouse listener of its own, as drawTree expects.
		setToolTipText(tree.name());
	}

	public Tree getTree() {
		return tree;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public TreeNode getParentTree() {
		return parent;
	}

	/** Hidden because an ancestor is folded. */
	public boolean isFolded() {
		return folded;
	}

	public void setFolded(boolean folded) {
		this.folded = folded;
	}

	/** Folded with a middle click. */
	public boolean isFoldedRoot() {
		return foldedRoot;
	}

	public void setFoldedRoot(boolean foldedRoot) {
		this.foldedRoot = foldedRoot;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Gives the stored place, not the component's bounds, so it holds before drawTree has laid the
	 * node out.
	 */
	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	/**
	 * Uses the stored x with the current width; e.g. x 10 and width 40 give a centre at 30.
	 */
	public Point getTopCenter() {
		return new Point(x + getWidth() / 2, y);
	}

	public Point getBottomCenter() {
		return new Point(x + getWidth() / 2, y + getHeight());
	}

	/** Switches the label between the symbol's name and the text it matched. */
	public void toggleText() {
		// A label that shows the name switches to the matched text; any other text goes back to
		// the name.
		setText(getText().equals(tree.name()) ? tree.toString() : tree.name());
	}
}
