/*
 * Random decision tree classifier: each node draws its own random subset of features and splits on
 * the feature value whose equality test leaves the lowest weighted class entropy. Growth stops at
 * the depth limit, below m_minInstanceSize instances, or when the labels or the selected features
 * show no variation. With pruning on, buildClassifier holds out about half the data at random,
 * then collapses subtrees whose error on it rises above their parent's. Prediction returns the
 * class shares of the leaf reached.
 */
package com.renlaren.intellix.docanalysis;

import com.renlaren.intellix.util.Tools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RDTree extends Classifier
{
	/**
	 * Labels of all instances passed in must lie in 0..numclasses-1, since they index the count
	 * arrays directly.
	 */
	class RTree implements Serializable
	{
		protected RTree[] m_branches;
		protected int m_feature;
		protected int m_point;
		protected double[] m_distribution;
		
		public RTree()
		{
			m_feature = -1;
		}
		
		public void buildTree(List<Instance> data, int numclasses, int layer, int numFeatures, int numSelFeatures, Random rnd)
		{
			int[] featureIndex = new int[numFeatures];
			for (int i=0;i<numFeatures;i++) {
				featureIndex[i] = i;
			}
			
			// Partial shuffle: the first numSelFeatures slots end up holding distinct random
			// features, e.g. with 5 features and 2 selected, slot 0 swaps with one of 0..4, then
			// slot 1 with one of 1..4.
			for (int i=0;i<numSelFeatures;i++) {
				int sindex = rnd.nextInt(numFeatures-i) + i;
				int tmp = featureIndex[i];
				featureIndex[i] = featureIndex[sindex];
				featureIndex[sindex] = tmp;
			}
			
			// Every node, leaf or not, stores its class shares, which prune uses to find the
			// majority class.
			m_distribution = new double[numclasses];
			for (Instance instance:data) {
				int c = instance.label();
				m_distribution[c]++;
			}
			for (int i=0;i<m_distribution.length;i++) {
				m_distribution[i]/=data.size();
			}
			
			if (layer==0||!isGoingOn(data, featureIndex, numSelFeatures)) {
				m_feature = -1;
				return;
			}
			
			int[] classDist = new int[numclasses];
			for (Instance instance:data) {
				int c = instance.label();
				classDist[c]++;
			}
			
			// Starting at negative infinity lets the first candidate win even though every score
			// is at most 0.
			double infogain = Double.NEGATIVE_INFINITY;
			int[] classDistOutter = new int[numclasses];
			for (int findex=0;findex<numSelFeatures;findex++) {
				int feature = featureIndex[findex];
				HashMap<Integer, int[]> dists = new HashMap<Integer, int[]>();
				for (Instance instance:data) {
					int v = instance.value(feature);
					int c = instance.label();
					int[] adist = dists.get(v);
					if (adist==null) {
						adist = new int[numclasses];
						dists.put(v,adist);
					}
					adist[c]++;
				}
				
				for (Map.Entry<Integer, int[]> e:dists.entrySet()) {
					int[] classDistInner = e.getValue();
					for(int i=0;i<numclasses;i++) {
						classDistOutter[i] = classDist[i]-classDistInner[i];
					}
					double innerig = infogain(classDist, classDistInner, classDistOutter);
					if (innerig>infogain) {
						infogain = innerig;
						m_feature = feature;
						m_point = e.getKey();
					}
				}
			}
			
			LinkedList<Instance>[] splitdata = new LinkedList[2];
			splitdata[0] = new LinkedList<Instance>();
			splitdata[1] = new LinkedList<Instance>();
			
			for (Instance instance:data) {
				// Instances equal to m_point go to branch 1 here, the reverse of MIRTree.
				splitdata[switchInstance(instance)].add(instance);
			}
			
			m_branches = new RTree[2];
			for (int i=0;i<2;i++) {
				m_branches[i] = new RTree();
				// layer-1 keeps a negative limit negative, so -1 means no depth limit.
				m_branches[i].buildTree(splitdata[i], numclasses, layer-1, numFeatures, numSelFeatures, rnd);
			}
		}
		
		/**
		 * Returns true to ask the caller to become a leaf, when this node's majority class
		 * misclassifies a larger share of its held-out instances than the parent's did. A node
		 * reached by two or fewer held-out instances becomes a leaf itself. Once one child asks,
		 * the other child is not visited.
		 */
		public boolean prune(List<Instance> data, double error)
		{
			if (data.size()<=2) {
				m_feature = -1;
				return false;
			}
			
			double newerror = 0;
			int cc = Tools.maxIndex(m_distribution);
			for (Instance instance:data) {
				int c = instance.label();
				if (c!=cc) newerror++;
			}
			newerror/=data.size();
			
			if (newerror>error) {
				return true;
			}
			if (m_feature==-1) {
				return false;
			}
			
			LinkedList<Instance>[] splitdata = new LinkedList[2];
			splitdata[0] = new LinkedList<Instance>();
			splitdata[1] = new LinkedList<Instance>();
			for (Instance instance:data) {
				splitdata[switchInstance(instance)].add(instance);
			}
			
			for (int i=0;i<2;i++) {
				boolean toprune = m_branches[i].prune(splitdata[i], newerror);
				if (toprune) {
					m_feature = -1;
					break;
				}
			}
			return false;
		}
		
		public double[] classify(Instance instance)
		{
			if (m_feature==-1) {
				return m_distribution;
			}
			else {
				return m_branches[switchInstance(instance)].classify(instance);
			}
		}
		
		/**
		 * Negative weighted entropy of the two sides, so higher is better and 0 means both are
		 * pure: inner [2,0] with outer [0,2] gives 0, while [1,1] with [1,1] gives -1.
		 */
		private double infogain(int[] all, int[] inner, int[] outter)
		{
			int sumInner = 0;
			int sumOutter = 0;
			for (int i=0;i<inner.length;i++) {
				sumInner += inner[i];
				sumOutter += outter[i];
			}
			
			double infogain = -(double)sumInner/(sumInner+sumOutter)*entropy(inner,sumInner)
					-(double)sumOutter/(sumInner+sumOutter)*entropy(outter,sumOutter);
			return infogain;
		}
		
		private double entropy(int[] dist, int sum)
		{	
			double entropy = 0.0;
			double ln2 = 1.0 / Math.log(2.0);

			for (int i=0;i<dist.length;i++) {
				double ratio = dist[i]/(double)sum;
				// Empty classes add 0 instead of 0 times log 0.
				entropy += ratio<=Double.MIN_VALUE?0.0:-ratio*Math.log(ratio)*ln2;
			}
			return entropy;
		}

		protected int switchInstance(Instance instance)
		{
			return instance.value(m_feature)==m_point?1:0;
		}

		/**
		 * True only with at least m_minInstanceSize instances, at least two labels, and some
		 * instance differing from the first on a selected feature; the scan stops as soon as both
		 * differences are seen.
		 */
		protected boolean isGoingOn(List<Instance> data, int[] featureIndex, int numSelFeatures)
		{
			if (data.size()<m_minInstanceSize) {
				return false;
			}
			Instance first = data.get(0);
			int label = first.label();
			boolean differentclass = false;
			boolean differentfeature = false;
			for (Instance instance:data) {
				if (!differentclass&&label!=instance.label()) {
					differentclass = true;
				}
				if (!differentfeature) {
					for (int i=0;i<numSelFeatures;i++) {
						int feature = featureIndex[i];
						if (first.value(feature)!=instance.value(feature)) {
							differentfeature = true;
							break;
						}
					}
				}
				if (differentclass&&differentfeature) {
					return true;
				}
			}
			return false;
		}
	}
	
	protected int m_numClasses = -1;
	/**
	 * -1 leaves depth unlimited.
	 */
	protected int m_maxLayer = -1;
	protected boolean m_pruning = false;
	protected RTree m_root;
	/**
	 * Read by every node through isGoingOn.
	 */
	protected int m_minInstanceSize = 10;
	protected int m_numFeatures;
	/**
	 * Below 1, buildClassifier replaces it with round(ln m_numFeatures)+1 and keeps that value.
	 */
	protected int m_numSelFeatures = -1;

	public RDTree() {}
	
	public void setUsePruning(boolean p)
	{
		m_pruning = p;
	}
	
	@Override
	public void setNumClasses(int c)
	{
		m_numClasses = c;
	}
	
	public void setMaximumLayer(int l)
	{
		m_maxLayer = l;
	}
	
	public void setNumFeatures(int s)
	{
		m_numFeatures = s;
	}
	
	public void setNumSelFeatures(int s)
	{
		m_numSelFeatures = s;
	}
	
	@Override
	public void buildClassifier(List<Instance> data) 
	{
		Random rnd = new Random(m_seed);
		
		List<Instance> trainset = new LinkedList<Instance>();
		List<Instance> valset = new LinkedList<Instance>();
		if (!m_pruning) {
			trainset.addAll(data);
		}
		else {
			for(Instance instance:data) {
				// Each instance goes to validation with probability 0.5, drawn from the same
				// seeded generator later used for feature selection.
				if (rnd.nextDouble()<0.5) {
					valset.add(instance);
				}
				else {
					trainset.add(instance);
				}
			}
		}
		
		if (m_numSelFeatures<1) {
			// E.g. 100 features: ln 100 is about 4.61, rounded to 5, plus 1 gives 6.
			m_numSelFeatures = (int)(Math.round(Math.log(m_numFeatures))+1);
		}
		m_root = new RTree();
		m_root.buildTree(trainset, m_numClasses, m_maxLayer, m_numFeatures, m_numSelFeatures, rnd);
		if (m_pruning) {
			// An error bound of 1 can never be exceeded, so the root's own check never collapses
			// it.
			m_root.prune(valset, 1);
		}
	}

	@Override
	public double[] distributionForInstance(Instance instance) 
	{
		return m_root.classify(instance);
	}
}
