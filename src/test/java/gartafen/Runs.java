package gartafen;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the program as its users do, "java gartafen.MainClass [args]", in a folder of its own, and
 * reads what it writes there.
 */
final class Runs {

	/** A 3x3 grid with the middle cell unsampled, a change of maximal sizes at 50, ancestral sizes. */
	static final String GRID3 = String.join("\n", "1 2 3", "4 5 6", "7 8 9", "#", "#",
			"3 2 0", "2 0 3", "2 0 4", "#", "#", "50 200", "#", "#",
			"30 30 30", "30 0 30", "30 30 30", "#", "40 40 40", "40 40 40", "40 40 40", "#",
			"10 10 10", "10 0 10", "10 10 10");

	/** A 2x2 grid, 10 copies in three cells, constant sizes. */
	static final String GRID2 = String.join("\n", "1 2", "3 4", "#", "#", "4 0", "3 3", "#", "#",
			"100", "#", "#", "50 50", "50 50", "#", "50 50", "50 50");

	private Runs() {
	}

	/** The text of an input file: free lines, then the 4th, 7th and 10th lines, then the grid part. */
	static String input(String line3, String line6, String line9, String grid) {
		return String.join("\n", "#", "#", "#", line3, "#", "#", line6, "#", "#", line9, "#", "#", grid) + "\n";
	}

	/** A new folder holding input.txt, simulations_outputs/ and, when given, groups.txt. */
	static File folder(File parent, String input, String groups) throws Exception {
		File dir = Files.createTempDirectory(parent.toPath(), "run").toFile();
		write(new File(dir, "input.txt"), input);
		new File(dir, "simulations_outputs").mkdir();
		if (groups != null) {
			write(new File(dir, "groups.txt"), groups);
		}
		return dir;
	}

	/** Writes the input text into file and reads it as the program does. */
	static InputFileReader readInput(File file, String input) throws Exception {
		write(file, input);
		InputFileReader reader = new InputFileReader();
		reader.readInput(file.getPath());
		return reader;
	}

	/** Runs the program in dir and returns what it printed; fails after a minute. */
	static String run(File dir, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "gartafen.MainClass"));
		command.addAll(Arrays.asList(args));
		File console = new File(dir, "console.log");
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(console).start();
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			fail("The run did not end within a minute.");
		}
		return read(console);
	}

	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The lines of a tab-separated file, each split into its fields (a trailing tab ends a line). */
	static List<String[]> table(File file) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty()) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	/** The value under a header column in a row of a statistics table. */
	static String cell(List<String[]> table, int row, String column) {
		return table.get(row)[Arrays.asList(table.get(0)).indexOf(column)];
	}
}
