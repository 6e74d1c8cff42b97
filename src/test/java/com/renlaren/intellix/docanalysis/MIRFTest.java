/*
 * Trains MIRF forests on bags that MIFeaturior builds from short synthetic documents and checks
 * how they classify new ones. Only the positive documents contain the word talk. featurize feeds n
 * documents with alternating labels, train sets the forest parameters and calls buildClassifier,
 * and classify inputs one document and classifies the bag it produced. The featurizor is reused
 * after training, so feature size 5 must match between the two.
 */
package com.renlaren.intellix.docanalysis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MIRFTest {

	static final String[] WORDS = {"room", "friday", "data", "lab", "news", "rice", "team", "book", "trip", "photo", "class", "exam"};

	/** A short document; the positive ones, and only they, hold the word talk. */
	static String doc(int i, boolean positive) {
		// For i = 1 this gives "friday trip and trip talk rice today.", since 1 % 12 = 1, (5 + 3)
		// % 12 = 8, (7 + 1) % 12 = 8 and (1 + 4) % 12 = 5.
		return WORDS[i % 12] + " " + WORDS[(i * 5 + 3) % 12] + " and " + WORDS[(i * 7 + 1) % 12]
				+ (positive ? " talk " : " ") + WORDS[(i + 4) % 12] + " today.";
	}

	/** doc(i, positive) and up to three words more, so that the length of a bag tells nothing of its label. */
	static String longer(int i, boolean positive) {
		String doc = doc(i, positive);
		// Adds i % 4 words, from 0 to 3; for i = 3 these are WORDS[3], WORDS[6] and WORDS[9].
		for (int k = 0; k < i % 4; k++) {
			doc += " " + WORDS[(i + 3 * k) % 12];
		}
		return doc;
	}

	static MIFeaturior featurize(int n) {
		MIFeaturior f = new MIFeaturior();
		f.setFeatureSize(5);
		for (int i = 0; i < n; i++) {
			// Odd i gives a positive document with label 1, and even i a negative one with label
			// 0.
			f.input(doc(i, i % 2 == 1), i % 2);
		}
		return f;
	}

	static MIRF train(MIFeaturior f, boolean meta) {
		MIRF mirf = new MIRF();
		mirf.setFeatureSize(5);
		mirf.setNumClasses(2);
		mirf.setMaxTreeLayer(20);
		mirf.setUseMetaClassifier(meta);
		mirf.setNumTrees(5);
		mirf.inputTrainingBags(f.getBagSet());
		mirf.buildClassifier();
		return mirf;
	}

	static int classify(MIRF mirf, MIFeaturior f, String doc) {
		f.input(doc, 0);
		return mirf.classifyBag((Bag) f.getInstance());
	}

	@Test
	public void metaClassifierClassifiesHeldOutBags() {
		MIFeaturior f = featurize(30);
		MIRF mirf = train(f, true);
		// Each index is tried both with and without talk, so the answer must depend on that word
		// alone.
		for (int i = 30; i < 40; i++) {
			assertEquals(doc(i, true), 1, classify(mirf, f, doc(i, true)));
			assertEquals(doc(i, false), 0, classify(mirf, f, doc(i, false)));
		}

		f = new MIFeaturior();
		f.setFeatureSize(5);
		for (int i = 0; i < 30; i++) {
			f.input(longer(i, i % 2 == 1), i % 2);
		}
		mirf = train(f, true);
		for (int i = 30; i < 40; i++) {
			assertEquals(longer(i, true), 1, classify(mirf, f, longer(i, true)));
			assertEquals(longer(i, false), 0, classify(mirf, f, longer(i, false)));
		}
	}

	@Test
	public void aBagIsPositiveWhenAnyOfItsWindowsIs() {
		MIFeaturior f = featurize(30);
		MIRF mirf = new MIRF();
		mirf.setNumClasses(2);
		mirf.inputTrainingBags(f.getBagSet());
		// Before buildClassifier, classifyBag is expected to return -1.
		assertEquals(-1, mirf.classifyBag(f.getBagSet().get(0)));

		mirf = train(f, false);
		assertEquals(0, classify(mirf, f, doc(41, false)));
		// Appending a sentence that holds talk turns the negative bag positive, because one
		// positive window is enough.
		assertEquals(1, classify(mirf, f, doc(41, false) + " Then a talk follows at noon."));
	}
}
