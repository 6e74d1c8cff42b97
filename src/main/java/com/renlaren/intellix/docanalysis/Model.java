/*
 * Serializable holder for a Featurizor, an MIClassifier and the class count, kept together as one
 * model.
 */
package com.renlaren.intellix.docanalysis;

import java.io.Serializable;

public class Model implements Serializable
{
	public Featurizor featurizor;
	public MIClassifier classifier;
	
	protected int m_numClasses;
	
	public int getNumClasses() {return m_numClasses;}
	public void setNumClasses(int c) {m_numClasses = c;}
}
