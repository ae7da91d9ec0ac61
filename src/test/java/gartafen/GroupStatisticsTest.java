/*
 * Tests statistics computed for each user group read from groups.txt. It checks the column layout
 * for two groups, that groupsFst is dropped when only one group is given, and the warning for a
 * group without sampled populations.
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

public class GroupStatisticsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void groupColumnsLineUpAndHoldWhatAGroupCan() throws Exception {
		// north holds cells 1 to 3, of which GRID3 samples 3 + 2 + 0 = 5 copies; south holds the
		// other 11.
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 2 1 2 0.05 0.01 2", "DNA 0.005 60",
				"Xh Pi Pir Ar AMOVA groupsFst Fst", Runs.GRID3), "north 1 2 3\nsouth 4 5 6 7 8 9\n");
		Runs.run(dir);
		List<String[]> table = Runs.table(new File(dir, "simulation_summary_stats_temp.txt"));
		// Each group statistic gives a value and an S column for north, then for south; AMOVA adds
		// Fsc, Fst and Fct, and groupsFst adds one column for the pair.
		assertEquals("[NS_1, Xhnorth, XhSnorth, Xhsouth, XhSsouth, Pinorth, PiSnorth, Pisouth, PiSsouth, Pirnorth, "
				+ "PirSnorth, Pirsouth, PirSsouth, Arnorth, ArSnorth, Arsouth, ArSsouth, Fsc, Fst, Fct, "
				+ "Fst_groups_north-south, Fst]", java.util.Arrays.toString(table.get(0)));
		for (int row = 1; row <= 2; row++) {
			assertEquals(table.get(0).length, table.get(row).length);
			for (String value : table.get(row)) {
				Double.parseDouble(value);
			}
			// north holds 5 copies, so at most 5 alleles, in every backward simulation.
			assertTrue(Double.parseDouble(Runs.cell(table, row, "Arnorth")) <= 5);
		}
		// Both groups hold sampled cells, so no warning file may be written.
		assertFalse(new File(dir, "WARNING.txt").exists());
	}

	@Test
	public void groupsFstNeedsTwoGroups() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 1 1 2 0.05 0.01 1", "DNA 0.005 60", "groupsFst Fst",
				Runs.GRID3), "all 1 2 3 4 5 6 7 8 9\n");
		Runs.run(dir);
		List<String[]> table = Runs.table(new File(dir, "simulation_summary_stats_temp.txt"));
		// With a single group, groupsFst adds no column, leaving only NS_1 and Fst.
		assertEquals("[NS_1, Fst]", java.util.Arrays.toString(table.get(0)));
		assertEquals(2, table.get(1).length);
	}

	@Test
	public void aGroupWithoutSampledPopulationsIsWarned() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 1 1 2 0.05 0.01 2", "DNA 0.005 60", "Xh",
				Runs.GRID3), "middle 5\nrest 1 2 3 4 6 7 8 9\n");
		Runs.run(dir);
		// Group 1, middle, holds only cell 5, which GRID3 leaves unsampled.
		assertEquals("These user-defined groups do not contain any sampled populations: \n1 \n",
				Runs.read(new File(dir, "WARNING.txt")));
	}
}
