/*
 * Base for multi-instance classifiers: training bags are queued with inputTrainingBag or
 * inputTrainingBags, which also flatten their instances into one list, then buildClassifier trains
 * from those lists and classifyBag labels a whole bag. Settings must be applied before
 * buildClassifier.
 */
package com.renlaren.intellix.docanalysis;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public abstract class MIClassifier implements Serializable {
	
	protected LinkedList<Instance> m_trainInstances;

	protected LinkedList<Bag> m_trainBags;

	protected int m_numClasses = -1;

	protected int m_seed = 100;

	protected int m_featureSize = 0;

	public MIClassifier() {
		m_trainInstances = new LinkedList<Instance>();
		m_trainBags = new LinkedList<Bag>();
	}

	public void setFeatureSize(int s) {
		m_featureSize = s;
	}

	public void setSeed(int s) {
		m_seed = s;
	}
	
	public void setNumClasses(int c) {
		m_numClasses = c;
	}

	/**
	 * Adding the same bag twice stores it and its instances twice; cleanTrainingData empties both
	 * lists.
	 */
	public void inputTrainingBag(Bag bag) {
		m_trainInstances.addAll(bag.getInstances());
		m_trainBags.add(bag);
	}
	
	public void inputTrainingBags(List<Bag> bags) {
		for (Bag bag : bags) {
			inputTrainingBag(bag);
		}
	}
	
	public void cleanTrainingData() {
		m_trainInstances.clear();
		m_trainBags.clear();
	}

	public abstract void buildClassifier();

	public abstract int classifyBag(Bag bag);

	
	/**
	 * Returns null unless a subclass overrides it.
	 */
	public List<SparseInstance> getKeyInstances() {
		return null;
	}

}
