package squirrel;

/**
 * Implemented by a grammar class that the debugger can load.
 */
public interface HasGrammar {

	/**
	 * The debugger's symbol table shows one entry per symbol of this grammar, as GuiTest checks.
	 */
	Grammar getGrammar();
}
