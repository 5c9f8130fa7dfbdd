package squirrel;

/**
 * The basic terminals that other grammars import.
 */
public class Standard extends Grammar {

	public Standard() {
		// One or more white space characters.
		addCharClass("<space>", ' ', '\t', '\n', '\r');
		// <sp> is a token, so a run of white space becomes a single leaf.
		addToken("<sp>", "<space> [<sp>]");
		addCharClass("<digit>", "0123456789".toCharArray());
		addCharClass("<alphanumeric>", Character::isLetterOrDigit);
		// Still fails at the end of input, since a char class needs one character.
		addCharClass("<any>", c -> true);
	}
}
