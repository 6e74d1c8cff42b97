/*
 * Command-line driver that reads a text file of labelled, Base64-encoded documents, turns each one
 * into a bag of sliding-window token instances with MIFeaturior and trains MIRF forests on those
 * bags. The second argument picks the mode: "test" runs leave-one-out evaluation, "train" measures
 * error on the training bags themselves, and anything else trains three one-vs-rest models and
 * serializes them. All three modes parse lines the same way and stop reading at the first blank
 * line.
 */
package com.renlaren.intellix;

import com.renlaren.intellix.docanalysis.Bag;
import com.renlaren.intellix.docanalysis.MIFeaturior;
import com.renlaren.intellix.docanalysis.MIRF;
import com.renlaren.intellix.docanalysis.Model;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

public class Main {

	public static void main(String[] args) throws Exception {
		// args[0] is the data file and args[1] the mode; with fewer than two arguments the
		// model-building branch runs.
		if (args.length >= 2 && args[1].equalsIgnoreCase("test"))
			testPerformance(args);
		else if (args.length >= 2 && args[1].equalsIgnoreCase("train"))
			testTraining(args);
		else
			buildModels(args);
	}

	/**
	 * Falls back to a fixed default path when no arguments are given; a null array is accepted
	 * too.
	 */
	protected static String talksFile(String[] args) {
		if (args != null && args.length != 0)
			return args[0];
		return "C:/usr/Campux/lilysource/talks.txt";
	}
	
	/**
	 * Builds one model per positive label 1, 2 and 3, re-reading the data file each time, and
	 * writes them to talk.model, recruitment.model and notice.model in the working directory. Each
	 * model is unreferenced and System.gc requested before the next one is built.
	 */
	public static void buildModels(String[] args) throws Exception {
		Model model = getAModel(args, 1);
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("talk.model"));
		out.writeObject(model);
		out.close();

		model = null; System.gc();
		model = getAModel(args, 2);
		out = new ObjectOutputStream(new FileOutputStream("recruitment.model"));
		out.writeObject(model);
		out.close();

		model = null; System.gc();
		model = getAModel(args, 3);
		out = new ObjectOutputStream(new FileOutputStream("notice.model"));
		out.writeObject(model);
		out.close();

