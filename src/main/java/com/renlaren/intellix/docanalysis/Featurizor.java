/*
 * Abstract text featurizer: documents are fed with labels through input or inputBatch, and
 * subclasses expose the latest result and the collected dataset.
 */
package com.renlaren.intellix.docanalysis;

import java.io.Serializable;

public abstract class Featurizor implements Serializable {
	
	protected int m_numClasses;

	public void setNumClasses(int c){
		m_numClasses = c;
	}

	/**
	 * Pairs docs and labels by position, so labels must be at least as long as docs.
	 */
	public void inputBatch(String[] docs, int[] labels){
		for (int i = 0; i < docs.length; i++){
			input(docs[i], labels[i]);
		}
	}
	
	public abstract void input(String doc, int label);
	
	/**
	 * This body does nothing; MIFeaturior's generateFeature(int[]) is an overload, not an
	 * override, so generateFeature() on it runs this body.
	 */
	public void generateFeature(){
		
	}
	
	public abstract Object getInstance();
	public abstract Object getDataset();
	
	public abstract void cleanup();

}
