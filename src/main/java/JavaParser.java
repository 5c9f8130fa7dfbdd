import java.io.File;
import java.io.IOException;

import squirrel.Grammar;
import squirrel.HasGrammar;
import squirrel.Parser;
import squirrel.Standard;
import squirrel.Tree;

/**
 * A Java-parser produced by tailoring the grammar that Squirrel predefines.
 */
public class JavaParser implements HasGrammar {

	// The java language, defined as a grammar.
	private Grammar lang;

	// Set when run with more than one argument.
	private static boolean debug = false;

	/**
	 * expr must be filled before lang imports it, since lang copies expr's rules at construction;
	 * buildLanguage then runs on top of them.
	 */
	public JavaParser() {
		// Standard supplies the basic terminals used below, such as <sp>, <digit>, <alphanumeric>
		// and <any>.
		expr.importFrom(new Standard());
		buildExpr(); // Build the expr grammar.
		lang = new Grammar();
		lang.importFrom(expr);
		buildLanguage(); // Build the java-language grammar.
	}

	@Override
	/*
	 * Needed as a hook so that Squirrel works.
	 */
	public Grammar getGrammar() {
		return lang;
	}

	// The grammar for an expression in java.
	private Grammar expr = new Grammar();

	/**
	 * Build up the lang grammar.
	 */
	private void buildLanguage() {
		// Package and import are optional, but exactly one top-level <class> must follow.
		lang.addRule("<start>", "[<package>] [<import>] <class>"); // A java
																	// program
																	// needs a
																	// class.

		// Parse the package statement; a dotted name like a.b reads as a <type>.
		lang.addRule("<package>", "package <sp> <type> <semi>");

		// Parse the imports to use.
		lang.addRule("<import>", "import <sp> <importText> <semi> [<sp>] [<import>]",
				"<comment> [<import>]");
		// Alternatives are tried in order, so "a.b.*" recurses through <importText> until the
		// final "*" element.
		lang.addRule("<importText>", "<importElement> . <importText>", "*", "<importElement>");
		lang.addToken("<importElement>", "<alphanumeric> [<importElement>]");

		// Parse the class declaration.
		lang.addRule(
						"<class>",
						"<protection> class <sp> <validVarName> [<generic>] [<inheritance>] <lbrace>"
								+ " [<classContents>] <rbrace>"); // Modifier
																	// can be
																	// public
																	// or
																	// protected
																	// or
																	// private.
		lang.addRule("<inheritance>", "<extends> <type> [<implementList>]", "<implementList>");
		// An implements list needs at least one type; <impTypeList> adds each further ", Type".
		lang.addRule("<implementList>", "<implements> <type> [<impTypeList>]");
		lang.addRule("<impTypeList>", "<comma> <type> [<impTypeList>]");
		lang.addRule("<classContents>", "<classElement> [<classContents>]"); // A
																				// class
																				// can
																				// have
																				// many
																				// elements
																				// defined.
		lang.addRule("<classElement>", "<memberVar>",
				"<constructor>", "<method>", "<class>",
				"<comment>");

		// Rules can name nonterminals defined by later calls, so the order of these helpers does
		// not matter.
		addVarDeclarations();
		addMethodConstructs();
		addCommentRules();
		addStatements();
		addTokens();
	}

	/**
	 * Adds the rules for declaring variables.
	 */
	private void addVarDeclarations() {
		/*
		 * A member variable can have different modifiers in front. It can also
		 * be declared then initialized, or simply declared. And a declared
		 * variable can have any number of other variables declared after. And a
		 * declared + initialized variable, after the initial one, can have unset
		 * vars or other "assignments".
		 */
		lang.addRule("<memberVar>", "<introduceVar> <semi>");

		// The initialized form is listed first so "int x = 1" is not cut short as a bare
		// declaration of x.
		lang.addRule("<introduceVar>", "<declareInitVar>", "<declareVar>");
		// Modifiers are optional here, so the same rule serves locals and catch parameters.
		lang.addRule("<declareVar>", "[<memberHeaders>] <type> <validVarName> [<stringDeclare>]");
		lang.addRule("<stringDeclare>", "<comma> <validVarName> [<stringDeclare>]");

		// The first variable must be assigned; any later ones go through <stringAssign>, which
		// also requires an assignment.
		lang.addRule("<declareInitVar>",
						"[<memberHeaders>] <type> <assignment> [<stringAssign>]");

		lang.addRule("<stringAssign>", "<comma> <assignment> [<stringAssign>]");

	}

