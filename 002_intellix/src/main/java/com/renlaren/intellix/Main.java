package com.renlaren.intellix;

import com.renlaren.intellix.docanalysis.Bag;
import com.renlaren.intellix.docanalysis.Instance;
import com.renlaren.intellix.docanalysis.MIFeaturior;
import com.renlaren.intellix.docanalysis.MIRF;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

public class Main {
	public static void main(String[] args) throws Exception
	{
		BufferedReader reader = new BufferedReader(new FileReader("C:/usr/Campux/lilysource/talks.txt"));
		String line = null;
		MIFeaturior f = new MIFeaturior();
		f.setFeatureSize(5);
		int index = 0;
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
			f.input(title + doc, label);
		}
		f.generateFeature();
		List<Instance> data = (List<Instance>)f.getDataset();
		MIRF mirf = new MIRF();
		mirf.setFeatureSize(5);
		mirf.setNumClasses(2);
		mirf.setMaxTreeLayer(-1);
		mirf.setUseMetaClassifier(false);
		mirf.setSeed(100);
		mirf.setNumTrees(3);
		mirf.inputTrainingData(data);
		mirf.buildClassifier();
		
		int err = 0;
		index = 0;
		for (Bag bag : f.getBagSet())
		{
			int c = mirf.classifyBag(bag.getInstances());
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
