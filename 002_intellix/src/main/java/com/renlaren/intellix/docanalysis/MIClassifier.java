package com.renlaren.intellix.docanalysis;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public abstract class MIClassifier implements Serializable
{
	protected LinkedList<Instance> m_traindata = new LinkedList<Instance>();
	protected int m_numClasses = -1;
	protected int m_seed = 100;
	protected int m_featureSize = 0;
	
	public void setFeatureSize(int s){
		m_featureSize = s;
	}
	
	public void setSeed(int s){
		m_seed = s;
	}
	
	public void setNumClasses(int c){
		m_numClasses = c;
	}
	
	public void inputTrainingBag(Bag bag){
		m_traindata.addAll(bag.getInstances());
	}

	public void inputTrainingData(List<Instance> traindata){
		m_traindata.addAll(traindata);
	}

	public void cleanTrainingData(){
		m_traindata.clear();
	}

	public abstract void buildClassifier();
	public abstract int classifyBag(List<Instance> bag);
	
	public List<SparseInstance> getKeyInstances(){
		return null;
	}
}
