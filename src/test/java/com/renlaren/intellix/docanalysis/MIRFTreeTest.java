/*
 * Grows one MIRFTree from the instance lists of 20 featurized bags, using a Random seeded with 1
 * so the tree is the same on every run. It then checks that a bag has a window whose class array
 * holds 1 at index 1 exactly when its label is 1, and that every leaf code is a non-empty string
 * of 0s and 1s.
 */
package com.renlaren.intellix.docanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class MIRFTreeTest {

	@Test
	public void someWindowOfEachPositiveBagAndNoneOfANegativeOneHasAPositiveLeaf() {
		MIFeaturior f = MIRFTest.featurize(20);
		List<List<Instance>> bags = new LinkedList<List<Instance>>();
		for (Bag bag : f.getBagSet()) {
			bags.add(bag.getInstances());
		}
		MIRFTree tree = new MIRFTree();
		tree.buildTree(bags, 5, 6, 2, null, new Random(1), 5);

		for (Bag bag : f.getBagSet()) {
			boolean positive = false;
			for (Instance instance : bag.getInstances()) {
				positive |= tree.classifyInstance(instance)[1] == 1;
				assertTrue(tree.getLeafCode(instance), tree.getLeafCode(instance).matches("[01]+"));
			}
			assertEquals(bag.label() == 1, positive);
		}
	}
}
