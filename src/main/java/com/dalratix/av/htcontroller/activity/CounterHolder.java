/*
 * Holds one mutable int count starting at 0, letting code that shares the object read and change
 * the same counter.
 */
package com.dalratix.av.htcontroller.activity;

final class CounterHolder
{
	int count;

	CounterHolder()
	{
		this.count = 0;
	}
}
