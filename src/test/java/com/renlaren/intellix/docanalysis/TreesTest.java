package com.renlaren.intellix.docanalysis;

import static org.junit.Assert.assertEquals;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class TreesTest {

	static List<Instance> data(int n, long seed, boolean noisy) {
		return data(n, seed, noisy, 4, 2);
	}

	/** n instances of width features in 0-3; the label is 1 where feature f is 1; every tenth label flipped if noisy. */
	static List<Instance> data(int n, long seed, boolean noisy, int width, int f) {
		Random rnd = new Random(seed);
		List<Instance> data = new LinkedList<Instance>();
		for (int i = 0; i < n; i++) {
			Instance instance = new DenseInstance(width);
			for (int j = 0; j < width; j++) {
				instance.setValue(j, rnd.nextInt(4));
			}
			// With noisy, every tenth label is flipped by ^, for example 20 of 200.
			instance.setLabel(instance.value(f) == 1 ^ (noisy && i % 10 == 0) ? 1 : 0);
			data.add(instance);
		}
		return data;
	}

	static void assertFollowsTheRule(Classifier c, List<Instance> data) {
		for (Instance instance : data) {
			// Checks feature 2, so this fits only data made with f = 2.
			assertEquals(instance.value(2) == 1 ? 1 : 0, c.classifyInstance(instance));
		}
	}

	@Test
	public void decisionTreeAndForestLearnTheLabelFeature() {
		DecisionTree tree = new DecisionTree();
		tree.setNumClasses(2);
		tree.setNumFeatures(4);
		tree.buildClassifier(data(80, 1, false));
		assertFollowsTheRule(tree, data(40, 2, false));

		RF rf = new RF();
		rf.setNumClasses(2);
		rf.setNumFeatures(4);
		rf.setNumTrees(10);
		rf.buildClassifier(data(80, 1, false));
		assertFollowsTheRule(rf, data(40, 2, false));
	}

	@Test
	public void forestDrawsTheLastFeaturesAsOftenAsTheFirst() {
		// the label is on the last of eight features
		RF rf = new RF();
		rf.setNumClasses(2);
		rf.setNumFeatures(8);
		rf.setNumTrees(10);
		rf.buildClassifier(data(80, 1, false, 8, 7));
		for (Instance instance : data(40, 2, false, 8, 7)) {
			// The label rule is on feature 7 here, so instance.label() is compared instead of the
			// rule helper.
			assertEquals(instance.label(), rf.classifyInstance(instance));
		}
	}

	@Test
	public void pruningCutsTheWrongLabelsAway() {
		// data sets on which the unpruned trees copy some of the wrong labels
		for (long seed = 11; seed <= 15; seed++) {
			List<Instance> data = data(200, seed, true);
			DecisionTree tree = new DecisionTree();
			tree.setNumClasses(2);
			tree.setNumFeatures(4);
			tree.setUsePruning(true);
			tree.buildClassifier(data);
			// Compared against the rule, not the noisy labels, so a tree that keeps any flipped
			// label fails.
			assertFollowsTheRule(tree, data);

			RDTree rdtree = new RDTree();
			rdtree.setNumClasses(2);
			rdtree.setNumFeatures(4);
			rdtree.setUsePruning(true);
			// every feature drawn at each node, so that only the pruning is tried here
			rdtree.setNumSelFeatures(4);
			rdtree.buildClassifier(data);
			assertFollowsTheRule(rdtree, data);
		}
	}
}
