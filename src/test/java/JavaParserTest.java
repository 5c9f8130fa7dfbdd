/*
 * Runs the command-line parser with System.out swapped for an in-memory buffer and checks the
 * printed text tree: a clean parse of the sample file, the error line for a file with one
 * semicolon removed, and a dotted package with a bounded type parameter.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class JavaParserTest {

	private static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The stream flushes automatically, and the original one is restored in finally even when
		// main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			JavaParser.main(args);
		}
		finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void printsTheTreeOfAFileAndWhereASlipStopsIt() throws Exception {
		String tree = run("Sample.java");
		assertTrue(tree.startsWith("<start>\n"));
		assertTrue(tree.contains("<forLoop>"));
		assertFalse(tree.contains("error"));
		File slip = File.createTempFile("Slip", ".java");
		slip.deleteOnExit();
		Files.writeString(slip.toPath(), Files.readString(Path.of("Sample.java")).replace("count = 1;", "count = 1"));
		// Two spaces of indent mark the error as a child of the root in the text tree.
		assertTrue(run("x", slip.getPath()).contains("  error: line 8, column 2: expected "));
	}

	@Test
	public void readsADottedPackageAndABoundedTypeParameter() throws Exception {
		File box = File.createTempFile("Box", ".java");
		box.deleteOnExit();
		Files.writeString(box.toPath(), "package a.b;\npublic class Box<T extends Number> {\n}\n");
		String tree = run(box.getPath());
		// A leaf prints its name and quoted text, so this shows the extends token matched with the
		// space after it.
		assertTrue(tree.contains("<extends> \"extends \""));
		assertFalse(tree.contains("error"));
	}
}
