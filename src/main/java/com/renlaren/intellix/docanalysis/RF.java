/*
 * Forest of RDTree classifiers: each tree gets the same settings and the full training list, with
 * its own seed drawn from one generator seeded by m_seed. Predictions sum the trees' class shares
 * and rescale them to total 1.
 */
package com.renlaren.intellix.docanalysis;

import java.util.List;
import java.util.Random;

public class RF extends Classifier
{
	protected int m_numTrees;
	protected RDTree[] m_trees;
	protected int m_maxLayer;
	protected int m_numFeatures;
	protected int m_numSelFeatures;
	
	public RF() 
	{
		// Defaults: one tree, and -1 for layer and selection size, which RDTree reads as no depth
		// limit and an automatic selection size.
		m_numTrees = 1;
		m_maxLayer = -1;
		m_numFeatures = -1;
		m_numSelFeatures = -1;
	}
	
	public void setNumTrees(int n)
	{
		m_numTrees = n;
	}
	
	public void setNumFeatures(int s)
	{
		m_numFeatures = s;
	}
	
	public void setNumSelFeatures(int s)
	{
		m_numSelFeatures = s;
	}
	
	public void setMaxLayer(int m)
	{
		m_maxLayer = m;
	}

	@Override
	public void buildClassifier(List<Instance> data) 
	{
		Random rnd = new Random(m_seed);
		m_trees = new RDTree[m_numTrees];
		for (int i=0;i<m_numTrees;i++) {
			RDTree tree = new RDTree();
			tree.setMaximumLayer(m_maxLayer);
			tree.setNumClasses(m_numClasses);
			tree.setNumFeatures(m_numFeatures);
			tree.setNumSelFeatures(m_numSelFeatures);
			tree.setSeed(rnd.nextInt());
			tree.buildClassifier(data);
			m_trees[i] = tree;
		}
	}

	@Override
	public double[] distributionForInstance(Instance instance) 
	{
		double[] dist = new double[m_numClasses];
		double sum = 0;
		for (int i=0;i<m_numTrees;i++) {
			double[] d = m_trees[i].distributionForInstance(instance);
			for (int j=0;j<m_numClasses;j++) {
				dist[j] += d[j];
			}
		}
		
		// E.g. trees giving [0.2,0.8] and [0.6,0.4] sum to [0.8,1.2], which divided by 2 gives
		// [0.4,0.6].
		for (int j=0;j<m_numClasses;j++) {
			sum += dist[j];
		}
		for (int j=0;j<m_numClasses;j++) {
			dist[j] /= sum;
		}

		return dist;
	}
	
}