	/**
	 * Adds constructors, methods, parameter and throws lists, and the statement-level <block>
	 * rule.
	 */
	private void addMethodConstructs() {
		lang.addRule("<constructor>",
						"[<protection>] <validVarName> <paramsList> <lbrace> [<block>] <rbrace>");
		lang.addRule("<method>", "<methodInit> <lbrace> [<block>] <rbrace>");
		// Methods need at least one modifier; a constructor is recognised by having no return
		// type.
		lang.addRule("<methodInit>", "<memberHeaders> <type> <validVarName> <paramsList>");
		lang.addRule("<paramsList>", "<lpar> [<params>] <rpar> [<throwList>]");
		// Parameters are right-recursive: "int a, int b" matches the first alternative, then "int
		// b" the second.
		lang.addRule("<params>", "<type> <validVarName> <comma> <params>",
				"<type> <validVarName>");
		lang.addRule("<throwList>", "throws [<sp>] <exceptionList>");
		lang.addRule("<exceptionList>", "<validVarName> <comma> <exceptionList>",
				"<validVarName>");

		// block is the part of the code that makes up a procedural block of
		// code.
		lang.addRule("<returnStatement>", "<return> <boolExpr>", "<return>");
		lang.addRule("<thrower>", "throw <sp> <constructorCall>");
		// A return ends a block: it is the only alternative with no trailing [<block>].
		lang.addRule(
						"<block>",
						"<comment> [<block>]",
						"<tryCatch> [<block>]",
						"<whileLoop> [<block>]",
						"<forEachLoop> [<block>]",
						"<forLoop> [<block>]",
						"<returnStatement> <semi>",
						"<ifStatement> [<block>]",
						"<introduceVar> <semi> [<block>]",
						"<assignment> <semi> [<block>]",
						"<thrower> <semi> [<block>]",
						"<loneFunction> <semi> [<block>]"); // Call this
																	// function
																	// by itself.
	}

	/**
	 * Add the rules for the varous flow of control statements.
	 */
	private void addStatements() {
		// Loops and branches require braces; a single unbraced statement body does not match.
		lang.addRule("<whileLoop>", "<while> <lpar> <boolExpr> <rpar> <lbrace> [<block>] <rbrace>");
		// All three for-clauses are mandatory, and the init must declare and assign a variable.
		lang.addRule("<forLoop>",
						"<for> <lpar> <declareInitVar> <semi> <boolExpr> <semi>"
								+ " <assignment> <rpar> <lbrace> [<block>] <rbrace>");
		lang.addRule("<forEachLoop>",
						"<for> <lpar> <type> <validVarName> <colon> <value> <rpar> <lbrace> [<block>] <rbrace>");
		lang.addRule("<ifStatement>",
						"<if> <lpar> <boolExpr> <rpar> <lbrace> [<block>] <rbrace>"
								+ " [<elseClause>]");
		lang.addRule("<elseClause>", "<else> <ifStatement>",
						"<else> <lbrace> [<block>] <rbrace>");
		// A try needs a non-empty body and at least one catch; there is no finally.
		lang.addRule("<tryCatch>", "<try> <lbrace> <block> <rbrace> <catchList>");
		lang.addRule("<catchList>", "<catch> <lpar> <declareVar> <rpar>"
				+ " <lbrace> [<block>] <rbrace> [<catchList>]");
		lang.addRule("<assignment>", "<castValue> <equals> <add_value>",
				"<opAssignment>", "<updateAssignment>"); // Plain, compound
															// (such as +=) or
															// ++/-- assignment.
		lang.addRule("<opAssignment>", "<validVar> <op> <equals> <add_value>");
		// Both postfix (i++) and prefix (++i) forms are accepted.
		lang.addRule("<updateAssignment>", "<validVar> <updater>", "<updater> <validVar>");

		lang.addToken("<updater>", "++ [<sp>]", "-- [<sp>]");

		// A function call used as a statement on its own.
		lang.addRule("<loneFunction>", "<funcCallLink> <period> <loneFunction>",
				"<basicFuncCall>");
	}

