/*
 * A multi-instance bag: a labelled, indexed group of Instance objects, each linked back to the bag
 * when added. The bag label can be pushed onto every member instance or replaced with -1 on all of
 * them.
 */
package com.renlaren.intellix.docanalysis;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Bag implements Serializable {
	
	protected List<Instance> m_data;
	
	protected int m_label;
	protected int m_index;
	
	protected Instance m_bagInstance;
	
	public int bagIndex(){
		return m_index;
	}
	
	public void setBagIndex(int index){
		m_index = index;
	}
	
	public int label(){
		return m_label;
	}
	
	public void setLabel(int l){
		m_label = l;
	}
	
	/**
	 * The list is created lazily on the first add.
	 */
	public void addInstance(Instance ins){
		if (m_data == null)
			m_data = new LinkedList<Instance>();
		m_data.add(ins);
		ins.setBag(this);
	}
	
	/**
	 * Keeps the given list itself, not a copy, and points each instance back to this bag.
	 */
	public void setInstances(List<Instance> data){
		m_data = data;
		for (Instance ins : data)
			ins.setBag(this);
	}
	
	public List<Instance> getInstances(){
		return m_data;
	}
	
	/**
	 * This and deactiveInstances need instances to have been added first, since m_data starts
	 * null.
	 */
	public void activeInstances() {
		for (Instance instance : m_data) {
			instance.setLabel(m_label);
		}
	}
	
	public void deactiveInstances() {
		for (Instance instance : m_data) {
			instance.setLabel(-1);
		}
	}

	public Instance getBagInstance() {
		return m_bagInstance;
	}
	
	public void setBagInstance(Instance baginstance) {
		m_bagInstance = baginstance;
	}
			
}
