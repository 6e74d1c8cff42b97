/*
 * Grows a binary tree over instances grouped into bags, best-first: buildTree keeps a set of open
 * nodes, repeatedly takes the one whose bags lean most away from class 0, and asks growTree to
 * split it, either at a random feature value or at the best-scoring one. Each split sends
 * instances whose feature equals the chosen value to branch 0 and the rest to branch 1. Children
 * inherit the remaining layer budget and a code extended by their branch digit. Class counts are
 * taken per bag, not per instance. Classification walks the same equality tests down to a leaf.
 */
package com.renlaren.intellix.docanalysis;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MIRTree implements Serializable, Comparable
{
	/**
	 * Orders trees by their class-0 share; the argument must be an MIRTree or the cast throws.
	 */
	public int compareTo(Object o)
	{
		MIRTree tree = (MIRTree)o;
		return m_distribution[0]<tree.m_distribution[0]?-1:(m_distribution[0]>tree.m_distribution[0]?1:0);
	}
	
	/**
	 * Feature tested at this node; -1 marks a leaf, both for getLeaf and after a failed split.
	 */
	private int m_feature;
	/**
	 * Feature value that sends an instance to branch 0; any other value goes to branch 1.
	 */
	private int m_point;
	private MIRTree[] m_branches;
	/**
	 * Per-class share and count of distinct labelled bags, both filled by updateDistribution.
	 */
	private double[] m_distribution;
	private int[] m_count;
	/**
	 * Path from the root as branch digits, e.g. "01" for branch 0 then branch 1; the root starts
	 * from the code passed in, or empty.
	 */
	private String m_code;
	private List<Instance> m_traindata;
	/**
	 * Remaining depth; 0 stops growth, and a negative value is passed down unchanged, so depth is
	 * then unlimited.
	 */
	private int m_layer;
	private int m_numClasses;
	private int m_numFeatures;
	
	/**
	 * Fewest distinct labelled bags a node needs before either grow method will split it.
	 */
	private static int s_minBagSize = 2;
	
	public MIRTree()
	{
		m_feature = -1;
	}
	
	public static MIRTree buildTree(List<Instance> data, int layer, int numclasses, String code, int numFeatures, Random rnd, double prnd)
	{
		// Before growing, bags of instances labelled -1 are activated; labelled instances are left
		// as they are.
		for(Instance ins:data) {
			if (ins.label()!=-1) {
				continue;
			}
			ins.getBag().activeInstances();
		}
		
		MIRTree root = new MIRTree();
		root.setupTree(data, layer, numclasses, code, numFeatures);
		HashSet<MIRTree> nodes = new HashSet<MIRTree>();
		nodes.add(root);
		// Runs until no open node is left; a node that cannot split is dropped from the set, not
		// retried.
		while (nodes.size()>0) {
			MIRTree bestnode = null;
			double bestratio = -1;
			for (MIRTree node:nodes) {
				int sum = 0;
				for(int i=1;i<node.m_count.length;i++) {
					sum += node.m_count[i];
				}
				// Non-class-0 bags over class-0 bags: counts [2,3] give 1.5, while [0,1] gives
				// about 1e10, so nodes with no class-0 bag are taken first.
				double ratio = sum/(node.m_count[0]+1e-10);
				if (ratio>bestratio) {
					bestratio = ratio;
					bestnode = node;
				}
			}
			
			nodes.remove(bestnode);
			MIRTree[] newnodes = bestnode.growTree(rnd, prnd);
			if (newnodes==null) {
				// A node that cannot split and holds no class-0 bag deactivates the bags of its
				// positively labelled instances. The other open nodes recount, since instances are
				// split one by one and a bag can reach several nodes.
				if (bestnode.m_distribution[0]<1e-10) {
					for(Instance ins:bestnode.m_traindata) {
						if (ins.label()>0) {
							ins.getBag().deactiveInstances();
						}
					}
					for (MIRTree node:nodes) {
						node.updateDistribution();
					}
					continue;
				}
			}
			else {
				nodes.add(newnodes[0]);
				nodes.add(newnodes[1]);
			}
		}
		return root;
	}
	
	/**
	 * Must run before growTree or classification, since it allocates the count arrays and fills
	 * them from data.
	 */
	public void setupTree(List<Instance> data, int layer, int numclasses, String code, int numFeatures)
	{
		m_traindata = data;
		m_layer = layer;
		m_numClasses = numclasses;
		m_numFeatures = numFeatures;
		m_code = code==null?"":code;
		m_distribution = new double[m_numClasses];
		m_count = new int[m_numClasses];
		updateDistribution();
	}
	
	/**
	 * Counts each labelled bag once, under the label of its last labelled instance, then divides
	 * by the number of bags: bags labelled 0,1,1 give counts [1,2] and shares [1/3,2/3]. With no
	 * labelled instance every share becomes NaN.
	 */
	public void updateDistribution()
	{
		for (int i=0;i<m_distribution.length;i++) {
			m_distribution[i] = m_count[i] = 0;
		}
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		
		for(Instance ins:m_traindata) {
			int c = ins.label();
			if (c==-1) continue;
			int bagindex = ins.getBag().bagIndex();
			map.put(bagindex, c);
		}
		for (int c:map.values()) {
			m_distribution[c]++;
			m_count[c]++;
		}
		for (int i=0;i<m_distribution.length;i++) {
			m_distribution[i] /= map.size();
		}
	}
	
	public MIRTree[] growTree(Random rnd, double prnd)
	{
		// Stops at the depth limit or when the class-0 share is 0 or 1, so the node is pure.
		if (m_layer==0||m_distribution[0]<1e-10||1-m_distribution[0]<1e-10) {
			m_feature = -1;
			return null;
		}
		
		// prnd is the chance of a random split instead of a searched one.
		if (rnd.nextDouble()<prnd) return growTreeRandomly(rnd);
		else return growTreeDeterministically(rnd);
	}
	
	/**
	 * For each feature and each value seen, gathers the bags having an instance with that value,
	 * scores that set with infogain and keeps the best feature and value. Only labelled instances
	 * take part, and only they are passed to the children.
	 */
	public MIRTree[] growTreeDeterministically(Random rnd)
	{
		// get bags for each class
		HashMap<Integer, Integer> bagMap = new HashMap<Integer, Integer>();
		for(Instance ins:m_traindata) {
			int c = ins.label();
			if (c==-1) continue;
			int bagindex = ins.getBag().bagIndex();
			bagMap.put(bagindex, c);
		}

		// bag size
		if (bagMap.size()<s_minBagSize) {
			m_feature = -1;
			return null;
		}
		
		// find best feature and its point
		HashMap<Integer, HashSet<Integer>>[] featuremaps = new HashMap[m_numFeatures];
		for (int feature=0;feature<m_numFeatures;feature++) {
			featuremaps[feature] = new HashMap<Integer, HashSet<Integer>>();
		}

		for (Instance ins:m_traindata) {
			int c = ins.label();
			if (c==-1) continue;
			int bagIndex = ins.getBag().bagIndex();
			for (int feature=0;feature<m_numFeatures;feature++) {
				int featurevalue = ins.value(feature);
				
				HashMap<Integer, HashSet<Integer>> fvmap = featuremaps[feature];
				HashSet<Integer> bags = fvmap.get(featurevalue);
				if (bags==null) {
					bags = new HashSet<Integer>();
					fvmap.put(featurevalue, bags);
				}
				bags.add(bagIndex);
			}
		}
		
		double infogain = 0;
		int[] classDistInner = new int[m_numClasses];
		int[] classDistOutter = new int[m_numClasses];
		
		for (int feature=0;feature<m_numFeatures;feature++) {
			HashMap<Integer, HashSet<Integer>> map = featuremaps[feature];
			for (Integer featurevalue:map.keySet()) {
				HashSet<Integer> bags = map.get(featurevalue);
				for(int i=0;i<m_numClasses;i++) {
					classDistInner[i] = 0;
					// Outer counts start from this node's totals; class-0 bags are never
					// subtracted, so outer[0] stays the node's class-0 count.
					classDistOutter[i] = m_count[i];
				}
				for(Integer baglabel:bags) {
					int c = bagMap.get(baglabel);
					classDistInner[c]++;
					if (c!=0) {
						classDistOutter[c]--;
					}
				}
				double innerig = infogain(classDistInner, classDistOutter);
				// Only a strictly positive score is kept, so if nothing scores above 0 the feature
				// stays unset (-1 on a fresh node) and null is returned.
				if (innerig>infogain) {
					infogain = innerig;
					m_feature = feature;
					m_point = featurevalue;
				}
			}
		}
		
		if (m_feature==-1) {
			return null;
		}
		
		LinkedList<Instance>[] splitdata = new LinkedList[2];
		splitdata[0] = new LinkedList<Instance>();
		splitdata[1] = new LinkedList<Instance>();
		
		for (Instance instance:m_traindata) {
			int c = instance.label();
			if (c==-1) continue;
			// switchInstance reads the m_feature and m_point just chosen, so they must be set
			// before this loop.
			splitdata[switchInstance(instance)].add(instance);
		}

		m_branches = new MIRTree[2];
		for (int i=0;i<2;i++) {
			m_branches[i] = new MIRTree();
			// Branch i gets code m_code+i, so each leaf's code records its path.
			m_branches[i].setupTree(splitdata[i], m_layer<0?m_layer:m_layer-1, m_numClasses, m_code+i, m_numFeatures);
		}
		return m_branches;
	}

	
	public MIRTree[] growTreeRandomly(Random rnd)
	{
		// get random feature
		int rindex = rnd.nextInt(m_numFeatures);
		
		// get bags for each class
		HashMap<Integer, Integer> bagMap = new HashMap<Integer, Integer>();
		for(Instance ins:m_traindata) {
			int c = ins.label();
			if (c==-1) continue;
			int bagindex = ins.getBag().bagIndex();
			bagMap.put(bagindex, c);
		}
		
		// bag size
		if (bagMap.size()<s_minBagSize) {
			m_feature = -1;
			return null;
		}
		
		// get all point for this feature
		HashMap<Integer, HashSet<Integer>> featuremap = new HashMap<Integer, HashSet<Integer>>();
		for (Instance ins:m_traindata) {
			int c = ins.label();
			if (c==-1) continue;
			int bagIndex = ins.getBag().bagIndex();
			int featurevalue = ins.value(rindex);
			HashSet<Integer> bags = featuremap.get(featurevalue);
			if (bags==null) {
				bags = new HashSet<Integer>();
				featuremap.put(featurevalue, bags);
			}
			bags.add(bagIndex);
		}
		
		// get random point
		Object[] earray = featuremap.entrySet().toArray();
		// Picks one seen value uniformly with no scoring; branch 1 ends up empty when every
		// labelled instance has that value.
		Map.Entry<Integer, HashSet<Integer>> rentry = (Map.Entry<Integer, HashSet<Integer>>)earray[rnd.nextInt(earray.length)];
		
		m_feature = rindex;
		m_point = rentry.getKey();
		
		LinkedList<Instance>[] splitdata = new LinkedList[2];
		splitdata[0] = new LinkedList<Instance>();
		splitdata[1] = new LinkedList<Instance>();
		
		for (Instance instance:m_traindata) {
			int c = instance.label();
			if (c==-1) continue;
			splitdata[switchInstance(instance)].add(instance);
		}

		m_branches = new MIRTree[2];
		for (int i=0;i<2;i++) {
			m_branches[i] = new MIRTree();
			m_branches[i].setupTree(splitdata[i], m_layer<0?m_layer:m_layer-1, m_numClasses, m_code+i, m_numFeatures);
		}
		
		return m_branches;
	}
	
	public double[] classifyInstance(Instance instance)
	{
		// Returns the leaf's own array, not a copy.
		return getLeaf(instance).m_distribution;
	}
	
	public String getLeafCode(Instance instance)
	{
		return getLeaf(instance).m_code;
	}
	
	/**
	 * Not an entropy gain: it returns non-class-0 bags over class-0 bags inside the value's set,
	 * e.g. inner [1,4] gives about 4, and returns 0 when outer[0] is 0.
	 */
	private double infogain(int[] inner, int[] outter)
	{
		if (outter[0]==0) return 0;
		int sum = 0;
		for(int i=1;i<inner.length;i++) {
			sum += inner[i];
		}
		return sum/(inner[0]+1e-10);
	}

	private double entropy(int[] dist, int sum)
	{	
		double entropy = 0.0;
		double ln2 = 1.0 / Math.log(2.0);

		for (int i=0;i<dist.length;i++) {
			double ratio = dist[i]/(double)sum;
			entropy += ratio<=Double.MIN_VALUE?0.0:-ratio*Math.log(ratio)*ln2;
		}
		return entropy;
	}
	
	/**
	 * Follows the equality tests from this node until it reaches a node whose m_feature is -1.
	 */
	private MIRTree getLeaf(Instance instance)
	{
		if (m_feature==-1) return this;
		return m_branches[switchInstance(instance)].getLeaf(instance);
	}
	
	protected int switchInstance(Instance instance)
	{
		return instance.value(m_feature)==m_point?0:1;
	}
}
