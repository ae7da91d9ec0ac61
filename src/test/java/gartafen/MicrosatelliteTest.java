/*
 * Runs one STR simulation of two loci on GRID2 and checks the genotype file: its fixed rows, its
 * column header, one row per sampled copy with a three-digit allele per locus, and that locus 1
 * varies.
 */
package gartafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MicrosatelliteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void genotypesHoldOneAllelePerCopyAndLocus() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("4 1 1 2 0.05", "STR 0.05 0.8 2 3 0.5 1", "#", Runs.GRID2), null);
		Runs.run(dir);
		List<String[]> rows = Runs.table(new File(dir, "simulation1_genotypes.txt"));
		assertEquals("[10, 3, 0, 2, 3, 1]", java.util.Arrays.toString(rows.get(5)));
		assertEquals("[Ind, Pop, locus1, locus2]", java.util.Arrays.toString(rows.get(7)));
		// GRID2 samples 4 + 3 + 3 = 10 copies, giving the rows at indexes 8 to 17.
		assertEquals(18, rows.size());
		Set<String> alleles = new HashSet<String>();
		for (String[] row : rows.subList(8, 18)) {
			assertEquals(4, row.length);
			// Alleles are written as three digits, since every tree's root starts at 100 repeats.
			assertTrue(row[2].matches("\\d{3}") && row[3].matches("\\d{3}"));
			alleles.add(row[2]);
		}
		// At least two distinct alleles at locus 1 show that mutations occurred.
		assertTrue(alleles.size() > 1);
	}
}
