/*
 * Tests DNA loci in three runs. One checks the PHYLIP files of a locus set by a rate and of a
 * locus set by a count of mutations. Another checks that every statistic column holds a number.
 * The last checks the empty mFstdgeo field when a single population is sampled. segregatingSites
 * checks a file's layout and returns the columns where any sequence differs from the first.
 */
package gartafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DnaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sequencesFromARateAndFromACount() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 1 1 2 0.05", "DNA 0.01 40 5 30", "Nhtot", Runs.GRID3), null);
		Runs.run(dir);
		// Locus 2 is read as 30 sites long and locus 1 as 40.
		Set<Integer> counted = segregatingSites(new File(dir, "simulations_outputs/simulation1_locus2.phy"), 30);
		// Five mutations can make at most five sites segregate; a site hit twice or mutated back
		// counts fewer, so the bound is at most five rather than exactly five.
		assertTrue(counted.size() > 0 && counted.size() <= 5);
		assertTrue(segregatingSites(new File(dir, "simulations_outputs/simulation1_locus1.phy"), 40).size() > 0);
	}

	@Test
	public void statisticsRowsHoldAValueUnderEveryColumn() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 2 1 2 0.05 0.01", "DNA 0.005 60",
				"Nhtot Gst Nst Fst IBDSC mFstdgeo", Runs.GRID3), null);
		Runs.run(dir);
		List<String[]> table = Runs.table(new File(dir, "simulation_summary_stats_temp.txt"));
		assertEquals("[NS_1, Nhtot, Gst, Nst, Fst, IBDSC, mFstdgeo]", java.util.Arrays.toString(table.get(0)));
		// The header plus one row for each of the two simulations.
		assertEquals(3, table.size());
		for (int row = 1; row < table.size(); row++) {
			assertEquals(7, table.get(row).length);
			for (String value : table.get(row)) {
				Double.parseDouble(value);
			}
		}
		// The messages file must report no problem at all.
		assertFalse(Runs.read(new File(dir, "simulation_messages_file.txt")).contains("There is a problem"));
	}

	@Test
	public void oneSampledPopulationLeavesOneEmptyMFstdgeoField() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("4 1 1 2 0.05", "DNA 0.005 60", "mFstdgeo Nhtot", String.join("\n",
				"1 2", "3 4", "#", "#", "5 0", "0 0", "#", "#", "100", "#", "#", "20 20", "20 20", "#", "20 20", "20 20")), null);
		Runs.run(dir);
		List<String[]> table = Runs.table(new File(dir, "simulation_summary_stats_temp.txt"));
		// mFstdgeo is listed before Nhtot so its empty field sits between two tabs; String.split
		// drops trailing empty fields, so an empty last column would vanish from the row.
		assertEquals("", Runs.cell(table, 1, "mFstdgeo"));
		Integer.parseInt(Runs.cell(table, 1, "Nhtot"));
	}

	/** The sites at which the sequences of a PHYLIP file differ, after checking its layout. */
	private static Set<Integer> segregatingSites(File phylip, int length) throws Exception {
		List<String> lines = Files.readAllLines(phylip.toPath());
		// 16 is the number of copies GRID3 samples, and the file has one sequence line for each.
		assertEquals("16 " + length, lines.get(0));
		assertEquals(17, lines.size());
		Set<Integer> sites = new HashSet<Integer>();
		for (String line : lines.subList(1, lines.size())) {
			assertTrue(line, line.matches("\\d+-\\d+ +[ACGT]{" + length + "}"));
			for (int site = 0; site < length; site++) {
				// Bases start at character 10, after the name and its padding; each sequence is
				// compared with the first.
				if (line.charAt(10 + site) != lines.get(1).charAt(10 + site)) {
					sites.add(site);
				}
			}
		}
		return sites;
	}
}
