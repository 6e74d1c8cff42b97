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
	protected HashIndexSet<String> m_codeset = new HashIndexSet<String>();

	public void setNumTrees(int n){
		m_numTrees = n;
	}

	public void setUseMetaClassifier(boolean m)
	{
		m_meta = m;
	}

	public void setMaxTreeLayer(int l)
	{
		m_maxLayer = l;
	}

	@Override
	public void buildClassifier() {
		Random rnd = new Random(m_seed);
		double prnd = 0.5;
		m_roots = new MIRTree[m_numTrees];
		for (int i = 0; i < m_numTrees; i++)
		{
			m_roots[i] = MIRTree.buildTree(m_traindata, m_maxLayer, m_numClasses, null, m_featureSize, rnd, prnd);
		}
		if (m_meta)
			trainMeta();
	}

	@Override
	public int classifyBag(List<Instance> bag) {
		if(m_roots == null)
			return -1;
		return m_meta ? classifyByMeta(bag):classifyByVote(bag);
	}

	protected int classifyByVote(List<Instance> bag)
	{
		double[] maxdist = new double[m_numClasses];
		for (int i = 0; i < m_numTrees; i++){
			double[] dist = new double[m_numClasses];
			for (Instance instance : bag){
				double[] d = m_roots[i].classifyInstance(instance);
				for (int j = 0; j < m_numClasses; j++){
					if (d[j] > dist[j]){
						dist[j] = d[j];
					}
				}
			}
			for (int j = 0; j < m_numClasses; j++){
				maxdist[j] += dist[j];
			}
		}
		for (int j = 0; j < m_numClasses; j++){
			maxdist[j] /= m_numTrees;
		}
		
		int maxClass = 1;
		for(int j = 1; j < m_numClasses; j++){
			if(maxdist[j] > maxdist[maxClass])
				maxClass = j;
		}
		
		if(maxdist[maxClass] < 0.5)
			maxClass = 0;

		return maxClass;
	}

	protected int classifyByMeta(List<Instance> bag)
	{
		Instance si = mi2si(bag);
		return (int)m_metaClassifier.classifyInstance(si);
	}

	protected List<Instance> mi2sidata(List<Instance> data)
	{
		LinkedList<Instance> sidata = new LinkedList<Instance>();
		HashMap<Integer, List<Instance>> bags = new HashMap<Integer, List<Instance>>();
		for (Instance ins : data)
		{
			int index = ins.getBag().bagIndex();
			List<Instance> bag = bags.get(index);
			if (bag == null)
			{
				bag = new LinkedList<Instance>();
				bags.put(index, bag);
			}
			bag.add(ins);
		}
		for (List<Instance> bag : bags.values()){
			sidata.add(mi2si(bag));
		}
		return sidata;
	}

	protected Instance mi2si(List<Instance> bag){
		Instance si = new SparseInstance();
		si.setLabel(bag.get(0).label());
		for (Instance instance : bag) {
			for(int i = 0; i < m_numTrees; i++)
			{
				String code = i+"T"+m_roots[i].getLeafCode(instance);
				int att = m_codeset.getIndex(code);
				int val = (int)si.value(att);
				si.setValue(att, val+1);
			}
		}
		return si;
	}

	protected HashSet[] allFeatures(HashMap[][] features){
		HashSet[] allfeatures = new HashSet[m_numTrees];
		for (int i = 0; i < m_numTrees; i++)
			allfeatures[i] = new HashSet();
		for (HashMap[] bag : features){
			for (int i = 0; i < m_numTrees; i++){
				allfeatures[i].addAll(bag[i].keySet());
			}
		}
		return allfeatures;
	}

	protected void trainMeta()
	{
		List<Instance> sidata = mi2sidata(m_traindata);
	}
}
