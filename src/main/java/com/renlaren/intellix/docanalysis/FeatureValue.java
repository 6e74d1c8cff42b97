/*
 * Holds two integers and a set of bag indices, hashed by the sum of the two integers.
 */
package com.renlaren.intellix.docanalysis;

import java.io.Serializable;
import java.util.HashSet;

public class FeatureValue implements Serializable {
	public Integer v;
	public Integer i;
	public HashSet<Integer> bags = new HashSet<Integer>();
	
	@Override
	public int hashCode()
	{
		return v.hashCode() + i.hashCode();
	}
}
