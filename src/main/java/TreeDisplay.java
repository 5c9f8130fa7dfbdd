/*
 * Groups a parse tree's nodes by depth for display. The constructor puts the root alone at level
 * 0, makeDisplayTree then files each child under its level with a parent link, and getData exposes
 * the level-keyed map.
 */
import java.util.ArrayList;
import java.util.HashMap;

import squirrel.Tree;

/**
 * Holds all the data nodes to display.
 */
public class TreeDisplay {

		private HashMap<Integer, ArrayList<TreeNode>> data = new HashMap<Integer, ArrayList<TreeNode>>();

		public TreeDisplay(Tree mainTree) {
			ArrayList<TreeNode> mainNode = new ArrayList<TreeNode>();
			mainNode.add(new TreeNode(mainTree));
			data.put(0, mainNode);
		}

		public void makeDisplayTree(Tree tree, int level, TreeNode prev) {
			for (int i = 0; i < tree.numChildren(); i++) {
				Tree child = tree.nthChild(i);
				// A level's list is created the first time a node reaches that depth.
				if (data.get(level) == null) {
					data.put(level, new ArrayList<TreeNode>());
				}
				TreeNode node = new TreeNode(child);
				node.setParent(prev);
				data.get(level).add(node);
				// Only a non-leaf child pushes its own children one level deeper, with itself as
				// their parent.
				if (!child.isLeaf()) {
					makeDisplayTree(child, level + 1, node);
				}
				else {
					makeDisplayTree(child, level, prev);
				}
			}
		}
		
		public TreeNode firstEntry() {
			return data.get(0).get(0);
		}

		public HashMap<Integer, ArrayList<TreeNode>> getData() {

			return data;
		}

	}