		model = null; System.gc();
	}

	/**
	 * Trains a binary model where lines labelled positive become class 1 and every other label
	 * class 0; e.g. with positive 2, labels 1, 2, 3 map to 0, 1, 0. Each line starts with an
	 * integer label, and its last two comma-separated fields hold the Base64 title and the Base64
	 * document.
	 */
	protected static Model getAModel(String[] args, int positive) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(talksFile(args)));
		String line = null;
		
		MIFeaturior f = new MIFeaturior();
		f.setFeatureSize(5);
		int index = 0;
		while( (line = reader.readLine()) != null ) {
			// Reading ends at the first blank or whitespace-only line, so any later lines are
			// ignored.
			if (line.trim().length() <= 0)
				break;
			index++;

			// parseInt throws NumberFormatException if the text before the first comma is not an
			// integer, and a line with no comma makes substring throw.
			int label = Integer.parseInt(line.substring(0, line.indexOf(',')));
			if (label == positive)
				label = 1;
			else
				label = 0;
			int lastindex = line.lastIndexOf(',');
			String doc = line.substring(lastindex + 1);
			// The title slice starts at the comma before the last one and ends at the last comma.
			String title = line.substring(line.lastIndexOf(',', lastindex - 1), lastindex);
			byte[] array = DatatypeConverter.parseBase64Binary(doc);
			// Decoded bytes become text with the platform default charset.
			doc = new String(array);
			array = DatatypeConverter.parseBase64Binary(title);
			title = new String(array);
			// Title and body are joined with a newline here, whereas the two test modes join them
			// directly.
			f.input(title + "\n" + doc, label);

		}
		reader.close();

		f.generateFeature();

		f.getBagSet();

		// Forest settings: the same window size 5 as the featurizer, two classes, layer limit 20,
		// three trees, seed 100, and voting rather than a meta-classifier.
		MIRF mirf = new MIRF();
		mirf.setFeatureSize(5);
		mirf.setNumClasses(2);
		mirf.setMaxTreeLayer(20);
		mirf.setUseMetaClassifier(false);
		mirf.setSeed(100);
		mirf.setNumTrees(3);

		mirf.inputTrainingBags(f.getBagSet());
		mirf.buildClassifier();
		
		Model model = new Model();
		model.classifier = mirf;
		model.featurizor = f;
		// cleanup empties the featurizer's bag and instance lists before the model is returned and
		// serialized; it does not touch m_index, so the token-to-id mapping stays in the saved
		// model.
		f.cleanup();
		model.setNumClasses(2);

		return model;
	}

	/**
	 * Leave-one-out evaluation on lines labelled 0 or 1, with other labels skipped: for each bag a
	 * fresh five-tree forest with layer limit 30 is trained on all other bags and tested on the
	 * held-out one, so one forest is trained per bag. Mismatches print as predicted then true
	 * label, and the last line is the error rate; e.g. 3 errors over 60 bags prints 0.05.
	 */
	public static void testPerformance(String[] args) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(talksFile(args)));
		String line = null;
		
		MIFeaturior f = new MIFeaturior();
		f.setFeatureSize(5);
		int index = 0;
		while( (line = reader.readLine()) != null ) {
			if (line.trim().length() <= 0)
				break;
			index++;

			int label = Integer.parseInt(line.substring(0, line.indexOf(',')));
			if (label != 0 && label != 1)
				continue;
			int lastindex = line.lastIndexOf(',');
			String doc = line.substring(lastindex + 1);
			String title = line.substring(line.lastIndexOf(',', lastindex - 1), lastindex);
			byte[] array = DatatypeConverter.parseBase64Binary(doc);
			doc = new String(array);
			array = DatatypeConverter.parseBase64Binary(title);
			title = new String(array);
			f.input(title + doc, label);

		}
		reader.close();

		f.generateFeature();

		int err = 0;

		List<Bag> bagset = f.getBagSet();
		// Prints the bag count first.
		System.out.println(bagset.size());
		for (int i = 0; i < bagset.size(); i++) {
			System.gc();System.gc();
			System.out.print(i+" ");
			MIRF mirf = new MIRF();
			mirf.setFeatureSize(5);
			mirf.setNumClasses(2);
			mirf.setMaxTreeLayer(30);
			mirf.setUseMetaClassifier(false);
			mirf.setSeed(100);
			mirf.setNumTrees(5);
			Bag testbag = null;
			// Every bag except bag i goes into training; testbag is always set because i is within
			// range.
			for (int j = 0; j < bagset.size(); j++) {
				if (i == j)
					testbag = bagset.get(j);
				else
					mirf.inputTrainingBag(bagset.get(j));
			}

			mirf.buildClassifier();

			int c = mirf.classifyBag(testbag);
			if (c != testbag.label()){
				err++;
				System.out.println(c + " " + testbag.label());
			}
		}

		System.out.println((double)err / bagset.size());
	}

	/**
	 * Trains one three-tree forest on all bags labelled 0 or 1 and classifies those same bags,
	 * printing each mismatch and then the raw error count rather than a rate.
	 */
	public static void testTraining(String[] args) throws Exception
	{
		BufferedReader reader = new BufferedReader(new FileReader(talksFile(args)));
		String line = null;
		MIFeaturior f = new MIFeaturior();
		f.setFeatureSize(5);
		int index = 0;
		// The loop condition stops at end of file or at the first blank line, as in the other
		// readers.
		while ((line = reader.readLine()) != null && line.trim().length() > 0)
		{
			index++;
			int label = Integer.parseInt(line.substring(0,line.indexOf(',')));
			if (label!=0 && label != 1) continue;
			int lastindex = line.lastIndexOf(',');
			String doc = line.substring(lastindex + 1);
			String title = line.substring(line.lastIndexOf(',',lastindex - 1), lastindex);
			byte[] array = DatatypeConverter.parseBase64Binary(doc);
			doc = new String(array);
			array = DatatypeConverter.parseBase64Binary(title);
			title = new String(array);
			f.input(title + doc, label);
		}
		reader.close();
		f.generateFeature();
		MIRF mirf = new MIRF();
		mirf.setFeatureSize(5);
		mirf.setNumClasses(2);
		mirf.setMaxTreeLayer(-1);
		mirf.setUseMetaClassifier(false);
		mirf.setSeed(100);
		mirf.setNumTrees(3);
		mirf.inputTrainingBags(f.getBagSet());
		mirf.buildClassifier();
		
		int err = 0;
		index = 0;
		for (Bag bag : f.getBagSet())
		{
			int c = mirf.classifyBag(bag);
			if (c != bag.label())
			{
				err ++;
				System.out.println(c + " " + bag.label());
			}
			index++;
		}
		System.out.println(err);
	}

}
