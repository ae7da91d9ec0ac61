/*
 * Tests the nested-clade distance statistics in two ways. A whole run checks that rDc, rDn and Fst
 * fill their columns in every simulation row. A direct call on a hand-built two-level clade checks
 * the distances against centres worked out by hand.
 */
package gartafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DcDnTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void nestedCladeDistancesFillTheirColumns() throws Exception {
		// Only the two opposite corners are sampled, six copies each, as far apart as the grid
		// allows.
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 5 1 2 0.05", "DNA 0.0005 60", "Nhtot Dc-Dn Fst",
				Runs.GRID3.replace("3 2 0\n2 0 3\n2 0 4", "6 0 0\n0 0 0\n0 0 6")), null);
		Runs.run(dir);
		List<String[]> table = Runs.table(new File(dir, "simulation_summary_stats_temp.txt"));
		assertEquals("[NS_1, Nhtot, rDc, rDn, Fst]", java.util.Arrays.toString(table.get(0)));
		boolean finite = false;
		// A header is expected, followed by five rows of five fields each.
		assertEquals(6, table.size());
		for (int row = 1; row <= 5; row++) {
			assertEquals(5, table.get(row).length);
			// rDc may be NaN in some rows, since parseDouble accepts "NaN", but at least one row
			// must give a finite value; rDn and Fst only need to parse.
			finite |= !Double.isNaN(Double.parseDouble(Runs.cell(table, row, "rDc")));
			Double.parseDouble(Runs.cell(table, row, "rDn"));
			Double.parseDouble(Runs.cell(table, row, "Fst"));
		}
		assertTrue(finite);
	}

	@Test
	public void distancesAreMeasuredFromTheTrueCentres() {
		ArrayList<Population> populations = new ArrayList<Population>();
		for (int id = 1; id <= 2; id++) {
			Population population = new Population(id);
			// Population 1 sits at x = 0 and population 2 at x = 2.
			population.position[0] = 2 * (id - 1);
			populations.add(population);
		}
		// Interior haplotype 1: two copies at x = 0; tip haplotype 2: one copy at x = 2.
		Clade interior = clade(1, -1, populations.get(0), 2);
		Clade tip = clade(2, 1, populations.get(1), 1);
		Clade level1 = new Clade(1, 1);
		level1.clades.add(interior);
		level1.clades.add(tip);
		level1.nodes.addAll(interior.nodes);
		level1.nodes.addAll(tip.nodes);
		ArrayList<Clade> clades = new ArrayList<Clade>();
		clades.add(level1);
		Clade nesting = new Clade(0, 2);
		// Each clade holds copies of a single population, so its copies coincide with its own
		// centre, which matches the expected rDc of 0.
		assertEquals(0, nesting.rDcComputationFirstLevel(populations, clades), 1e-12);
		// The centre of the three copies is x = 2/3: interior Dn 2/3, tip Dn 4/3.
		assertEquals(-2.0 / 3, nesting.rDnComputationFirstLevel(populations, clades), 1e-12);
	}

	private static Clade clade(int id, int from, Population population, int copies) {
		Clade clade = new Clade(id, 0);
		// Per the test's own note, -1 marks the interior clade and 1 the tip clade; node IDs id *
		// 10 + i keep the copies of different clades distinct.
		clade.intCladeID = from;
		for (int i = 0; i < copies; i++) {
			Node node = new Node(id * 10 + i, 0);
			node.location = population.popID;
			clade.nodes.add(node);
		}
		return clade;
	}
}
