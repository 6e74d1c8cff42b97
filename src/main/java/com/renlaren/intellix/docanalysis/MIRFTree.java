/*
 * Trains and applies a binary decision tree over bags of instances, where each bag's class is the
 * label of its first instance. buildTree picks random features and scores each seen feature value
 * by the classes of the bags containing it. It then recurses on two children: instances equal to
 * the chosen value, and all other instances. Leaves store class fractions and a code of branch
 * digits from the root. classifyInstance and getLeafCode descend to a leaf through switchInstance,
 * so buildTree must run first.
 */
package com.renlaren.intellix.docanalysis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class MIRFTree {
	// for a bag
	private static int s_minBagSize = 2;
	private MIRFTree[] m_branches;
	private int m_feature;
	private int m_point;
	private double[] m_distribution;
	private String m_code;

	public void buildTree(List<List<Instance>> data, int vlen, int layer, int numclasses, String code, Random rnd, int numFeaturesSelected)
	{
		m_code = code == null ? "" : code;
		int[] rindex = new int[vlen];
		for (int i = 0; i < rindex.length; i++){
			rindex[i] = i;
		}
		// Partial Fisher-Yates shuffle: the first numFeaturesSelected slots of rindex become
		// distinct random feature indices, and a numFeaturesSelected above vlen gives nextInt a
		// non-positive bound, which throws.
		for (int i = 0; i < numFeaturesSelected; i++){
			int p = rnd.nextInt(vlen - i) + i;
			int tmp = rindex[i];
			rindex[i] = rindex[p];
			rindex[p] = tmp;
		}
		// A negative layer is passed down unchanged and never reaches zero, so depth is then
		// limited only by bag count; empty data divides 0 by 0, giving NaN fractions.
		if (layer == 0 || data.size() < s_minBagSize){
			m_feature = -1;
			m_distribution = new double[numclasses];
			for (List<Instance> bag : data){
				int c = bag.get(0).label();
				m_distribution[c] += 1;
			}
			for (int i = 0; i < m_distribution.length; i++){
				m_distribution[i] /= data.size();
			}
			return;
		}
		
		int[] classDist = new int[numclasses];
		for (List<Instance> bag : data){
			int c = bag.get(0).label();
			classDist[c] ++;
		}
		
		// For each selected feature, maps a value to the indices of bags with at least one
		// instance holding it.
		HashMap[] featuremaps = new HashMap[numFeaturesSelected];
		for (int feature = 0; feature < numFeaturesSelected; feature++){
			featuremaps[feature] = new HashMap<Integer,HashSet<Integer>>();
		}
		int bagIndex = 0;
		int[] bagClasses = new int[data.size()];
		for (List<Instance> bag : data){
			bagClasses[bagIndex] = bag.get(0).label();
			for (Instance instance : bag){
				for (int feature = 0; feature < numFeaturesSelected; feature++){
					int featureindex = rindex[feature];
					int featurevalue = instance.value(featureindex);
					HashMap<Integer,HashSet<Integer>> fvmap = featuremaps[feature];
					HashSet<Integer> bags = fvmap.get(featurevalue);
					if (bags == null){
						bags = new HashSet<Integer>();
						bags.add(bagIndex);
						fvmap.put(featurevalue, bags);
					}
					else {
						bags.add(bagIndex);
					}
				}
			}
			bagIndex++;
		}
		
		// no split found yet; stays -1 if no feature value gains anything
		m_feature = -1;
		double infogain = 0;
		int[] classDistInner = new int[numclasses];
		int[] classDistOutter = new int[numclasses];
		for (int feature = 0; feature < numFeaturesSelected; feature++){
			int featureindex = rindex[feature];
			HashMap<Integer,HashSet<Integer>> map = featuremaps[feature];
			for (Integer featurevalue : map.keySet()){
				HashSet<Integer> bags = map.get(featurevalue);
				for (int i = 0; i < numclasses; i++){
					classDistInner[i] = 0;
					classDistOutter[i] = classDist[i];
				}
				for (Integer baglabel : bags){
					int c = bagClasses[baglabel];
					classDistInner[c]++;
					if (c != 0)
						classDistOutter[c]--;
				}
				// E.g. if the bags holding this value are 1 of class 0 and 3 of class 1, the score
				// is 3/(1+1)=1.5; a value is chosen only if its score is positive and above every
				// earlier score.
				double innerig = infogain(classDist, classDistInner, classDistOutter);
				if (innerig > infogain){
					infogain = innerig;
					m_feature = featureindex;
					m_point = featurevalue;
				}
			}
		}
		if (m_feature == -1){
			m_distribution = new double[numclasses];
			for (List<Instance> bag : data){
				int c = bag.get(0).label();
				m_distribution[c] += 1;
			}
			for (int i = 0; i < m_distribution.length; i++){
				m_distribution[i] /= data.size();
			}
			return;
		}
		
		LinkedList<List<Instance>>[] splitdata = new LinkedList[2];
		splitdata[0] = new LinkedList<List<Instance>>();
		splitdata[1] = new LinkedList<List<Instance>>();
		for (List<Instance> bag : data)
		{
			List<Instance>[] sbag = new LinkedList[2];
			sbag[0] = new LinkedList<Instance>();
			sbag[1] = new LinkedList<Instance>();
			for (Instance instance : bag)
			{
				sbag[switchInstance(instance)].add(instance);
			}
			// A bag whose instances fall on both sides goes to both children, each child receiving
			// its own part; empty parts are dropped.
			for(int i = 0; i<2; i++)
			{
				if(sbag[i].size()>0)
					splitdata[i].add(sbag[i]);
			}
		}
		m_branches = new MIRFTree[2];
		for (int i = 0; i<2; i++)
		{
			m_branches[i] = new MIRFTree();
			m_branches[i].buildTree(splitdata[i], vlen, layer<0 ? layer : layer - 1, numclasses, m_code+i, rnd, numFeaturesSelected);
		}
	}
	
	public double[] classifyInstance(Instance instance)
	{
		return getLeaf(instance).m_distribution;
	}
	
	public String getLeafCode(Instance instance)
	{
		return getLeaf(instance).m_code;
	}

	/**
	 * Ignores all and needs at least two classes; returns zero whenever outter's class-0 count is
	 * zero.
	 */
	private double infogain(int[] all, int[] inner, int[] outter)
	{
		return outter[0] == 0 ? 0 : inner[1]/(inner[0]+1.0);
	}

	/**
	 * Base-2 Shannon entropy of dist over sum, where zero fractions add nothing.
	 */
	private double entropy(int[] dist, int sum)
	{
		double entropy = 0;
		double ln2 = 1 / Math.log(2);
		for (int i = 0; i < dist.length; i++) {
			double ratio = dist[i] / (double) sum;
			entropy += ratio <= Double.MIN_VALUE ? 0 : -ratio * Math.log(ratio) * ln2;
		}
		return entropy;
	}

	private MIRFTree getLeaf(Instance instance)
	{
		if(m_feature == -1)
			return this;
		return m_branches[switchInstance(instance)].getLeaf(instance);
	}

	/**
	 * Branch 0 takes instances whose chosen feature equals the split value and branch 1 takes all
	 * others, the same test buildTree used to split the bags.
	 */
	protected int switchInstance(Instance instance)
	{
		return instance.value(m_feature) == m_point ? 0 : 1;
	}

	class IntModifiable {
		int i;
	}
}
