/*
 * Labelled record of integer feature values indexed by position, with a link back to its owning
 * Bag.
 */
package com.renlaren.intellix.docanalysis;

import java.io.Serializable;

public interface Instance extends Serializable {

	int label();
	
	void setLabel(int l);

	void setValue(int index, int value);

	int value(int index);

	Bag getBag();

	void setBag(Bag b);

	
}
