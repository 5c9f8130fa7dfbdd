/*
 * Provides a Swing label that is also a node of a grammar tree: it shows a symbol's text and links
 * to its parent and an ordered list of children. Callers pair addChild with setParent to build the
 * tree.
 */
import java.util.ArrayList;

import javax.swing.JLabel;

import squirrel.SymbolInfo;

public class GrammarNode extends JLabel{
  private ArrayList<GrammarNode> children;
  private SymbolInfo symb;
  private GrammarNode parent;
  private String name;
  
  public GrammarNode(SymbolInfo symb){
    super(symb.toString());
    children = new ArrayList<GrammarNode>();
    this.symb = symb;
    name = symb.toString();
  }  
  
  /**
   * Builds a node with a plain name and no symbol info, so getSymbolInfo returns null for it.
   */
  public GrammarNode(String name){
    super(name);
    children = new ArrayList<GrammarNode>();
    symb = null;
    this.name = name;
  }
  
  public void setParent(GrammarNode parent){
    this.parent = parent;
  }
  
  public SymbolInfo getSymbolInfo(){
    return symb;
  }
  
  public GrammarNode getParentNode(){
    return parent;
  }
  
  public void addChild(GrammarNode node){
    children.add(node);
  }
  
  public ArrayList<GrammarNode> getChildren(){
    return children;
  }
  
  public String getName(){
    return name;
  }
}
