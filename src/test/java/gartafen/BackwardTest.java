/*
 * Tests the backward part of the simulation in two ways. Whole runs of the program check the
 * Newick trees it writes for each simulation and locus. Direct calls on CoalescenceGeneration,
 * ExtendedHudsonModel, PickParents and MigrationGeneration check that their random choices reach
 * every outcome and handle edge cases. The helper deme builds a single deme holding fresh
 * lineages, which those direct calls share. assertNewick checks a tree's brackets and that its tip
 * labels are exactly 1 to the sample size.
 */
package gartafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BackwardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void treesAreNewickWithEverySampledCopyOnce() throws Exception {
		// GRID3 samples 3 + 2 + 2 + 3 + 2 + 4 = 16 copies, so each tree read below must hold tips
		// 1 to 16.
		File dir = Runs.folder(tmp.getRoot(), Runs.input("9 2 1 2 0.05 0.01", "DNA 0.001 30", "Nhtot", Runs.GRID3), null);
		Runs.run(dir);
		for (int j = 1; j <= 2; j++) {
			assertNewick(Runs.read(new File(dir, "simulations_outputs/simulation" + j + "_locus1.tre")), 16);
		}
	}

	@Test
	public void twoCopiesGiveOneCherry() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), Runs.input("4 1 1 2 0.05", "DNA 0.001 30", "Nhtot", String.join("\n",
				"1 2", "3 4", "#", "#", "1 0", "0 1", "#", "#", "100", "#", "#", "20 20", "20 20", "#", "20 20", "20 20")), null);
		Runs.run(dir);
		String tree = Runs.read(new File(dir, "simulations_outputs/simulation1_locus1.tre")).trim();
		// The pattern accepts tips 1 and 2 in either order; the backreference \2 forces both
		// branches to the same length, and (?!\1) forbids the same label twice, under the root
		// labelled 3.
		assertTrue(tree, tree.matches("\\(([12]):(\\d+)\\.0,(?!\\1)[12]:\\2\\.0\\)3;"));
	}

	@Test
	public void anyLineageOfADemeCanMergeFirst() {
		// A large deme merges one pair, a small one goes through PickParents, and the Hudson model
		// jumps to its next event.
		for (int path = 0; path < 3; path++) {
			Set<String> pairs = new HashSet<String>();
			for (int trial = 0; trial < 300; trial++) {
				ArrayList<Population> demes = new ArrayList<Population>();
				ArrayList<ArrayList<Double>> rates = new ArrayList<ArrayList<Double>>();
				// Path 1 uses a deme of size 2 and the other paths use size 1000; every trial
				// starts from lineages 1, 2 and 3.
				ArrayList<Node> nodes = deme(demes, rates, path == 1 ? 2 : 1000, 3);
				// Generations or events repeat until a merger adds a node at index 3, so a trial
				// never ends before something coalesces.
				while (nodes.size() == 3) {
					if (path == 2) {
						ExtendedHudsonModel model = new ExtendedHudsonModel(0, nodes, demes, rates, 0);
						model.computeTimeToTheNextEvent();
						model.eventDetermination();
						nodes = model.getNodes();
					} else {
						CoalescenceGeneration generation = new CoalescenceGeneration();
						generation.coalescenceGeneration(1, nodes, demes, 0);
						nodes = generation.getNodes();
					}
				}
				// The TreeSet sorts the descendant IDs, so [2, 1] and [1, 2] count as the same
				// set; over 300 trials each path must produce three distinct sets.
				pairs.add(new TreeSet<Integer>(nodes.get(3).descID).toString());
			}
			assertEquals("path " + path, 3, pairs.size());
		}
	}

	@Test
	public void hudsonWaitingTimesAreRounded() {
		// One pair in a deme of one waits an exponential time of mean 1: truncated, it would
		// average 0.58 generations, rounded up half the time, 1.08.
		double sum = 0;
		for (int draw = 0; draw < 2000; draw++) {
			ArrayList<Population> demes = new ArrayList<Population>();
			ArrayList<ArrayList<Double>> rates = new ArrayList<ArrayList<Double>>();
			ExtendedHudsonModel model = new ExtendedHudsonModel(0, deme(demes, rates, 1, 2), demes, rates, 0);
			model.computeTimeToTheNextEvent();
			sum += model.getTimeToTheNextEvent();
		}
		// The threshold 0.83 lies midway between the truncated mean 0.58 and the rounded mean
		// 1.08, so 2000 draws tell the two apart.
		assertTrue(String.valueOf(sum / 2000), sum / 2000 > 0.83);
	}

	/** One deme of the given size with no migration, holding new lineages 1..lineages. */
	private static ArrayList<Node> deme(ArrayList<Population> demes, ArrayList<ArrayList<Double>> rates, int size, int lineages) {
		Population deme = new Population(1);
		deme.size = size;
		deme.populationVector.add(10.0);
		demes.add(deme);
		// The rate row is a copy of populationVector, so both hold the single value 10.0.
		rates.add(new ArrayList<Double>(deme.populationVector));
		ArrayList<Node> nodes = new ArrayList<Node>();
		for (int id = 1; id <= lineages; id++) {
			Node node = new Node(id, 0);
			node.location = 1;
			nodes.add(node);
			deme.nodesInPop.add(node);
		}
		return nodes;
	}

	@Test
	public void everyParentCanBePicked() {
		boolean pair = false;
		for (int trial = 0; trial < 100; trial++) {
			// Three lineages and two parents: a triple merger comes a quarter of the time.
			pair |= new PickParents().simulate(3, 2).get(0) == 2;
		}
		// One draw out of 100 whose first entry is 2 is enough to pass.
		assertTrue(pair);
	}

	@Test
	public void aRateOfOneOrMoreSendsEveryLineageAway() {
		ArrayList<Node> nodes = new ArrayList<Node>();
		ArrayList<Population> demes = new ArrayList<Population>();
		ArrayList<ArrayList<Double>> rates = new ArrayList<ArrayList<Double>>();
		for (int id = 1; id <= 2; id++) {
			Population deme = new Population(id);
			deme.populationVector.add(10.0);
			deme.populationVector.add(3.0 - id);
			demes.add(deme);
			ArrayList<Double> row = new ArrayList<Double>();
			row.add(10.0);
			// Deme 1's second entry is the smallest double above 1, which checks that a rate past
			// one still moves every lineage; deme 2's entry is 0.
			row.add(id == 1 ? 1.0000000000000002 : 0.0);
			rates.add(row);
		}
		// All three lineages start in deme 1 and must all end in deme 2.
		for (int id = 1; id <= 3; id++) {
			Node node = new Node(id, 0);
			node.location = 1;
			nodes.add(node);
			demes.get(0).nodesInPop.add(node);
		}
		new MigrationGeneration().migrationGeneration(nodes, demes, rates);
		assertEquals(0, demes.get(0).nodesInPop.size());
		assertEquals(3, demes.get(1).nodesInPop.size());
	}

	/** Checks "(…)root;" with labelled internal nodes and every tip 1..tips exactly once. */
	static void assertNewick(String text, int tips) {
		// Branch lengths such as :12 or :12.0 are removed, leaving only brackets, commas and
		// labels.
		String tree = text.trim().replaceAll(":\\d+(\\.\\d+)?", "");
		assertTrue(text, tree.matches("\\(.*\\)\\d+;"));
		int depth = 0;
		for (char c : tree.toCharArray()) {
			// Depth counts open brackets; it must never drop below zero and must end at zero, so
			// the brackets balance.
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			assertTrue(text, depth >= 0);
		}
		assertEquals(text, 0, depth);
		List<Integer> labels = new ArrayList<Integer>();
		// Only a number right after "(" or "," is a tip, while internal labels follow ")"; in
		// (1,(2,3)5)4; the tips are 1, 2 and 3.
		Matcher tip = Pattern.compile("[(,](\\d+)").matcher(tree);
		while (tip.find()) {
			labels.add(Integer.parseInt(tip.group(1)));
		}
		Collections.sort(labels);
		List<Integer> expected = new ArrayList<Integer>();
		for (int i = 1; i <= tips; i++) {
			expected.add(i);
		}
		// After sorting, the tips must equal 1..tips exactly, so a repeated or missing tip fails.
		assertEquals(text, expected, labels);
	}
}
