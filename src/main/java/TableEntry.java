import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * So as to not have to keep recalcing the size of the entries, just use a modified JLabel.
 */
public class TableEntry extends JLabel {

	private String name;
	
	/**
	 * The label is sized once from the font metrics of g, so later layout need not measure the
	 * text again.
	 */
	public TableEntry(String name, Graphics g) {
		super(name);
		this.name = name;
		setSize((int) g.getFontMetrics().getStringBounds(name, g).getWidth(), g.getFontMetrics().getHeight());
	}
	
	@Override
	public String getName() {
		return name;
	}

}
