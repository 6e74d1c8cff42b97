package com.renlaren.intellix.docanalysis;

import com.renlaren.intellix.util.Tools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RDTree extends Classifier {
	
	protected int m_numClasses = -1;
	protected int m_maxLayer = -1;
	protected boolean m_pruning = false;
	
	protected RTree m_root;
	
	protected int m_minInstanceSize = 10;
	
	protected int m_numFeatures;
	protected int m_numSelFeatures = 1;
	
	public RDTree() {
	}
	
	public void setUsePruning(boolean pruning) {
		m_pruning = pruning;
	}
	
	public void setNumClasses(int numClasses) {
		m_numClasses = numClasses;
	}
	
	public void setMaximumLayer(int maxLayer) {
		m_maxLayer = maxLayer;
	}
	
	public void setNumFeatures(int numFeatures) {
		m_numFeatures = numFeatures;
	}
	
	public void buildClassifier(List<Instance> data) {
		Random rnd = new Random(m_seed);
		List<Instance> trainset = new LinkedList<Instance>();
		List<Instance> valset = new LinkedList<Instance>();
		
		if (!m_pruning) {
			trainset.addAll(data);
		} else {
			for (Instance instance : data) {
				if (rnd.nextDouble() < .5) {
					valset.add(instance);
				} else {
					trainset.add(instance);
				}
			}	
		}
		m_numSelFeatures = (int) (Math.round(Math.log(m_numFeatures)) + 1);
		m_root = new RTree();
		m_root.buildTree(trainset, m_numClasses, m_maxLayer, 
				m_numFeatures, m_numSelFeatures, rnd);
	}
	
	public double[] distributionForInstance(Instance instance) {
		return m_root.classify(instance);
	}
	
	class RTree implements Serializable {
		protected RTree[] m_branches;
		protected int m_feature = -1;
		protected int m_point;
		
		protected double[] m_distribution;
		
		public RTree() {
		}
		
		public void buildTree(List<Instance> data, int numclasses, int layer,
								int numFeatures, int numSelFeatures,
								Random rnd) {
			// select features
			int[] featureIndex = new int[numFeatures];
			for(int i = 0; i < numFeatures; i++) {
				featureIndex[i] = i;
			}
			int sindex;
			int tmp;
			for (int i = 0; i < numSelFeatures; i++) {
				sindex = rnd.nextInt(numFeatures - i);
				tmp = featureIndex[i];
				featureIndex[i] = featureIndex[sindex];
				featureIndex[sindex] = tmp;
			}
			
			
			// calculate distribution
			m_distribution = new double[numclasses];
			for (Instance instance : data) {
				int c = instance.label();
				m_distribution[c]++;
			}
			for (int i = 0; i < m_distribution.length; i++) {
				m_distribution[i] /= data.size();
			}
			
			// check to go on or not
			if (layer == 0 || !isGoingOn(data, featureIndex, numSelFeatures)) {
				m_feature = -1;
				return;
			}
			
			// from here, go on, so build tree
			
			// calculate distribution
			int[] classDist = new int[numclasses];
			for (Instance instance : data) {
				int c = instance.label();
				classDist[c]++;
			}
			
			// find the criterion, and pick the feature with the largest infogain
			double infogain = Double.NEGATIVE_INFINITY;
			int point = 0;
			
			int[] classDistInner, classDistOutter = new int[numclasses];
			double innerig;
			
			// go through the selected features
			for (int findex = 0; findex < numSelFeatures; findex++) {
				int feature = featureIndex[findex];
				// collect all values of feature on the data
				HashMap<Integer, int[]> dists = new HashMap<Integer, int[]>();
				for (Instance instance : data) {
					int v = instance.value(feature);
					int c = instance.label();
					int[] adist = dists.get(v);
					if (adist == null) {
						adist = new int[numclasses];
						dists.put(v, adist);
					}
					adist[c]++;
				}
				// go to all values, and find the best point
				for (Map.Entry<Integer, int[]> e : dists.entrySet()) {
					classDistInner = e.getValue();
					for (int i = 0; i < numclasses; i++) {
						classDistOutter[i] = classDist[i] - classDistInner[i];
					}
					
					// whether bigger than the current measure
					innerig = infogain(classDist, classDistInner, classDistOutter);
					if (innerig > infogain) {
						infogain = innerig;
						m_feature = feature;
						point = e.getKey();
					}
				}
			}
			m_point = point;
			
			// go on building the trees
			// split the data to two parties according to the point criterion
			LinkedList<Instance>[] splitdata = new LinkedList[2];
			splitdata[0] = new LinkedList<Instance>();
			splitdata[1] = new LinkedList<Instance>();
			for (Instance instance : data) {
				splitdata[this.switchInstance(instance)].add(instance);
			}
			
			// build subtrees
			m_branches = new RTree[2];
			for (int i = 0; i < 2; i++) {
				m_branches[i] = new RTree();
				m_branches[i].buildTree(splitdata[i], numclasses, layer - 1,
										numFeatures, numSelFeatures, rnd);
			}
		}
		
		public boolean prune(List<Instance> data, double error) {
			/* prune. If the new error is bigger than error, tell the
			 * caller to prune; else check the sub trees.
			 */
			if (data.size() <= 2) {
				m_feature = -1;
				return false;
			}
			
			// calculate new error
			double newerror = 0;
			int cc = Tools.maxIndex(m_distribution);
			
			for (Instance instance : data) {
				int c = instance.label();
				// check if cc == c
				if (c != cc) {
					newerror++;
				}
			}
			newerror /= data.size();
			
			// compare two error
			if (newerror > error) {
				return true;
			}
			
			// go to sub-trees
			// split the data to two sets according to the current splitting point
			LinkedList<Instance>[] splitdata = new LinkedList[2];
			splitdata[0] = new LinkedList<Instance>();
			splitdata[1] = new LinkedList<Instance>();
			for (Instance instance : data) {
				splitdata[this.switchInstance(instance)].add(instance);
			}
			for (int i = 0; i < 2; i++) {
				boolean toprune = m_branches[i].prune(splitdata[i], newerror);
				if (toprune) {
					m_feature = -1;
					break;
				}
			}
			
			return false;
		}
		
		public double[] classify(Instance instance) {
			if (m_feature == -1) {
				return m_distribution;
			} else {
				return m_branches[switchInstance(instance)].classify(instance);
			}
		}

		private double infogain(int[] all, int[] inner, int[] outter) {
			/* Calculate infogain between data set all and 
			 * two subsets.
			 */
			// calculate the sums of inner and outter
			int sumInner = 0, sumOutter = 0;
			for (int i = 0; i < inner.length; i++) {
				sumInner += inner[i];
				sumOutter += outter[i];
			}
			
			double infogain = -(double) sumInner / (sumInner + sumOutter) * 
							entropy(inner, sumInner) - 
							(double) sumOutter / (sumInner + sumOutter) * 
							entropy(outter, sumOutter);
			return infogain;
		}
		
		private double entropy(int[] dist, int sum) {
			double entropy = 0;
			double ratio;
			double ln2 = 1 / Math.log(2);
			for (int i = 0; i < dist.length; i++) {
				ratio = (double) dist[i] / (double) sum;
				entropy += ratio <= Double.MIN_VALUE ? 0 : -ratio * Math.log(ratio) * ln2;
			}
			return entropy;
		}
		
		protected int switchInstance(Instance instance) {
			return instance.value(m_feature) == m_point ? 1 : 0;
		}
		
		protected boolean isGoingOn(List<Instance> data, int[] featureIndex, int numSelFeatures) {
			if (data.size() < m_minInstanceSize) {
				return false;
			}
			
			Instance first = data.get(0);
			int label = first.label();
			boolean differentclass = false;
			boolean differentfeature = false;
			for (Instance instance : data) {
				if (differentclass == false) {
					if (label != instance.label()) {
						differentclass = true;
					}
				}
				if (differentfeature == false) {
					int feature;
					for (int i = 0; i < numSelFeatures; i++) {
						feature = featureIndex[i];
						if (first.value(feature) != instance.value(feature)) {
							differentfeature = true;
							break;
						}
					}
				}
				if (differentclass && differentfeature) {
					return true;
				}
			}
			return false;
		}
	}
	
}
