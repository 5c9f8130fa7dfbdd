/*
 * Opens a fresh window before each test and disposes it afterwards, then drives it only through
 * helpers that run each step on the event dispatch thread and rethrow its exception on the test
 * thread. Components are found by type with a recursive search of the content pane or menu bar.
 * Grammar and input go in by reflective calls to the window's private loaders. After each change
 * the tree panel is painted onto an offscreen image before the drawn nodes are read. The tests
 * click menu items, mouse buttons on nodes, symbol table entries and the two menu bar buttons, and
 * check which tree the panel shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Drives the window as a user would; needs a display (the README runs the tests under Xvfb).
 */
public class GuiTest {

	/**
	 * The digits 1 and 2 each occur once, so the indexOf calls in the tests land on the only place
	 * of each.
	 */
	private static final String INPUT = "public class A {\nint x = 1 + 2;\n}\n";
	private Gui gui;
	// A job stuck on the event thread fails instead of hanging the run.
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	private interface Step {
		void run() throws Exception;
	}

	/**
	 * invokeAndWait blocks until the step has run; any exception, checked or not, is caught inside
	 * the job and thrown again here, so the test fails with it rather than a wrapped one.
	 */
	private static void edt(Step step) throws Exception {
		// A one-element array, because the lambda can only capture an effectively final local but
		// still has to hand the exception out.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			}
			catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) throw failure[0];
	}

	/**
	 * Depth first and in component order, a parent before its children; a matching container and
	 * any matching components inside it are all returned.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container) child, type));
		}
		return found;
	}

	@Before
	public void open() throws Exception {
		edt(() -> {
			gui = new Gui();
			gui.setVisible(true);
			// pack runs after setVisible, in the same event-thread job as the construction.
			gui.pack();
		});
	}

	@After
	public void close() {
		// invokeLater does not wait, so disposal is only queued when the test method returns.
		SwingUtilities.invokeLater(() -> gui.dispose());
	}

	// Set Grammar and Load input from file past their file choosers.
	private void call(String method, String file) throws Exception {
		Method m = Gui.class.getDeclaredMethod(method, File.class);
		m.setAccessible(true);
		m.invoke(gui, new File(file));
	}

	/**
	 * The grammar and the text are set in one event-thread job, and the painting follows as a
	 * second one.
	 */
	private void load(String text) throws Exception {
		edt(() -> {
			call("loadGrammar", "target/classes/JavaParser.class");
			input().setText(text);
		});
		paint();
	}

	private TreePanel panel() {
		return find(gui.getContentPane(), TreePanel.class).get(0);
	}

	private JTextArea input() {
		return find(gui.getContentPane(), JTextArea.class).get(0);
	}

	/**
	 * Returns the first node of that symbol name at the level, where level 1 is the root's
	 * children in these tests, and fails the test when there is none.
	 */
	private TreeNode node(int level, String name) {
		for (TreeNode n : panel().getCurTree().getData().get(level)) {
			if (n.getTree().name().equals(name)) return n;
		}
		throw new AssertionError("no " + name);
	}

	private void paint() throws Exception {
		edt(() -> panel().paint(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB).createGraphics()));
	}

	private void menu(String item) throws Exception {
		edt(() -> {
			// Only the first two menus, Parsing and View, are searched, and every item with the
			// given text is clicked, with no press time.
			for (int i = 0; i < 2; i++) {
				JMenu menu = gui.getJMenuBar().getMenu(i);
				for (int j = 0; j < menu.getItemCount(); j++) {
					if (menu.getItem(j).getText().equals(item)) menu.getItem(j).doClick(0);
				}
			}
		});
	}

	private void click(Component c, int button) throws Exception {
		// A single left, middle or right click at (1, 1) with no modifier keys, delivered straight
		// to the component's listeners; the panel is then painted so the result can be read.
		edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, button)));
		paint();
	}

	private void clickSymbol(String name) throws Exception {
		for (TableEntry entry : find(gui.getContentPane(), TableEntry.class)) {
			// Clicks every table entry whose name equals the symbol's.
			if (entry.getName().equals(name)) click(entry, MouseEvent.BUTTON1);
		}
	}

	private JButton button(int i) {
		// Counted in menu bar order; the tests use index 0 to go back and index 1 to go forward.
		return find(gui.getJMenuBar(), JButton.class).get(i);
	}

	@Test
	public void opensWithMenusButtonsAndSlider() {
		assertEquals("Parsing", gui.getJMenuBar().getMenu(0).getText());
		assertEquals("View", gui.getJMenuBar().getMenu(1).getText());
		assertEquals(2, gui.getJMenuBar().getMenu(0).getItemCount());
		assertEquals(3, gui.getJMenuBar().getMenu(1).getItemCount());
		assertEquals(16, ((ImageIcon) button(0).getIcon()).getIconWidth());
		assertEquals(16, ((ImageIcon) button(1).getIcon()).getIconWidth());
		// Nothing to go back to in a newly opened window, so the first button starts disabled.
		assertFalse(button(0).isEnabled());
		assertEquals(12, find(gui.getJMenuBar(), JSlider.class).get(0).getValue());
	}

	@Test
	public void setGrammarFillsTheTableAndRefusesAClassThatIsNoGrammar() throws Exception {
		edt(() -> call("loadGrammar", "target/classes/JavaParser.class"));
		int symbols = new JavaParser().getGrammar().symbols().size();
		assertEquals(symbols, find(gui.getContentPane(), TableEntry.class).size());
		// Sent with invokeLater rather than edt, so the test thread stays free to find the refusal
		// dialog while it is showing.
		SwingUtilities.invokeLater(() -> {
			try {
				call("loadGrammar", "target/classes/filter.class");
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JDialog dialog = null;
		// Polls at most 100 times, 100 ms apart, for a showing dialog, and then closes it on the
		// event thread.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
			}
		}
		assertEquals("Bad Grammar File", find(dialog, JOptionPane.class).get(0).getMessage());
		edt(dialog::dispose);
	}

	@Test
	public void loadedAndTypedInputIsDrawnAndASlipGivesAnErrorNode() throws Exception {
		edt(() -> {
			call("loadGrammar", "target/classes/JavaParser.class");
			call("loadInput", "Sample.java");
		});
		paint();
		assertEquals("<start>", panel().getCurTree().firstEntry().getText());
		assertTrue(find(panel(), TreeNode.class).size() > 100);
		assertFalse(node(1, "<class>").getTree().isError());
		// Deleting the first character of the loaded file breaks the parse; after the repaint the
		// test expects an error node among the root's children, drawn on the panel.
		edt(() -> input().replaceRange("", 0, 1));
		paint();
		assertTrue(node(1, "error").getTree().isError());
		assertTrue(find(panel(), TreeNode.class).contains(node(1, "error")));
	}

	@Test
	public void viewMenuRelabelsNodesAndUnfoldsTheTree() throws Exception {
		load(INPUT);
		menu("Text Matched");
		// With matched text as labels, the root shows the whole input; Tokens Matched turns it
		// back to the symbol name.
		assertEquals(INPUT, panel().getCurTree().firstEntry().getText());
		menu("Tokens Matched");
		assertEquals("<start>", panel().getCurTree().firstEntry().getText());
		// A middle click on the class node hides its child <lbrace>; Entire Tree has to clear both
		// that fold and the fold root.
		click(node(1, "<class>"), MouseEvent.BUTTON2);
		assertTrue(node(2, "<lbrace>").isFolded());
		menu("Entire Tree");
		assertFalse(node(2, "<lbrace>").isFolded());
		assertFalse(node(1, "<class>").isFoldedRoot());
	}

	@Test
	public void sliderSetsTheFontSize() throws Exception {
		load(INPUT);
		edt(() -> find(gui.getJMenuBar(), JSlider.class).get(0).setValue(20));
		assertEquals(20, node(1, "<class>").getFont().getSize());
	}

	@Test
	public void symbolTableShowsTheTreeAtTheCaretEvenWithASlip() throws Exception {
		// Without the ";" the main tree is shallower than the symbol's.
		load(INPUT.replace(";", ""));
		// With the caret on 1, clicking <mult_value> shows that symbol's tree there, "1 " with its
		// trailing space; moving the caret to 2 alone changes the shown tree to "2\n".
		edt(() -> input().setCaretPosition(INPUT.indexOf('1')));
		clickSymbol("<mult_value>");
		assertEquals("1 ", panel().getCurTree().firstEntry().getTree().toString());
		edt(() -> input().setCaretPosition(INPUT.indexOf('2')));
		assertEquals("2\n", panel().getCurTree().firstEntry().getTree().toString());
		TreePanel shown = panel().getCurTree();
		clickSymbol("<class>");
		// Clicking <class> is expected to leave the same view in place.
		assertSame(shown, panel().getCurTree());
	}

	@Test
	public void nodeClicksOpenToggleAndFold() throws Exception {
		load(INPUT);
		// A left click shows the clicked node's subtree; a right click toggles a label between the
		// symbol name and its matched text, here "public " with its trailing space.
		click(node(1, "<class>"), MouseEvent.BUTTON1);
		assertEquals("<class>", panel().getCurTree().firstEntry().getText());
		TreeNode keyword = node(1, "<protection>");
		click(keyword, MouseEvent.BUTTON3);
		assertEquals("public ", keyword.getText());
		click(keyword, MouseEvent.BUTTON3);
		assertEquals("<protection>", keyword.getText());
		TreeNode contents = node(1, "<classContents>");
		// A middle click folds the contents node, so its child is marked folded and left off the
		// panel; a second middle click unfolds it.
		click(contents, MouseEvent.BUTTON2);
		assertTrue(node(2, "<classElement>").isFolded());
		assertFalse(find(panel(), TreeNode.class).contains(node(2, "<classElement>")));
		click(contents, MouseEvent.BUTTON2);
		assertFalse(node(2, "<classElement>").isFolded());
	}

	@Test
	public void backAndForwardStepThroughTheViews() throws Exception {
		load(INPUT);
		TreePanel main = panel().getCurTree();
		click(node(1, "<class>"), MouseEvent.BUTTON1);
		TreePanel sub = panel().getCurTree();
		assertNotSame(main, sub);
		// Back returns to the full tree and forward to the subtree, each checked by identity; the
		// panel is painted between the two clicks.
		edt(() -> button(0).doClick(0));
		assertSame(main, panel().getCurTree());
		paint();
		edt(() -> button(1).doClick(0));
		assertSame(sub, panel().getCurTree());
	}
}
