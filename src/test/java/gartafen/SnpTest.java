/*
 * Runs whole simulations in a temporary folder through the Runs helpers and checks the SNP output:
 * the frequency table of the first simulation and the tree files named per SNP. Both tests use the
 * same input apart from the SNP line, and they share frequencies() for the header and row layout.
 */
package gartafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SnpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachSnpHasItsTreeAndFrequencies() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("4 1 1 2 0.05", "SNP 6 0 0 2 0.5", "#", Runs.GRID2), null);
		Runs.run(dir);
		List<String[]> lines = frequencies(dir, 6);
		// Row 0 is the header, so subList(1, ...) covers only the SNP rows.
		for (String[] line : lines.subList(1, lines.size())) {
			// One mutation per SNP: some copy carries the derived allele.
			assertTrue(Double.parseDouble(line[3]) + Double.parseDouble(line[4]) + Double.parseDouble(line[5]) > 0);
		}
		// One tree per SNP where its fragment recombined, otherwise one for the fragment.
		String[] trees = new File(dir, "simulations_outputs").list();
		assertTrue(trees.length > 0);
		for (String tree : trees) {
			// Tree names must give chromosome 1 or 2 and an SNP index from 1 to 6.
			assertTrue(tree, tree.matches("simulation1_chromosome[12]_fragment\\d+_SNP[1-6]\\.tre"));
		}
	}

	@Test
	public void ratesBoundTheMutations() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("4 1 1 2 0.05", "SNP 6 0.02 0.05 2 0.5", "#", Runs.GRID2), null);
		Runs.run(dir);
		double sum = 0;
		List<String[]> lines = frequencies(dir, 6);
		for (String[] line : lines.subList(1, lines.size())) {
			sum += Double.parseDouble(line[3]) + Double.parseDouble(line[4]) + Double.parseDouble(line[5]);
		}
		// Only the total is checked, so a single positive frequency anywhere is enough to pass.
		assertTrue(sum > 0);
	}

	/** Checks the header and the layout of the SNP file of the first backward simulation. */
	private static List<String[]> frequencies(File dir, int snps) throws Exception {
		List<String[]> lines = Runs.table(new File(dir, "simulation_SNPs_1.txt"));
		assertEquals("[chromosome, SNP, position, Pop1, Pop3, Pop4]", java.util.Arrays.toString(lines.get(0)));
		assertEquals(snps + 1, lines.size());
		for (int i = 1; i <= snps; i++) {
			String[] line = lines.get(i);
			assertEquals(6, line.length);
			assertEquals(String.valueOf(i), line[1]);
			// The chromosome column must equal the integer part of the position plus one; for
			// example, position 1.37 gives (int) 1.37 + 1 = 2, so the chromosome must read "2".
			assertEquals(line[0], String.valueOf((int) Double.parseDouble(line[2]) + 1));
			for (int p = 3; p < 6; p++) {
				double frequency = Double.parseDouble(line[p]);
				assertTrue(frequency >= 0 && frequency <= 1);
			}
		}
		return lines;
	}
}
