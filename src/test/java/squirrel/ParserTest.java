/*
 * Each test builds a grammar with the standard terminals imported and a <start> rule, parses a
 * string with a new parser, and checks the best tree or the memo of results by offset.
 */
package squirrel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParserTest {

	private static Grammar grammar(String... start) {
		Grammar grammar = new Grammar();
		grammar.importFrom(new Standard());
		grammar.addRule("<start>", start);
		return grammar;
	}

	private static Parser parse(Grammar grammar, String input) {
		Parser parser = new Parser(grammar, input);
		parser.parse();
		return parser;
	}

	@Test
	public void orderedChoiceTakesTheFirstAlternativeThatMatches() {
		// "<=" and "<" are literals, since they do not match the <name> form.
		Grammar grammar = grammar("<= <digit>", "< <digit>");
		assertEquals("<=", parse(grammar, "<=1").bestTree().nthChild(0).name());
		assertEquals("<", parse(grammar, "<1").bestTree().nthChild(0).name());
		// A shorter first alternative wins even where a later one would match the whole input.
		grammar.addToken("<word>", "a", "ab");
		// Adding <start> again replaces the earlier rule.
		grammar.addRule("<start>", "<word>");
		Tree tree = parse(grammar, "ab").bestTree();
		assertEquals("a", tree.nthChild(0).toString());
		// "a" matches without recording any failure, so bestTree stops at offset 1; that is past
		// furthest, hence "end of input", at column 2 after one non-newline character.
		assertEquals("line 1, column 2: expected end of input", tree.nthChild(1).errorMessage());
	}

	@Test
	public void optionalMayBeMissingAndLookAheadConsumesNothing() {
		Grammar grammar = grammar("[<neg>] <digit> !<digit>");
		grammar.addToken("<neg>", "-");
		// On "-5" the look-ahead at offset 2 fails to find a digit, so it succeeds and adds no
		// child; on "5" the optional sign is skipped; on "55" the look-ahead sees the second 5,
		// <start> fails, and the error is the first child.
		assertEquals(2, parse(grammar, "-5").bestTree().numChildren());
		Tree tree = parse(grammar, "5").bestTree();
		assertEquals(1, tree.numChildren());
		assertEquals("<digit>", tree.nthChild(0).name());
		assertTrue(parse(grammar, "55").bestTree().nthChild(0).isError());
	}

	@Test
	public void leftRecursionGroupsToTheLeftAndErrorsGiveLineAndColumn() {
		// On "9-5-1" the seed failure makes the first alternative fail, so <digit> gives "9"; each
		// retry grows it, to "9-5" and then to "9-5-1", until the next retry returns only "9" and
		// growth stops.
		Grammar grammar = grammar("<start> [<sp>] - <digit>", "<digit>");
		Tree tree = parse(grammar, "9-5-1").bestTree();
		assertEquals("9-5", tree.nthChild(0).toString());
		assertEquals("9", tree.nthChild(0).nthChild(0).toString());
		assertEquals("1", tree.nthChild(2).toString());
		tree = parse(grammar, "9-5\n-x").bestTree();
		assertEquals("9-5", tree.toString());
		Tree error = tree.nthChild(tree.numChildren() - 1);
		assertEquals("line 2, column 2: expected <digit>", error.errorMessage());
	}

	@Test
	public void tokensAreLeavesAndResultsAreKeptByOffset() {
		Grammar grammar = grammar("<number> + <number>");
		grammar.addToken("<number>", "<digit> [<number>]");
		Parser parser = parse(grammar, "12+345");
		Tree tree = parser.bestTree();
		assertTrue(tree.nthChild(0).isLeaf());
		assertEquals("12", tree.nthChild(0).toString());
		assertEquals("+", tree.nthChild(1).name());
		assertEquals("345", parser.results().getTree("<number>", 3).toString());
		// Tried at the "+" and failed, and never tried at all.
		assertNull(parser.results().getTree("<number>", 2));
		assertNull(parser.results().getTree("<start>", 1));
	}
}
