/*
 * Tests SAMOVA and BARRIER groupings on GRID3 and the links reported for a two-population grid.
 * The run helper makes a folder for two simulations, requires that no problem is reported, and
 * returns the statistics table.
 */
package gartafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SamovaBarrierTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void samovaGroupsTheSampledPopulations() throws Exception {
		List<String[]> table = run("SAMOVA 2 50 5 Fst", Runs.GRID3);
		// NS_1, one group column for each of the six sampled cells, the final Fct and Fst make 9
		// columns.
		assertEquals(9, table.get(0).length);
		for (int row = 1; row <= 2; row++) {
			assertEquals(9, table.get(row).length);
			for (String pop : new String[] {"1", "2", "4", "6", "7", "9"}) {
				assertTrue(Runs.cell(table, row, "SAMOVA_group_for_pop" + pop).matches("[12]"));
			}
			Double.parseDouble(Runs.cell(table, row, "SAMOVA final Fct"));
		}
	}

	@Test
	public void barriersSplitTheSampledPopulations() throws Exception {
		List<String[]> table = run("BARRIER 1 Fst", Runs.GRID3);
		// NS_1, six group columns and Fst make 8 columns.
		assertEquals(8, table.get(0).length);
		for (int row = 1; row <= 2; row++) {
			assertEquals(8, table.get(row).length);
			String groups = "";
			for (String pop : new String[] {"1", "2", "4", "6", "7", "9"}) {
				groups += Runs.cell(table, row, "BARRIER group for pop" + pop);
			}
			// Every population must fall in group 1 or 2, and at least one in group 2, so the
			// single barrier really splits them.
			assertTrue(groups, groups.matches("[12]+") && groups.contains("2"));
		}
	}

	@Test
	public void twoSampledPopulationsAreJoined() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("4 1 1 2 0.05", "DNA 0.005 60", "BARRIER 1", String.join("\n",
				"1 2", "3 4", "#", "#", "3 0", "0 3", "#", "#", "100", "#", "#", "20 20", "20 20", "#", "20 20", "20 20")), null);
		Runs.run(dir);
		String messages = Runs.read(new File(dir, "simulation_messages_file.txt"));
		// The rows for cells 1 and 4 read 0 1 and 1 0: each of the two sampled populations is
		// linked to the other and not to itself.
		assertTrue(messages.contains("\n1\t0\t1\t\n4\t1\t0\t\n"));
	}

	private List<String[]> run(String statistics, String grid) throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 2 1 2 0.05 0.01", "DNA 0.005 60", statistics, grid), null);
		Runs.run(dir);
		assertFalse(Runs.read(new File(dir, "simulation_messages_file.txt")).contains("There is a problem"));
		return Runs.table(new File(dir, "simulation_summary_stats_temp.txt"));
	}
}
