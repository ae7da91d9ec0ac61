package gartafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ForwardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dispersalPollenAndSizeChangesFinish() throws Exception {
		// The middle cell falls to a maximal size of 0 while populated; with a first LDD parameter
		// of 3 the walk may aim past every reachable distance.
		for (String p1 : new String[] {"1.2", "3"}) {
			File dir = Runs.folder(tmp.getRoot(), Runs.input("9 2 1 2 0.05 0.01 2 0.01 uniform " + p1
					+ " 1 pollen 0.1 0.02 0.01 lognormal " + p1 + " 1", "DNA 0.005 60", "Nhtot Gst Fst", Runs.GRID3),
					"north 1 2 3\nsouth 4 5 6 7 8 9\n");
			Runs.run(dir);
			assertEquals(3, Runs.table(new File(dir, "simulation_summary_stats_temp.txt")).size());
		}
	}

	@Test
	public void aPopulationOfOneGrows() throws Exception {
		InputFileReader input = Runs.readInput(tmp.newFile(), Runs.input("2 1 1 1.5 0", "DNA 0.001 30", "Nhtot",
				String.join("\n", "1 2", "#", "#", "1 1", "#", "#", "100", "#", "#", "10 10", "#", "1 1")));
		ForwardBackward forward = new ForwardBackward(input);
		forward.transformation(input);
		// The last simulated generation comes first; it is empty once every size has reached its
		// maximum.
		ArrayList<ArrayList<Double>> last = forward.getPopulationsVectors().get(0);
		assertTrue(last.isEmpty() || last.get(0).get(0) > 1);
	}

	@Test
	public void redirectedPollenCountsEveryMigrant() throws Exception {
		// Seed rate 0.35 sends every pollen link of a corner on to a neighbour of its target;
		// corner 1 has 5 second-level neighbours, each receiving 100 * 0.1 pollen migrants.
		InputFileReader input = Runs.readInput(tmp.newFile(), Runs.input("9 1 1 2 0.35 0 0 pollen 0 0.1", "DNA 0.001 30",
				"Nhtot", String.join("\n", "1 2 3", "4 5 6", "7 8 9", "#", "#", "1 1 1", "1 1 1", "1 1 1", "#", "#", "20", "#",
				"#", "100 100 100", "100 100 100", "100 100 100", "#", "100 100 100", "100 100 100", "100 100 100")));
		ForwardBackward forward = new ForwardBackward(input);
		forward.transformation(input);
		ArrayList<ArrayList<Double>> sizes = new ArrayList<ArrayList<Double>>();
		for (int i = 0; i < 9; i++) {
			sizes.add(new ArrayList<Double>(Collections.singletonList(100.0)));
		}
		forward.deterministicVectors1PlusLDD(sizes);
		int arrivals = 0;
		for (int to = 0; to < 9; to++) {
			arrivals += forward.migrationMatrix[0][to];
		}
		assertEquals(50, arrivals);
	}
}
