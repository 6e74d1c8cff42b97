/*
 * Turns each document into a multi-instance Bag: the text is split into tokens, each token becomes
 * an integer id through m_index, and every window of m_featureSize consecutive ids becomes one
 * DenseInstance with the document's label. input appends the bag to m_bagset and its instances to
 * m_dataset, so both lists grow in call order until cleanup empties them, while m_index persists
 * across documents and cleanup.
 */
package com.renlaren.intellix.docanalysis;

import com.renlaren.intellix.util.HashIndexSet;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Featurizor for MIL
 * 
 * as dictionary has not been prepared, so there is no filter method.
 *
 */

public class MIFeaturior extends Featurizor {

	protected HashSet<String> m_dict;

	protected HashIndexSet<String> m_index = new HashIndexSet<String>();

	protected int m_featureSize = 5;

	protected LinkedList<Instance> m_dataset;

	protected LinkedList<Bag> m_bagset = new LinkedList<Bag>();

	/**
	 * Each new bag takes the next index, starting at 0; cleanup does not reset it.
	 */
	protected int m_bagIndex = 0;

	public void setFeatureSize(int s) {
		m_featureSize = s;
	}

	public void input(String doc, int label) {
		if (m_dataset == null)
			m_dataset = new LinkedList<Instance>();
		Bag bag = processOneDoc(doc, label);
		m_bagset.addLast(bag);
		m_dataset.addAll(bag.getInstances());
	}

	public Object getInstance() {
		return m_bagset.getLast();
	}

	public Object getDataset() {
		return m_dataset;
	}
	
	public List<Bag> getBagSet() {
		return m_bagset;
	}
	
	public void setDictionary(HashSet<String> dict) {
		m_dict = dict;
	}

	/**
	 * A document with n tokens yields n - m_featureSize + 1 instances, or none when n is smaller;
	 * e.g. window size 2 and "a b" padded to "a b  " scans three characters into tokens "a", " ",
	 * "b" and yields windows [a, space] and [space, b].
	 */
	protected Bag processOneDoc(String doc, int label) {
		int doclen = doc.length();
		LinkedList<Instance> midata = new LinkedList<Instance>();
		// move
		int[] farray = new int[m_featureSize];
		int findex = 0;
		String tail = "";
		for(int i = 0; i < m_featureSize; i++)
			tail += " ";// add one space
		// The padding spaces ensure the word scan below meets a terminator before running past the
		// end.
		doc += tail;
		// move
		int index = 0;
		// Short documents are scanned up to m_featureSize characters, so part of the padding is
		// read as space tokens.
		doclen = doclen < m_featureSize ? m_featureSize : doclen;
		while(index < doclen) {
			char c = doc.charAt(index);
			String str = null;
			index++;
			// to decide word or letter
			if (c > 0xFF) {
				//there must be a dictionary
				//currently, separate it as a letter
				str = new String(new char[] {c});
			} else if (isTerminator(c)) {
				str = new String(new char[] {c});
			} else {
				int start = index-1;
				// Word tokens are maximal runs of ASCII letters and digits.
				while(!isTerminator(doc.charAt(index))){
					index++;
				}
				
				str = doc.substring(start, index);
			}
			
			// store
			farray[findex] = m_index.getIndex(str);
			// The window fills first; once full, findex stays on the last slot, and each new token
			// emits an instance and then shifts the window left by one.
			if (findex < m_featureSize -1)
				findex++;
			else {
				// generateFeature copies the ids into a new instance, so shifting farray
				// afterwards leaves the emitted instance unchanged.
				Instance instance = generateFeature(farray);
				instance.setLabel(label);
				midata.add(instance);

				System.arraycopy(farray, 1, farray, 0, farray.length-1);
			}
			
		}
		
		Bag bag = new Bag();
		bag.setBagIndex(m_bagIndex++);
		bag.setInstances(midata);
		bag.setLabel(label);
		return bag;
	}
	
	/**
	 * Returns false only for ASCII letters and digits.
	 */
	private boolean isTerminator(char c) {
		if (c > 'z')
			return true;
		boolean isa = c >= 'a' && c <= 'z';
		boolean isA = c >= 'A' && c <= 'Z';
		boolean isnum = c >= '0' && c <= '9';
		
		if (isa||isA||isnum)
			return false;
		else
			return true;
	}
	
	private Instance generateFeature(int[] farray) {
		DenseInstance instance = new DenseInstance(farray.length);
		for (int i = 0; i < farray.length; i++) {
			instance.setValue(i, farray[i]);
		}
		
		return instance;
	}
	
	/**
	 * m_dataset is created by the first input, so cleanup needs at least one input before it.
	 */
	public void cleanup() {
		m_bagset.clear();
		m_dataset.clear();
	}

}
