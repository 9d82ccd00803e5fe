/*
 * Contract for chart data sets: sorted arguments, one value and display string per argument, and
 * test data filling.
 */
package com.belmenix.charts;

import java.util.LinkedList;

public abstract class BaseDataSet<A, V>
{
	abstract void fillTestData(int size);
	
	abstract String getDisplayValueForArg(A arg);
	
	abstract LinkedList<A> getArgs();

	abstract V getValueforArg(A arg);
}
