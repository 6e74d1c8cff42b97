/*
 * Instance backed by a fixed-length int array; indices outside 0..featuresize-1 throw
 * ArrayIndexOutOfBoundsException, and the label stays -1 until set.
 */
package com.renlaren.intellix.docanalysis;

public class DenseInstance implements Instance {

	protected Bag m_bag;
	protected int[] m_v; //values
	protected int m_label = -1;

	public DenseInstance(int featuresize) {
		m_v = new int[featuresize];
	}

	public void setValue(int index, int value) {
		m_v[index] = value;
	}

	public int value(int index) {
		return m_v[index];
	}
	
	public int label(){
		return m_label;
	}

	public void setLabel(int l) {
		m_label = l;
	}

	public Bag getBag() {
		return m_bag;
	}

	public void setBag(Bag b) {
		m_bag = b;
	}

}
