package com.renlaren.intellix.util;

import java.util.Arrays;

public class Tools {
	/**
	 * Return the indeces of the array sorted in ascending order
	 * @param array
	 */
	public static int[] sortIndexAscending(double[] array) {
		Obj[] objs = new Obj[array.length];
		int[] indeces = new int[array.length];
		// create array
		for (int i = 0; i < array.length; ++i) {
			objs[i] = new Obj(array[i], i);
		}
		// Object sort is stable: equal values keep ascending index order.
		Arrays.sort(objs);
		// fill the output indeces
		for (int i = 0; i < indeces.length; ++i) {
			indeces[i] = objs[i].index;
		}
		objs = null;
		
		return indeces;
	}
	
	public static int[] sortIndexDescending(double[] array) {
		int[] indeces = sortIndexAscending(array);
		int[] rindeces = new int[array.length];
		for (int i = 0; i < array.length; ++i) {
			// Plain reversal, so ties come out in descending index order; {3,1,2} gives {0,2,1}.
			rindeces[array.length - i - 1] = indeces[i];
		}
		indeces = null;
		return rindeces;
	}
	
    static class Obj implements Comparable {
    	double v;
    	int index;

    	public int compareTo(Object o) {
    		return v < ((Obj)o).v ? -1 : v > ((Obj)o).v ? 1 : 0;
    	}

    	public Obj(double v, int index) {
    		this.v = v;
    		this.index = index;
    	}
    }

	/**
	 * @return the arg of the max val
	 */
	public static int maxIndex(double[] v) {
		// Empty input still returns 0; strict < keeps the first of equal maxima.
		int max = 0;
		for (int i = 1; i < v.length; ++i) {
			if (v[max] < v[i]) {
				max = i;
			}
		}
		return max;
	}
}
