/*
 * Tests Main's command-line entry by writing comma-separated files of labelled documents into the
 * working directory, running main with System.out captured, and checking either the printed tokens
 * or the model files it leaves behind. Each record is built by line and written by talks. The run
 * helper swaps System.out for a buffer and splits what main printed into whitespace-separated
 * tokens, so tests assert on positions such as the first or last token. With only a file argument,
 * main is expected to serialize one Model per label 1 to 3, and the first test reads those back
 * and classifies with them.
 */
package com.renlaren.intellix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlaren.intellix.docanalysis.Bag;
import com.renlaren.intellix.docanalysis.Model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

public class MainTest {

	static final String[] TITLES = {"Lunch menu", "Talk on trees", "Hiring engineers", "Library notice"};
	static final String[] BODIES = {
		"The canteen serves %d kinds of rice and soup.",
		"A talk about random forests in room %d on Friday.",
		"Our lab is hiring %d engineers, send your CV.",
		"Notice: the library closes at %d pm on Sunday."};

	/**
	 * A record reads label, the constant 1, then the Base64 of the title and of the body, so
	 * commas inside the text cannot break the fields; label 2 gives "2,1,<title in Base64>,<body
	 * in Base64>".
	 */
	static String line(int label, String title, String body) {
		return label + ",1," + DatatypeConverter.printBase64Binary(title.getBytes())
				+ "," + DatatypeConverter.printBase64Binary(body.getBytes()) + "\n";
	}

	/** Writes a talks file of n documents of each label 0-3, then what tail holds. */
	static String talks(String name, int n, String tail) throws Exception {
		FileWriter w = new FileWriter(name);
		for (int i = 0; i < n; i++) {
			for (int label = 0; label < 4; label++) {
				// The number in each body is i + 2, so with n = 4 the bodies carry 2 to 5; the
				// first test later classifies the version with 2, which was also in the training
				// set.
				w.write(line(label, TITLES[label], String.format(BODIES[label], i + 2)));
			}
		}
		// The tail follows every record, so a leading "\n" in it puts a blank line after the data.
		w.write(tail);
		w.close();
		return name;
	}

	static String[] run(String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			Main.main(args);
		} finally {
			// Restoring in finally matters for the no-argument test, which expects main to throw
			// and must still leave System.out as it was.
			System.setOut(old);
		}
		// Trimming first keeps an empty leading token out of the split.
		return out.toString().trim().split("\\s+");
	}

	@Test
	public void buildModelsWritesOneModelALabel() throws Exception {
		String[] names = {"talk.model", "recruitment.model", "notice.model"};
		for (String name : names) {
			// Old model files are removed so that the reads below can only see files written by
			// this run.
			new File(name).delete();
		}
		run(talks("build.txt", 4, "\n"));
		for (int label = 1; label <= 3; label++) {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(names[label - 1]));
			Model model = (Model) in.readObject();
			in.close();
			// The 0 passed as a label is only a placeholder; the answer comes from the classifier
			// on the featurizor's latest instance.
			model.featurizor.input(TITLES[label] + "\n" + String.format(BODIES[label], 2), 0);
			assertEquals(names[label - 1], 1, model.classifier.classifyBag((Bag) model.featurizor.getInstance()));
			// Maps 1 to 2, 2 to 3 and 3 to 1, so each model is checked against a document of
			// another positive label, never label 0.
			int other = label == 3 ? 1 : label + 1;
			model.featurizor.input(TITLES[other] + "\n" + String.format(BODIES[other], 2), 0);
			assertEquals(names[label - 1], 0, model.classifier.classifyBag((Bag) model.featurizor.getInstance()));
		}
	}

	@Test
	public void testPerformancePrintsBagCountAndErrorRate() throws Exception {
		String[] out = run(talks("perf.txt", 3, ""), "test");
		// With n = 3 there are 12 records but only labels 0 and 1 are tested, so 3 × 2 = 6 bags;
		// the next six tokens are the bag indices 0 to 5.
		assertEquals("6", out[0]);
		assertEquals("0 1 2 3 4 5", String.join(" ", Arrays.copyOfRange(out, 1, 7)));
		// The last token is the error rate, and it must be exactly zero.
		assertEquals(0.0, Double.parseDouble(out[out.length - 1]), 0);
	}

	@Test
	public void testTrainingPrintsErrorCount() throws Exception {
		String[] out = run(talks("train.txt", 3, ""), "train");
		assertEquals("0", out[out.length - 1]);
	}

	@Test
	public void blankLineEndsInputAndOnlyLabels0And1AreTested() throws Exception {
		// a line after the blank one would not parse; labels 2 and 3 would not fit two classes
		String file = talks("blank.txt", 2, "\n" + "not a label\n");
		// With n = 2 the labels 0 and 1 give 2 × 2 = 4 bags, and the line after the blank one is
		// never read.
		assertEquals("4", run(file, "test")[0]);
		String[] out = run(file, "train");
		// For training only the printed error count is checked, as a non-negative integer.
		assertTrue(Integer.parseInt(out[out.length - 1]) >= 0);
	}

	@Test
	public void decodedTitleTellsDocumentsApart() throws Exception {
		FileWriter w = new FileWriter("titles.txt");
		// base64 of these titles has no padding, so undecoded each title is one token of its own
		for (int i = 0; i < 6; i++) {
			// Both labels share the same body, so only the decoded title can separate the twelve
			// records.
			w.write(line(1, "talk " + i, " see you in room 5"));
			w.write(line(0, "meal " + i, " see you in room 5"));
		}
		w.close();
		String[] out = run("titles.txt", "test");
		assertEquals("12", out[0]);
		assertEquals(0.0, Double.parseDouble(out[out.length - 1]), 0);
	}

	@Test
	public void mainWithoutArgumentsReadsTheDefaultPath() throws Exception {
		try {
			run();
			fail("no talks file there");
		} catch (java.io.FileNotFoundException exc) {
			// The message must begin with the default path that main uses when it gets no
			// arguments.
			assertTrue(exc.getMessage().startsWith("C:/usr/Campux/lilysource/talks.txt"));
		}
	}
}
