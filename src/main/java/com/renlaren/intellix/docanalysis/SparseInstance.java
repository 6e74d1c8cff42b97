/*
 * Instance storing only the feature values set, reading 0 for any other index; its label starts at
 * -1, which MIRTree skips as unlabelled.
 */
package com.renlaren.intellix.docanalysis;

import java.util.HashMap;

public class SparseInstance implements Instance
{
	protected Bag m_bag;
	protected int m_label = -1;
	protected HashMap<Integer, Integer> m_values = new HashMap<Integer, Integer>();
	
	@Override
	public void setValue(int index, int value) 
	{
		m_values.put(index, value);
	}

	@Override
	public int value(int index) 
	{
		// A stored 0 and an absent index read the same.
		Integer v = m_values.get(index);
		if (v==null) {
			return 0;
		}
		else {
			return v;
		}
	}

	@Override
	public int label() {
		return m_label;
	}

	@Override
	public void setLabel(int l) {
		m_label = l;
	}

	@Override
	public Bag getBag() {
		return m_bag;
	}

	@Override
	public void setBag(Bag b) {
		m_bag = b;
	}

}
