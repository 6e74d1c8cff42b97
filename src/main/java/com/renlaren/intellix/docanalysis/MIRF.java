/*
 * Multi-instance random forest: buildClassifier grows m_numTrees MIRTree trees over the flattened
 * training instances with one Random seeded by m_seed, so results repeat for the same seed and
 * input order. A bag is classified by vote, taking each tree's per-class maximum over the bag's
 * instances and averaging across trees, or, with the meta option on, by turning the bag into a
 * histogram of per-tree leaf codes and passing it to an RF trained on the training bags'
 * histograms.
 */
package com.renlaren.intellix.docanalysis;

import com.renlaren.intellix.util.HashIndexSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class MIRF extends MIClassifier {

	protected MIRTree[] m_roots;

	private int m_numTrees = 10;

	protected int m_maxLayer;

	protected boolean m_meta = false;

	protected Classifier m_metaClassifier;

	/**
	 * Maps each tree-and-leaf code string to a sparse attribute index; it grows whenever a new
	 * code is met, including during classification.
	 */
	protected HashIndexSet<String> m_codeset = new HashIndexSet<String>();

	public void setNumTrees(int n) {
		m_numTrees = n;
	}

	public void setUseMetaClassifier(boolean m) {
		m_meta = m;
	}

	public void setMaxTreeLayer(int l) {
		m_maxLayer = l;
	}

	public void buildClassifier() {
		Random rnd = new Random(m_seed);

		double prnd = 0.5;
		m_roots = new MIRTree[m_numTrees];
		// All trees draw from the same Random in turn, so each sees a different part of the
		// stream.
		for (int i = 0; i < m_numTrees; i++) {
			m_roots[i] = MIRTree.buildTree(m_trainInstances, m_maxLayer,
					m_numClasses, null, m_featureSize, rnd, prnd);
		}

		if (m_meta) {
			trainMeta();
		}
	}

	public int classifyBag(Bag bag) {
		// An unbuilt forest answers -1.
		if (m_roots == null)
			return -1;

		if (m_meta)
			return classifyByMeta(bag);
		else
			return classifyByVote(bag);
	}

	/**
	 * Needs at least two classes, since the search starts at class 1 and class 0 wins only through
	 * the 0.5 fallback; e.g. three trees with class-1 maxima 0.9, 0.2 and 0.4 average 0.5, which
	 * is not below 0.5, so the bag gets class 1.
	 */
	protected int classifyByVote(Bag bag) {
		double[] maxdist = new double[m_numClasses];
		for (int i = 0; i < m_numTrees; i++) {
			double[] dist = new double[m_numClasses];
			for (Instance instance : bag.getInstances()) {
				double[] d = m_roots[i].classifyInstance(instance);
				for (int j = 0; j < m_numClasses; j++) {
					if (d[j] > dist[j])
						dist[j] = d[j];
				}
			}
			// each tree contributes its per-class maximum over the bag
			for (int j = 0; j < m_numClasses; j++) {
				maxdist[j] += dist[j];
			}
		}

		for (int j = 0; j < m_numClasses; j++) {
			maxdist[j] /= m_numTrees;
		}

		// check max; below 0.5 falls back to class 0
		int maxClass = 1;
		for (int j = 1; j < m_numClasses; j++) {
			if (maxdist[j] > maxdist[maxClass])
				maxClass = j;
		}
		if (maxdist[maxClass] < 0.5)
			maxClass = 0;
		
		return maxClass;
	}

	protected int classifyByMeta(Bag bag) {
		Instance si = mi2si(bag);
		return m_metaClassifier.classifyInstance(si);
	}

	protected List<Instance> mi2sidata(List<Bag> bags) {
		LinkedList<Instance> sidata = new LinkedList<Instance>();
		for (Bag bag : bags) {
			sidata.add(mi2si(bag));
		}
		return sidata;
	}

	/**
	 * Each instance adds one count per tree to the attribute for code i + "T" + its leaf code;
	 * e.g. a bag of 3 instances over 10 trees adds 30 counts in total.
	 */
	protected Instance mi2si(Bag bag) {
		Instance si = new SparseInstance(); // no feature at the beginning
		si.setLabel(bag.label());
		for (Instance instance : bag.getInstances()) {
			for (int i = 0; i < m_numTrees; i++) {
				String code = i + "T" + m_roots[i].getLeafCode(instance);
				int att = m_codeset.getIndex(code);
				int val = si.value(att);
				si.setValue(att, val + 1);
			}
		}

		return si;
	}

	/**
	 * Builds, for each tree index i, the union of keys across every bag's map features[b][i].
	 */
	protected HashSet[] allFeatures(HashMap[][] features) {
		HashSet[] allfeatures = new HashSet[m_numTrees];
		for (int i = 0; i < m_numTrees; i++)
			allfeatures[i] = new HashSet();

		for (HashMap[] bag : features) {
			for (int i = 0; i < m_numTrees; i++) {
				allfeatures[i].addAll(bag[i].keySet());
			}
		}
		return allfeatures;
	}

	/**
	 * Histograms are built from m_trainBags after the trees exist, so the codeset holds the
	 * training codes; the meta forest uses 20 trees, layer setting -1 and (int)(ln size + 1)
	 * selected features, e.g. 100 codes gives (int)(4.61 + 1) = 5.
	 */
	protected void trainMeta() {
		List<Instance> sidata = mi2sidata(m_trainBags);
		RF rf = new RF();
		rf.setMaxLayer(-1);
		rf.setNumClasses(m_numClasses);
		rf.setNumFeatures(m_codeset.size());
		rf.setNumSelFeatures((int) (Math.log(m_codeset.size()) + 1));
		rf.setNumTrees(20);
		rf.buildClassifier(sidata);
		m_metaClassifier = rf;
	}
}
