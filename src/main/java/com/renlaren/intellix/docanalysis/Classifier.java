/*
 * Base class for single-instance classifiers with a class count and a random seed.
 * classifyInstance returns the index of the largest entry of distributionForInstance, and the
 * default distributionForInstance builds a one-hot vector from classifyInstance, so a subclass
 * needs to override at least one of the two besides buildClassifier.
 */
package com.renlaren.intellix.docanalysis;

import java.io.Serializable;
import java.util.List;

public abstract class Classifier implements Serializable {
	
	protected int m_numClasses = -1;
		
	protected int m_seed = 100;
	
	public void setNumClasses(int c){
		m_numClasses = c;
	}

	public void setSeed(int s){
		m_seed = s;
	}

	
	public abstract void buildClassifier(List<Instance> data);

	public int classifyInstance(Instance instance){
		double d[] = distributionForInstance(instance);
		int maxIndex = 0;
		// Ties keep the lower index; e.g. {0.4, 0.4, 0.2} gives class 0.
		for (int i = 1; i < d.length; i++){
			if (d[maxIndex] < d[i]){
				maxIndex = i;
			}
		}
		return maxIndex;
	}

	public double[] distributionForInstance(Instance instance){
		// m_numClasses must be set first; its default of -1 makes this allocation throw.
		double d[] = new double[m_numClasses];
		int c = classifyInstance(instance);
		d[c] = 1;
		return d;
	}
	
	
}