	/**
	 * Give Java the ability to have line or block comments.
	 */
	private void addCommentRules() {
		lang.addToken("<comment>", "<blockComment>", "<commentedLine>");
		lang.addToken("<blockComment>", "<blockCommentStart> [<blockCommentedText>]"
				+ " <blockCommentEnd>");
		lang.addToken("<blockCommentStart>", "<slash> <star>");
		lang.addToken("<blockCommentedText>", "!<blockCommentEnd> <any>"
				+ " [<blockCommentedText>]");
		lang.addToken("<blockCommentEnd>", "<star> <slash>");
		lang.addToken("<commentedLine>", "// [<commentedText>] <newline> [<sp>]");
		// Likewise stops at the first newline, which <commentedLine> then requires.
		lang.addToken("<commentedText>", "!<newline> <any> [<commentedText>]");
		lang.addCharClass("<newline>", '\n'); // Need this to watch out for
												// newlines.
	}

	/**
	 * Build the parts of the grammar that are just for the expressions.
	 */
	private void buildExpr() {
		// <add_value> and <mult_value> are left-recursive so that "a - b - c" groups as (a - b) -
		// c.
		expr.addRule("<add_value>", "<add_value> <combine_op> <mult_value>",
				"<mult_value>");
		expr.addRule("<mult_value>", "<mult_value> <mult_op> <unary_minus_value>",
				"<unary_minus_value>");
		expr.addRule("<unary_minus_value>", "[<neg>] <paren_value>");
		// Parentheses reach back to <boolExpr>, so "(a < b)" can appear inside arithmetic.
		expr.addRule("<paren_value>", "<castValue>", "<lpar> <boolExpr> <rpar>");

		// A cast binds the whole following <add_value>, so "(int) a + b" casts a + b.
		expr.addRule("<castValue>", "<lpar> <type> <rpar> <add_value>", "<value>");

		expr.addRule(
						"<value>",
						"<initList>",
						"<newObject>",
						"<funcCall>",
						"<arrayValue>",
						"<number>",
						"<validVarName>",
						"<string>",
						"<char>");

		expr.addRule("<initList>", "<lbrace> [<initItems>] <rbrace>");

		// Right-recursive rather than left-recursive.
		expr.addRule("<initItems>", "<boolExpr> <comma> <initItems>", "<boolExpr>");

		expr.addRule("<newObject>", "<constructorCall>", "new [<sp>]"
				+ " <arrayDeclaration> [<initList>]");

		// Used both as an expression and after "throw".
		expr.addRule("<constructorCall>", "new [<sp>] <validVarName>" + " [<generic>] <args>");

		// Chains such as "a.b().c" end in either a call or a plain variable.
		expr.addRule("<funcCall>", "<funcCallLink> <period> <funcCall>",
				"<funcCallLink> <period> <validVar>", "<basicFuncCall>");
		expr.addRule("<basicFuncCall>", "<validVarName> <args> [<arrayDimensions>]");
		expr.addRule("<funcCallLink>", "<basicFuncCall>", "<validVar>");
		expr.addRule("<args>", "<lpar> [<argsList>] <rpar>");
		expr.addRule("<argsList>", "<add_value> <comma> <argsList>", "<add_value>");

		// Have both here to get correct parse.
		expr.addRule("<validVar>", "<arrayValue>", "<validVarName>");

		// "a[1][2]" matches one index after another through <arrayDimensions>.
		expr.addRule("<arrayValue>", "<validVarName> <arrayDimensions>");

		expr.addRule("<arrayDeclaration>", "<validVarName> <arrayDimensions>");
		// The index is optional so "new int[]" and "int[]" types also match.
		expr.addRule("<arrayDimensions>", "<lbrack> [<add_value>] <rbrack>"
				 + " [<arrayDimensions>]");

		// Now that the non-token rules are out of the way, define
		// some basic terminal rules.

		addValueTokens(); // Add the basic value type tokens.

		buildBoolExpr();

		buildTypes();
	}

