/*
 * Tests how the program reads its input and reports it. It checks the messages file, the output
 * names with and without a prefix argument, and the report of a malformed matrix. It also checks
 * how a pollen token ends the seed values of the fourth input line; read wraps such a line in
 * GRID3 and parses it directly.
 */
package gartafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InputAndMessagesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void messagesListWhatWasReadTheTriangulationAndSnapshots() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 1 1 2 0.05", "DNA 0.001 30", "Nhtot SAMOVA 2 10 1", Runs.GRID3), null);
		// The second argument becomes a prefix, so the messages file is named
		// job_simulation_messages_file.txt.
		Runs.run(dir, "input.txt", "job");
		String messages = Runs.read(new File(dir, "job_simulation_messages_file.txt"));
		assertTrue(messages.contains("Dimension of the migration rates matrix: 9x9."));
		assertTrue(messages.contains("Summary statistics to compute/simulation: Nhtot, SAMOVA."));
		assertTrue(messages.contains("Delaunay triangulation used"));
		// These are GRID3's sampled cells, 1, 2, 4, 6, 7 and 9, the only ones with copies.
		assertTrue(messages.contains("\t1\t2\t4\t6\t7\t9\t"));
		assertTrue(messages.contains("g = 0\t1\t1\t1\t2\t1\t3"));
		assertFalse(messages.contains("There is a problem"));
	}

	@Test
	public void outputNamesFollowTheArguments() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 1 1 2 0.05", "DNA 0.001 30", "Nhtot", Runs.GRID3), null);
		Runs.run(dir);
		assertTrue(new File(dir, "simulation_messages_file.txt").exists());
		assertTrue(new File(dir, "simulations_outputs/simulation1_locus1.tre").exists());
		// A second run in the same folder with the prefix mine prefixes both the statistics file
		// and the sequence files.
		Runs.run(dir, "input.txt", "mine");
		assertTrue(new File(dir, "mine_simulation_summary_stats_temp.txt").exists());
		assertTrue(new File(dir, "simulations_outputs/mine_simulation1_locus1.phy").exists());
	}

	@Test
	public void aBadSectionIsReported() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 1 1 2 0.05", "DNA 0.001 30", "Nhtot",
				Runs.GRID3.replace("3 2 0\n", "3 2.5 0\n")), null);
		Runs.run(dir);
		assertTrue(Runs.read(new File(dir, "simulation_messages_file.txt"))
				.contains("There is a problem with the matrix of sampled individuals."));
	}

	@Test
	public void pollenEndsTheSeedTokensAndKeepsItsSecondLevel() throws Exception {
		// With pollen right after the seed rate, there are no user groups, the pollen rate is 0.1
		// and the first population gets no second-level populations.
		InputFileReader input = read("9 1 1 2 0.05 pollen 0.1");
		assertEquals(0, input.getUserNumberOfGroups(), 0);
		assertEquals(0.1, input.getForwardMigrationRate1Pollen(), 0);
		assertEquals(0, input.getPopulations().get(0).secondLevelPops.length);

		// With one number between the seed rate and pollen, the LDD rate stays 0 and no fault in
		// the fourth line is reported.
		input = read("9 1 1 2 0.05 0.01 pollen 0.1");
		assertEquals(0, input.getForwardMigrationRateLDD(), 0);
		assertFalse(input.getExternalMessage().contains("There is a problem with the 4th line of the input file."));

		// A second pollen value gives the corner population, cell 1, five second-level
		// populations.
		input = read("9 1 1 2 0.05 0 0 pollen 0.1 0.02");
		assertEquals(5, input.getPopulations().get(0).secondLevelPops.length);
	}

	private InputFileReader read(String line3) throws Exception {
		return Runs.readInput(tmp.newFile(), Runs.input(line3, "DNA 0.001 30", "Nhtot", Runs.GRID3));
	}
}
