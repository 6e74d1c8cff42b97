/*
 * Declares an empty public class in the docanalysis package with no members.
 */
package com.renlaren.intellix.docanalysis;

public class AdaBoostMC {

}
