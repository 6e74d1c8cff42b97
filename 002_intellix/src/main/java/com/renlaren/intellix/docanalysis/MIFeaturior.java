package com.renlaren.intellix.docanalysis;

import com.renlaren.intellix.util.HashIndexSet;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class MIFeaturior extends Featurizor
{
	protected HashSet<String> m_dict;
	protected HashIndexSet<String> m_index = new HashIndexSet<String>();
	protected int m_featureSize = 5;
	protected LinkedList<Instance> m_dataset;
	protected LinkedList<Bag> m_bagset = new LinkedList<Bag>();
	protected int m_bagIndex = 0;

	public void setFeatureSize(int s)
	{
		m_featureSize = s;
	}

	@Override
	public void input(String doc, int label)
	{
		if (m_dataset == null)
			m_dataset = new LinkedList<Instance>();
		Bag bag = processOneDoc(doc, label);
		m_bagset.add(bag);
		m_dataset.addAll(bag.getInstances());
	}

	// TODO: specify the return type to avoid the cast.
	@Override
	public Object getInstance()
	{
		return m_dataset.getLast();
	}

	// TODO: specify the return type to avoid the cast.
	@Override
	public Object getDataset()
	{
		return m_dataset;
	}

	public List<Bag> getBagSet()
	{
		return m_bagset;
	}
	
	public void setDictionary(HashSet<String> dict)
	{
		m_dict = dict;
	}

	protected Bag processOneDoc(String doc, int label)
	{
		int doclen = doc.length();
		LinkedList<Instance> midata = new LinkedList<Instance>();
		int[] farray = new int[m_featureSize];
		int findex = 0;
		String tail = "";
		for (int i = 0; i < m_featureSize; i++)
			tail += " ";
		doc += tail;
		int index = 0;
		doclen = doclen < m_featureSize ? m_featureSize : doclen;
		while (index < doclen)
		{
			char c = doc.charAt(index);
			index++;
			String str = null;
			if (c > 255)
			{
				str = new String(new char[] { c });
			} else if (isTerminator(c))
			{
				str = new String(new char[] { c });
			} else
			{
				int start = index - 1;
				while (!isTerminator(doc.charAt(index)))
					index++;
				str = doc.substring(start, index);
			}
			farray[findex] = m_index.getIndex(str);
			if (findex < m_featureSize - 1){
				findex++;
			}
			else
			{
				Instance instance = generateFeature(farray);
				instance.setLabel(label);
				midata.add(instance);
				System.arraycopy(farray, 1, farray, 0, farray.length - 1);
			}
		}
		Bag bag = new Bag();
		bag.setBagIndex(m_bagIndex++);
		bag.setInstances(midata);
		bag.setLabel(label);
		return bag;
	}

	private boolean isTerminator(char ch)
	{
		if (ch > 'z')
			return true;
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
			return false;
		return true;
	}

	private Instance generateFeature(int[] farray)
	{
		DenseInstance instance = new DenseInstance(farray.length);
		for (int i = 0; i < farray.length; i++)
		{
			instance.setValue(i, farray[i]);
		}
		return instance;
	}
}
