/*
 * Builds the main window of a parse debugger: a column of grammar symbols on the left, a tree
 * panel above a text input, and a menu bar with back and forward buttons and a font slider.
 * Loading a compiled grammar class fills the symbol column and expands the grammar breadth-first
 * into GrammarNode children. Once a grammar is loaded, each edit of the input reparses the text
 * with Parser and shows the best tree. Clicking a symbol, and later moving the caret, looks up
 * that symbol's tree at the caret in the parse results and pushes the previous view onto the tree
 * panel's history. A grammar must be loaded before parsing, and a parse must exist before symbol
 * trees can be shown.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import squirrel.Grammar;
import squirrel.HasGrammar;
import squirrel.Parser;
import squirrel.Recognizer;
import squirrel.ResultTable;
import squirrel.SymbolInfo;
import squirrel.Tree;

public class Gui extends JFrame implements DocumentListener, ActionListener, ChangeListener, CaretListener, MouseListener{
  
  private JPanel tableElms, textArea, toolPanel;
  private JTextArea inputField;
  private JMenuBar menubar;
  private JMenu menu;
  private JMenuItem item;
  private TreePanel treePanel;
  private ImageIcon backIcon, forwardIcon;
  private JButton back, forward;
  private JSlider slide;
  /**
   * Holds each TableEntry made by makeEntries, in the order the grammar's symbols are iterated.
   */
  private ArrayList<TableEntry> table;
  /**
   * FIFO queue of nonterminal nodes still waiting for processGrammar to expand them.
   */
  private LinkedList<GrammarNode> visited;
  /**
   * Names of nonterminals already queued or expanded; loadGrammar clears it and seeds it with the
   * start symbol before each expansion.
   */
  private HashSet<String> expanded = new HashSet<String>();
  /**
   * The symbol entry clicked last; meaningful only once entrySelected is true.
   */
  private TableEntry symb;
  private boolean entrySelected;
  /**
   * Sizes derived from the screen in the constructor: the symbol column gets one seventh of the
   * width and the tree and text areas the rest, e.g. a 1400-pixel screen gives a 200-pixel column
   * and 1200 pixels for the rest.
   */
  private final int tableWidth, tableHeight, frameWidth, frameHeight, treePanelWidth, treePanelHeight, textAreaHeight, textAreaWidth;
  private Parser parser;
  private Grammar grammar;
  private TreeDisplay treeDisplay;
  private GrammarNode rootGNode;
  /**
   * Screen size, read once at construction; it sizes the frame and is passed to every TreePanel
   * made here.
   */
  private Dimension dims = Toolkit.getDefaultToolkit().getScreenSize();
  
  public Gui(){
     //initialize constants
    frameHeight = (int)dims.getHeight();
    frameWidth = (int)dims.getWidth();
    tableHeight = (int)dims.getHeight();
    tableWidth = ((int)dims.getWidth())/7;
    treePanelHeight = (int)dims.getHeight() / 5;
    treePanelWidth = frameWidth - tableWidth;
    textAreaWidth = frameWidth - tableWidth;
    textAreaHeight = (int)dims.getHeight() / 5;
    entrySelected = false;
    
    //initialize slider
    slide = new JSlider(JSlider.HORIZONTAL, 5, 30, 12);
    slide.setMinorTickSpacing(1);
    slide.setMajorTickSpacing(5);
    slide.setPaintTicks(true);
    slide.setPaintLabels(true);
    // The slider runs from 5 to 30 starting at 12; snapping with minor spacing 1 lets every
    // integer font size be chosen, and each change reaches stateChanged.
    slide.addChangeListener(this);
    slide.setSnapToTicks(true);
    
    //initialize data structures
    table = new ArrayList<TableEntry>();
    visited = new LinkedList<GrammarNode>();
    
    //initialize gui objects
    tableElms = new JPanel();
    tableElms.setPreferredSize(new Dimension(tableWidth, tableHeight));
    tableElms.setBackground(Color.lightGray);
    tableElms.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    inputField = new JTextArea();
    inputField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    inputField.setLineWrap(true);
    // The input area asks for half of textAreaHeight while its scrolled container panel asks for
    // the full height.
    inputField.setPreferredSize(new Dimension(textAreaWidth, textAreaHeight/2));
    // The document listener reparses on every insert or removal; the caret listener refreshes a
    // selected symbol's tree as the cursor moves.
    inputField.getDocument().addDocumentListener(this);
    inputField.addCaretListener(this);
    textArea = new JPanel(new BorderLayout());
    textArea.setPreferredSize(new Dimension(textAreaWidth, textAreaHeight));
    textArea.add(new JScrollPane(inputField), BorderLayout.CENTER);
    treePanel = new TreePanel(this, dims);
    toolPanel = new JPanel(new BorderLayout());
    toolPanel.add(new JScrollPane(treePanel), BorderLayout.CENTER);
    toolPanel.add(textArea, BorderLayout.SOUTH);
    menubar = new JMenuBar(); 
    menu = new JMenu("Parsing");
    item = new JMenuItem("Set Grammar");
    item.addActionListener(this);
    menu.add(item);
    // The item and menu fields are reused for every entry; each item reports to actionPerformed,
    // which dispatches on the item's label.
    item = new JMenuItem("Load input from file");
    item.addActionListener(this);
    menu.add(item);
    menubar.add(menu);
    menu = new JMenu("View");
    item = new JMenuItem("Tokens Matched");
    item.addActionListener(this);
    menu.add(item);
    item = new JMenuItem("Text Matched");
    item.addActionListener(this);
    menu.add(item);
    menubar.add(menu);
    // Added after the View menu is already on the bar, so this item still shows inside the View
    // menu.
    item = new JMenuItem("Entire Tree");
    item.addActionListener(this);
    menu.add(item);
    // Icons are read by relative file name, so they are resolved against the working directory.
    backIcon = new ImageIcon("Back16.gif");
    back = new JButton(backIcon);
    // Both history buttons start disabled; setNavButtons turns them on from the tree panel's
    // stacks.
    back.setEnabled(false);
    back.addActionListener(this);
    forwardIcon = new ImageIcon("Forward16.gif");
    forward = new JButton(forwardIcon);
    forward.setEnabled(false);
    forward.addActionListener(this);
    menubar.add(back);
    menubar.add(forward);
    menubar.add(slide);
    setPreferredSize(dims);
    setJMenuBar(menubar);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(tableElms), BorderLayout.WEST);
    getContentPane().add(toolPanel, BorderLayout.CENTER);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setTitle("Squirrel Debugger");
  }
  
  
  /**
   * Gives node one child per symbol of its rule and then goes on with the next queued nonterminal;
   * the grammar field must already be set.
   */
  public void processGrammar(GrammarNode node){
    Recognizer rec;
    SymbolInfo info;
    GrammarNode child;
    // A null rule leaves the node without children and ends this call before the queue is polled.
    rec = grammar.ruleFor(node.getName());
    if(rec == null) return;
    // Each row is one alternative, each column one symbol of it; every symbol becomes a child, but
    // only nonterminals not queued before are, so each rule is expanded once.
    for(int i = 0; i < rec.numRows(); i++){
      for(int j = 0; j < rec.numSymbols(i); j++){
        info = rec.symbolAt(i,j);
        child = new GrammarNode(info);
        node.addChild(child);
        child.setParent(node);
        if(!child.getSymbolInfo().isTerminal() && expanded.add(child.getName()))
          visited.offer(child);
      }
    }
    // Breadth-first expansion driven by the visited queue; each call adds one recursion level, so
    // a grammar with very many rules can overflow the stack.
    if(visited.size() != 0) processGrammar(visited.poll());
  }

  
  /**
   * History buttons are matched by event source and menu items by their action command text.
   */
  public void actionPerformed(ActionEvent ae){
    String s = ae.getActionCommand();
    if(ae.getSource() == back){
      treePanel.back();
    }
    if(ae.getSource() == forward){
      treePanel.forward();
    }
    if(s.equals("Set Grammar")){
      JFileChooser fc = new JFileChooser();
      fc.setDialogType(JFileChooser.OPEN_DIALOG);
      // Passes the ".class" suffix to filter, since loadGrammar expects a compiled class file.
      fc.setFileFilter(new filter(".class"));
      int val = fc.showOpenDialog(this);
      if(val == JFileChooser.APPROVE_OPTION){
        // Clears the back and forward history before the new grammar replaces the old one.
        treePanel.clearStacks();
        loadGrammar(fc.getSelectedFile());
      }
    }
    else if(s.equals("Load input from file")){
      JFileChooser fc = new JFileChooser();
      fc.setDialogType(JFileChooser.OPEN_DIALOG);
      int val = fc.showOpenDialog(this);
      if(val == JFileChooser.APPROVE_OPTION){
        treePanel.clearStacks();
        loadInput(fc.getSelectedFile()); 
      } 
    }
    else if(s.equals("Tokens Matched")){
      // Switches the current tree to a view of its own data; nothing happens before a tree exists.
      if(treePanel.getCurTree() != null) treePanel.getCurTree().tokenView(treePanel.getCurTree().getData());
    }
    else if(s.equals("Text Matched")){
      if(treePanel.getCurTree() != null) treePanel.getCurTree().textView(treePanel.getCurTree().getData());
    }
    else if(s.equals("Entire Tree")){
      if(treePanel.getCurTree() != null) treePanel.unfoldAll();
      treePanel.revalidate();
      treePanel.repaint();
    }
    else if(s.equals("Grammar")){
      treePanel.getCurTree().drawGrammar(rootGNode,0,0);
    }
  }
  
  /**
   * Reads the file line by line and rejoins the lines with '\n', so "\r\n" endings become "\n" and
   * a missing final newline gets one.
   */
  private void loadInput(File inputFile){
    StringBuilder sBuilder = new StringBuilder();
    try{
      Scanner sc = new Scanner(inputFile);
      while(sc.hasNextLine()){
        String s = sc.nextLine();
        sBuilder.append(s);
        sBuilder.append('\n');
      }
      sc.close();
      // Setting the text fires the document listener, which reparses when a grammar is loaded.
      inputField.setText(sBuilder.toString());
    }catch(FileNotFoundException e){
      JOptionPane.showMessageDialog(null, "Bad Input File", "Error", JOptionPane.ERROR_MESSAGE);
      e.printStackTrace();
    }
  }
  
  /**
   * Loads a class from the chosen file's directory with a new class loader, builds it through its
   * public no-argument constructor and takes its grammar; the file name without the suffix is used
   * as the class name, so the class must sit in no package and implement HasGrammar.
   */
  private void loadGrammar(File inputFile){
    try{
      URL url = inputFile.getParentFile().toURL();
      // Splits on the ".class" suffix; "Foo.class" gives "Foo".
      String fileName = inputFile.getName().split("\\.class")[0];
      ClassLoader loader = new URLClassLoader(new URL[] { url });
      Class c = loader.loadClass(fileName);
      HasGrammar obj = (HasGrammar)c.getConstructor().newInstance();
      grammar = obj.getGrammar();
      // Rebuilds the symbol column so the table lists the new grammar's symbols.
      makeEntries();
      rootGNode = new GrammarNode(grammar.startSymbol());
      expanded.clear();
      expanded.add(rootGNode.getName());
      processGrammar(rootGNode);
    }catch (Exception e) { 
      JOptionPane.showMessageDialog(null, "Bad Grammar File", "Error", JOptionPane.ERROR_MESSAGE);
      e.printStackTrace();
    }
  }
  
  /**
   * Parses s from scratch with the current grammar and replaces the tree panel's data with the
   * best tree, folded and set to the slider's font size.
   */
  public void makeParser(String s){
    if(grammar == null){
      JOptionPane.showMessageDialog(null, "Grammar Not Set", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    parser = new Parser(grammar, s);
    parser.parse();
    Tree t = parser.bestTree();
    treeDisplay = new TreeDisplay(t);
    treeDisplay.makeDisplayTree(t, 1, treeDisplay.firstEntry());
    treePanel.setData(treeDisplay.getData());
    treePanel.setFonts(slide.getValue());
    // The panel becomes its own current tree here, while makeTable installs a separate TreePanel.
    treePanel.setCurTree(treePanel);
    treePanel.fold();
    treePanel.repaint();
    treePanel.revalidate();
  }
  
  /**
   * Replaces the symbol column with one TableEntry per grammar symbol in a single-column grid,
   * each reporting clicks to this frame.
   */
  private void makeEntries(){
    Iterator<String> iter = grammar.symbols().iterator();
    tableElms.removeAll();
    tableElms.setLayout(new GridLayout(grammar.symbols().size(), 1));
    TableEntry entry = null;
    while(iter.hasNext()){
      entry = new TableEntry(iter.next(), tableElms.getGraphics());
      entry.addMouseListener(this);
      table.add(entry);
      tableElms.add(entry);
    }
    // The column height is the last entry's height times the symbol count, e.g. 40 symbols of 20
    // pixels give 800.
    tableElms.setPreferredSize(new Dimension(tableElms.getWidth(), entry.getHeight() * grammar.symbols().size()));
    validate();
  }
  
  /**
   * Shows the tree the last parse recorded for the selected symbol at the caret, after pushing the
   * current view onto the back history.
   */
  private void makeTable(){
    ResultTable rt = null;
    try{
      // Without a parser the exception is swallowed and rt stays null, so the next block falls
      // into its own handler.
      rt = parser.results();
    }catch(NullPointerException n){
    }
    Tree t = null;
    try{
      treePanel.push();
      // The caret offset is the input position, so moving the cursor changes which tree is
      // fetched.
      t = rt.getTree(symb.getName(), inputField.getCaretPosition());
      TreePanel tp = new TreePanel(this, dims);
      TreeDisplay td = new TreeDisplay(t);
      td.makeDisplayTree(t, 1, td.firstEntry());
      tp.setData(td.getData());
      // Drops the forward history, since a new view starts a new line of navigation.
      treePanel.removeForwardElements();
      treePanel.setCurTree(tp);
      treePanel.revalidate();
      treePanel.repaint();
    }catch(NullPointerException e){
      treePanel.removeAll();
      treePanel.add(new JLabel("No Tree at Current Input"));
      treePanel.repaint();
    }
  }
  
  public void changedUpdate(DocumentEvent de){}
  
  /**
   * Each insertion reparses the whole text and clears the navigation history.
   */
  public void insertUpdate(DocumentEvent de){
    if(grammar == null) return;
    makeParser(inputField.getText());
    treePanel.clearStacks();
    treePanel.repaint();
    treePanel.revalidate();
  }
  
  /**
   * Same steps as insertUpdate, run for deletions.
   */
  public void removeUpdate(DocumentEvent de){
    if(grammar == null) return;
    makeParser(inputField.getText());
    treePanel.clearStacks();
    treePanel.repaint();
    treePanel.revalidate();
  }
  
  /**
   * Enables each history button exactly when its stack in the tree panel is non-empty.
   */
  public void setNavButtons(){
    if(treePanel.getBackStack().size() > 0){
      back.setEnabled(true);
    }else{
      back.setEnabled(false);
    }
    if(treePanel.getForwardStack().size() > 0){
      forward.setEnabled(true);
    }else{
      forward.setEnabled(false);
    }
  }
  
  public static void main(String[] args) throws IOException {
    Gui gui = new Gui();
    gui.setVisible(true);
    // pack runs after the frame is shown, so the window is resized to its preferred screen size
    // once visible.
    gui.pack();
  }

  
  /**
   * Applies the slider's size to the current tree and lays it out again with widths measured by
   * the panel's graphics.
   */
  public void stateChanged(ChangeEvent ce){
    // Nothing to resize until a parse has set a current tree.
    if(treePanel.getCurTree() == null) return;
    treePanel.getCurTree().setFonts(slide.getValue());
    treePanel.getCurTree().setVals(treePanel, treePanel.getCurTree().getWidths(treePanel.getGraphics()), treePanel.getGraphics());
    treePanel.getCurTree().setVals(treePanel, treePanel.getCurTree().getWidths(treePanel.getGraphics()), treePanel.getGraphics());
    treePanel.repaint();
  }

  
  /**
   * Caret moves refresh a symbol tree only once a parse exists and a symbol has been clicked.
   */
  public void caretUpdate(CaretEvent ce){
    if(parser == null) return;
    if(entrySelected){ makeTable(); }
  }

  /**
   * The previous selection turns back to black, the new one blue, and its tree at the caret is
   * shown at once; the cast holds because only TableEntry components register this listener.
   */
  public void mouseClicked(MouseEvent me){
    if(entrySelected) symb.setForeground(Color.black);
    entrySelected = true;
    symb = (TableEntry)me.getSource();
    symb.setForeground(Color.blue);
    makeTable();
  }

  public void mouseEntered(MouseEvent me){}

  public void mouseExited(MouseEvent me){}

  public void mousePressed(MouseEvent me){}

  public void mouseReleased(MouseEvent me){}
  
}