	private void buildBoolExpr() {
		// || binds looser than &&, which binds looser than !; each is right-recursive.
		expr.addRule("<boolExpr>", "<andExpr> [<sp>] <or> [<sp>] <boolExpr>", "<andExpr>");
		expr.addRule("<andExpr>", "<notExpr> [<sp>] <and> [<sp>] <andExpr>", "<notExpr>");
		expr.addRule("<notExpr>", "<not> [<sp>] <comparison>", "<comparison>");
		// Only one comparison per operand, so "a < b < c" does not match.
		expr.addRule("<comparison>", "<add_value> <compare> <add_value>", "<add_value>");
	}

	/**
	 * Define how to parse the basic terminal values
	 */
	private void addValueTokens() {
		addLiteralNumbers(); // Add the numbers.

		// One or more letters, digits or underscores; digits are allowed first since
		// <alphanumeric> covers them.
		expr.addToken("<validVarName>", "<alphaUnder> <validVarName>",
				"<alphaUnder> [<sp>]");
		expr.addToken("<alphaUnder>", "<alphanumeric>", "<underscore>");
		expr.addCharClass("<underscore>", '_');
		expr.addCharClass("<backslash>", '\\'); // Escaped characters
		expr.addToken("<backslashed>", "<backslash> <any>");

		// Exactly one character or one backslash escape between single quotes.
		expr.addToken("<char>", "<sQuote> <notSQuote> <sQuote>");
		expr.addCharClass("<sQuote>", '\'');
		// A backslash pair is tried first, so "'\''" reads the escaped quote rather than ending
		// early.
		expr.addToken("<notSQuote>", "<backslashed>", "!<sQuote> <any>");

		expr.addToken("<string>", "<quote> [<stringChars>] <quote> [<sp>]");
		expr.addToken("<stringChars>", "<notQuote> [<stringChars>]");
		expr.addCharClass("<quote>", '"');
		// Escapes let \" sit inside a string without closing it.
		expr.addToken("<notQuote>", "<backslashed>", "!<quote> <any>");

		expr.addCharClass("<andChar>", '&');
		expr.addToken("<and>", "<andChar> <andChar> [<sp>]");
		expr.addToken("<or>", "|| [<sp>]");

		// <notChar> and <exclam> both match '!'; one serves logical not, the other "!=".
		expr.addCharClass("<notChar>", '!');
		expr.addToken("<not>", "<notChar> [<sp>]");

		// "<=" and ">=" are listed before "<" and ">" so the longer operator is preferred.
		expr.addToken("<compare>", "<= [<sp>]", "< [<sp>]", ">= [<sp>]", "> [<sp>]",
				"== [<sp>]", "<instanceof>",
								"<notEq> [<sp>]");
		expr.addCharClass("<exclam>", '!');
		expr.addToken("<notEq>", "<exclam> =");
		expr.addToken("<instanceof>", "instanceof [<sp>]");
		
		// Define some operators.
		expr.addToken("<lbrack>", "[ [<sp>]");
		expr.addToken("<rbrack>", "] [<sp>]");
		expr.addToken("<lbrace>", "{ [<sp>]");
		expr.addToken("<rbrace>", "} [<sp>]");
		expr.addToken("<equals>", "= [<sp>]");
		expr.addToken("<comma>", ", [<sp>]");
		expr.addToken("<period>", ". [<sp>]");
		expr.addToken("<lpar>", "( [<sp>]");
		expr.addToken("<rpar>", ") [<sp>]");

		expr.addToken("<op>", "<combine_op>", "<mult_op>");
		expr.addToken("<combine_op>", "+ [<sp>]", "- [<sp>]");
		expr.addToken("<mult_op>", "* [<sp>]", "/ [<sp>]");
		expr.addToken("<extends>", "extends [<sp>]");
	}

