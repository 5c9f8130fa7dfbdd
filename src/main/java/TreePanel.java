/*
 * Shows a tree whose nodes are Swing components, grouped by depth level, and lets the user move
 * through its subtrees. The tree is laid out with pixel coordinates from text measurements. On
 * every paint the visible nodes are added back as child components and lines are drawn to their
 * parents. Clicking a node opens its subtree, switches its label or folds it. The outer panel
 * keeps the history stacks and draws the tree held in curTree, which is a separate TreePanel
 * carrying the data. setData must come before setCurTree, and measuring uses the Graphics saved by
 * the latest paint.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;

import javax.swing.JPanel;

public class TreePanel extends JPanel implements MouseListener{

	/**
	 * Keys are depths from 0 upward; every loop reads data.get(i) for i below keySet().size(), so
	 * keys must be contiguous from 0.
	 */
	private HashMap<Integer, ArrayList<TreeNode>> data;
	private int fontSize;
	/**
	 * Summed label width of the visible nodes on each level; it stays null until setCurTree runs,
	 * which getPreferredSize reads as "not laid out yet".
	 */
	private double[] widths;
	private Dimension dims;
	private Gui gui;
	/**
	 * Graphics from the most recent paintComponent, kept for measuring text outside painting.
	 */
	private Graphics gg;

	private TreePanel curTree;
	private Stack<TreePanel> backStack;
	private Stack<TreePanel> forwardStack;
	private LinkedList<GrammarNode> toDraw;

	public TreePanel(Gui gui, Dimension dims){
		super();
		setLayout(new BorderLayout());
		this.dims = dims;
		fontSize = 15;
		this.setBackground(Color.lightGray);
		this.gui = gui;
		backStack = new Stack<TreePanel>();
		forwardStack = new Stack<TreePanel>();
		toDraw = new LinkedList<GrammarNode>();
	}

	public Gui getGui(){
		return gui;
	}


	// widths are measured on the shown tree, then it lays out its node coordinates
	public void setCurTree(TreePanel tree){
		curTree = tree;
		curTree.widths = curTree.getWidths(gg);
		// setVals reads getExtremeBounds from the coordinates already on the nodes. The first pass
		// places the nodes, and this second pass shifts the whole tree right if the first pass
		// left any node at a negative x.
		curTree.setVals(this, curTree.widths, gg);
		curTree.setVals(this, curTree.widths, gg);
	}

	public void drawTree(Graphics g, Container c){

		for(int i = 0; i < curTree.data.keySet().size(); i++){
			ArrayList<TreeNode> level = curTree.data.get(i);
			for(int j = 0; j < level.size(); j++){
				// label everything 
				TreeNode n = level.get(j);
				if(!n.isFolded()){

					g.setColor(Color.black);
					n.setBounds(n.getX(), n.getY(),(int) curTree.getFontMetrics(curTree.getFont()).getStringBounds(n.getTree().name()+1, g).getWidth(),curTree.getFontMetrics(curTree.getFont()).getHeight());

					// Nodes are removed and added back on every paint, so this check stops the
					// same listener from being registered again each time.
					if(n.getMouseListeners().length < 2){
						n.addMouseListener(this);
					}

					// A red background marks nodes that a left click can open as a subtree.
					if(n.getTree().numChildren() > 0){
						n.setBackground(Color.red);
					}

					c.add(n);

					if(i!=0){
						// The colour only applies to this node's parent line, because the next
						// visible node sets it back to black.
						if(n.getTree().isError())
							g.setColor(Color.red);

						g.drawLine(n.getTopCenter().x, n.getTopCenter().y, n.getParentTree().getBottomCenter().x, n.getParentTree().getBottomCenter().y);
					}


				}
			}

		}
	}
	
	public void drawGrammar(GrammarNode g, int y, int x){
		
	}


	// assigns x/y coordinates to every visible node, level by level
	public void setVals(Container c,  double[] widths, Graphics g){
		double x = 0;
		double y = 0;

		double[] bounds = getExtremeBounds(g);

		if(bounds[0] < 0){
			// With a leftmost x of -40, the second pass starts at 44, which leaves a margin of a
			// tenth.
			x = - bounds[0] * 1.1;
		}
		for(int i = 0; i < data.keySet().size(); i++){
			ArrayList<TreeNode> level = data.get(i);
			for(int j = 0; j < level.size(); j++){
				// label everything 
				TreeNode n = level.get(j);
				
				if(!n.isFolded()){
					if(n.getParentTree() != null && j == 0)
						x = ((n.getParentTree().getX()) - (widths[i])/2);

					n.setX((int)(x));
					n.setY((int) y);


					if(n.getParentTree() != null){
						// x advances by the label width plus a gap of a third of the level width
						// divided by the parent's child count. For example, width 300 and 5
						// children give a gap of 20. The root has no parent, so x does not advance
						// for it.
						x+= (getFontMetrics(getFont()).getStringBounds(n.getTree().name(), g).getWidth()) +( widths[i]/ (n.getParentTree().getTree().numChildren()) /3);
					}

				}
			}
			// Levels are five font heights apart, and getPreferredSize uses the same factor for
			// the height.
			y += getFontMetrics(getFont()).getHeight()*5;

		}
	}

	public double[] getWidths(Graphics g){

		double[] widths = new double[data.keySet().size()];
		for(int i = 0; i < data.keySet().size(); i++){
			ArrayList<TreeNode> level = data.get(i);
			int width = 0;
			for(int j = 0; j < level.size(); j++){
				// label everything 
				if(!level.get(j).isFolded()){
					width +=  (getFontMetrics(getFont()).getStringBounds(level.get(j).getTree().name(), g).getWidth());
				}
			}
			widths[i] = width;
		}

		return widths;
	}



	public void paintComponent(Graphics g){
		gg = g;

		super.paintComponent(g);

		gui.setNavButtons();
		toDraw.clear();
		// Clearing all components means only nodes that drawTree adds back again stay on screen,
		// which is how folded nodes vanish.
		removeAll();
		if(curTree != null && curTree.data != null){	
			drawTree(g, this);
		}

	}

	public double[] getExtremeBounds(Graphics g){
		double[] xbounds = new double[2];
		// If no node is visible, the result stays {Integer.MAX_VALUE, 0}, and the right bound is
		// never below 0.
		xbounds[0] = Integer.MAX_VALUE;
		xbounds[1] = 0;

		for(int i = 0; i < data.keySet().size(); i++){
			ArrayList<TreeNode> level = data.get(i);
			for(int j = 0; j < level.size(); j++){
				// label everything 
				if(!level.get(j).isFolded()){

					if(((level.get(j).getX() < xbounds[0]))){
						xbounds[0] = (level.get(j).getX());
					}
					if(((level.get(j).getX() + getFontMetrics(getFont()).getStringBounds(level.get(j).getTree().name(), g).getWidth() > xbounds[1]))){
						xbounds[1] = (level.get(j).getX() + getFontMetrics(getFont()).getStringBounds(level.get(j).getTree().name(), g).getWidth());
					}
				}
			}
		}

		return xbounds;

	}

	/** Set the preferred size of the panel to the size of the trees*/
	public Dimension getPreferredSize(){
		//if the width hasn't been initialized yet
		if(widths == null ){
			// For dims of 700x500 this gives 600x400.
			return new Dimension(dims.width - dims.width/7, dims.height - dims.height/5);
		}

		double[] xbounds = curTree.getExtremeBounds(gg);
		return new Dimension((int)xbounds[1], (curTree.widths.length * curTree.getFontMetrics(curTree.getFont()).getHeight()*5));

	}

	public void setData(HashMap<Integer, ArrayList<TreeNode>> data){
		this.data = data;
	}

	public TreePanel getCurTree(){
		return curTree;
	}

	public HashMap<Integer, ArrayList<TreeNode>> getData(){
		return data;
	}

	public void mouseClicked(MouseEvent e){
		// The cast holds because drawTree registers this panel only on TreeNode components.
		TreeNode n = (TreeNode) e.getSource();
		// if left click, get subtree

		if(e.getButton() == MouseEvent.BUTTON1 && n.getTree().numChildren() > 0){
			backStack.push(curTree);

			curTree = new TreePanel(gui, dims);
			TreeDisplay t = new TreeDisplay(n.getTree());
			t.makeDisplayTree(n.getTree(), 1, t.firstEntry());
			curTree.setData(t.getData());
			// Opening a new subtree clears forward history, so forward can only retrace the last
			// series of back steps.
			forwardStack.removeAllElements();
			setCurTree(curTree);
		}

		// if right click, switch the view in tree nodes
		if(e.getButton() == MouseEvent.BUTTON3){
			n.toggleText();
		}

		// if middle click, fold the node
		if(e.getButton() == MouseEvent.BUTTON2){
			n.setFoldedRoot(!n.isFoldedRoot());
			// fold runs on the displayed tree, so the changed flag spreads to that node's
			// descendants.
			curTree.fold();
		}

		revalidate();
		repaint();
	}

	/**
	 * The pass goes in level order, so each parent's flag is already updated before its children
	 * are visited, and folding spreads through a whole subtree in one sweep. Nodes without a
	 * parent are never changed.
	 */
	public void fold(){
		for(int i = 0; i < data.keySet().size(); i++){
			ArrayList<TreeNode> level = data.get(i);
			for(int j = 0; j < level.size(); j++){

				if(level.get(j).getParentTree() != null && (level.get(j).getParentTree().isFolded() || level.get(j).getParentTree().isFoldedRoot())){
					level.get(j).setFolded(true);
				}

				else if(level.get(j).getParentTree() != null && !level.get(j).getParentTree().isFolded() && !level.get(j).getParentTree().isFoldedRoot()){
					level.get(j).setFolded(false);
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	public Stack<TreePanel> getBackStack(){
		return backStack;
	}

	public Stack<TreePanel> getForwardStack(){
		return forwardStack;
	}
	
	public void setFonts(int font){
		fontSize = font;
		setFont(new Font("Ariel", Font.PLAIN, font));
		for(int i = 0; i < data.keySet().size(); i++){
			ArrayList<TreeNode> level = data.get(i);
			for(int j = 0; j < level.size(); j++){
				level.get(j).setFont(new Font("Ariel", Font.PLAIN, font));
			}
		}
	}
	
	public void tokenView(HashMap<Integer, ArrayList<TreeNode>> data){
		for(int i = 0; i < data.keySet().size(); i++){
			ArrayList<TreeNode> level = data.get(i);
			for(int j = 0; j < level.size(); j++){
				// error nodes get a generic label
				if(data.get(i).get(j).getTree().isError()){
					data.get(i).get(j).setText("Error");
				}else{
				data.get(i).get(j).setText(data.get(i).get(j).getTree().name());
				data.get(i).get(j).setToolTipText(data.get(i).get(j).getTree().name());
				}
			}
		}
	}
	
	public void textView(HashMap<Integer, ArrayList<TreeNode>> data){
		for(int i = 0; i < data.keySet().size(); i++){
			ArrayList<TreeNode> level = data.get(i);
			for(int j = 0; j < level.size(); j++){
				if(data.get(i).get(j).getTree().isError()){
				data.get(i).get(j).setText(data.get(i).get(j).getTree().errorMessage());
				}else{
					data.get(i).get(j).setText(data.get(i).get(j).getTree().toString());
					data.get(i).get(j).setToolTipText(data.get(i).get(j).getTree().toString());
				}
			}
		}
	}
	
	public void back(){
		try{
		TreePanel temp = curTree;
		// If the stack is empty, pop throws before curTree is reassigned, so nothing changes.
		curTree = backStack.pop();
		forwardStack.push(temp);
		revalidate();
		repaint();
		}catch(EmptyStackException e){
			
		}
	}
	
	public void forward(){
		try{
		TreePanel temp = curTree;
		curTree = forwardStack.pop();
		backStack.push(temp);
		revalidate();
		repaint();
		}catch(EmptyStackException e){
			
		}
	}
	
	public void push(){
		backStack.push(curTree);
	}
	
	public void removeForwardElements(){
		forwardStack.removeAllElements();
	}
	
	public void pop(){
		// Unlike forward, this throws EmptyStackException on an empty stack and pushes nothing
		// onto the back stack.
		curTree = forwardStack.pop();
	}
	
	public TreeNode firstEntry(){
		// The root is the first entry of level 0, and that level must exist and hold at least one
		// node.
		return data.get(0).get(0);
	}
	
	public void clearStacks(){
		if(backStack != null)
			backStack.removeAllElements();
		if(forwardStack!= null)
			forwardStack.removeAllElements();
	}
	public void unfoldAll(){
		for(int i = 0; i < data.keySet().size(); i++){
			ArrayList<TreeNode> level = data.get(i);
			for(int j = 0; j < level.size(); j++){
				// Both flags are cleared, so a later fold call leaves every node visible.
				level.get(j).setFolded(false);
				level.get(j).setFoldedRoot(false);
			}
		}
	}
}