	/**
	 * Defines tokens for the literal numbers.
	 */
	private void addLiteralNumbers() {
		expr.addToken("<neg>", "- [<sp>]");
		// <float> and <long> come first so "1.5" or "5L" is not read as just the int "1" or "5".
		expr.addRule("<number>", "<float>", "<long>", "<int>");
		// The first form allows "3." and the second ".5"; "." alone matches neither, since at
		// least one side needs digits.
		expr.addToken("<float>", "[<neg>] <digits> <period> [<digits>]",
				"[<neg>] [<digits>] <period> <digits>"); // Either xx.yy or .yy
															// are valid.
		expr.addToken("<long>", "[<neg>] <digits> L"); // The L is required for
														// longs.
		expr.addToken("<int>", "[<neg>] <digits>");
		expr.addToken("<digits>", "<digit> <digits>", "<digit> [<sp>]"); // <digits>
																			// requires
																			// at
																			// least
																			// one
																			// digit.
	}

	/**
	 * Defines tokens for the lang grammar.
	 */
	private void addTokens() {
		lang.addToken("<semi>", "; [<sp>]");
		lang.addToken("<slash>", "/ [<sp>]");
		lang.addToken("<star>", "* [<sp>]");
		lang.addToken("<colon>", ": [<sp>]");
		lang.addToken("<return>", "return [<sp>]");
		lang.addToken("<protection>", "public [<sp>]", "protected [<sp>]", "private [<sp>]");
		lang.addToken("<implements>", "implements [<sp>]");
		// Modifiers may repeat in any order, such as "public static final".
		lang.addRule("<memberHeaders>", "<memberHeader> [<sp>] [<memberHeaders>]");
		lang.addToken("<memberHeader>", "<protection>", "abstract [<sp>]",
						"static [<sp>]", "final [<sp>]");
		lang.addToken("<try>", "try [<sp>]");
		lang.addToken("<catch>", "catch [<sp>]");
		lang.addToken("<if>", "if [<sp>]");
		lang.addToken("<else>", "else [<sp>]");
		lang.addToken("<while>", "while [<sp>]");
		lang.addToken("<for>", "for [<sp>]");
	}
	
	/**
	 * Builds the java types and their various parameters.
	 */
	public void buildTypes() {
		expr.addRule("<genericType>", "<validVarName> <generic>");
		expr.addRule("<generic>", "<lessThan> <genericList> <greaterThan>");
		// Type parameters may nest, e.g. Map<String, List<Integer>>.
		expr.addRule("<genericList>", "<genericType> <comma> <genericList>", "<genericType>",
						"<typeVar> <comma> <genericList>", "<typeVar>");
		// A bound such as "T extends Number" is tried before the bare name.
		expr.addRule("<typeVar>", "<validVarName> <extends> <type>", "<validVarName>", "<type>",
				"<nonGeneric>");
		expr.addRule("<type>", "<genericType>", "<nonGeneric>");
		// Dotted names like java.util.List match by recursing into <type> after each period.
		expr.addRule("<nonGeneric>", "<typeArray>", "<validVarName> <period> <type>",
				"<validVarName> [<sp>]");
		expr.addRule("<typeArray>", "<validVarName> <arrayDimensions>");
		expr.addToken("<lessThan>", "< [<sp>]");
		expr.addToken("<greaterThan>", "> [<sp>]");
	}

	/**
	 * Parses the input but only gives most-correct parse.
	 */
	public Tree parse(Object input) throws IOException {
		// A new Parser is built per call, so one JavaParser can parse several inputs.
		Parser parser = new Parser(lang, input);
		parser.parse();
		return parser.results().bestTree();
	}

	/**
	 * Main test.
	 * 
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		File file;
		String fname;
		if (args.length == 0) {
			System.err.println("Usage: java JavaParser [debug] file");
			return;
		}
		// With two or more arguments the file name is the second one and the first is ignored.
		if (args.length == 1) {
			fname = args[0];
		}
		else {
			fname = args[1];
			debug = true;
		}
		file = new File(fname);
		JavaParser parser = new JavaParser();
		Tree tree = parser.parse(file);
		System.out.println(tree.textTree());
	}
}
