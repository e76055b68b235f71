/*
 * Keeps the most recent framesToKeep values in a deque and reports either their plain mean or a
 * mean weighted toward recent values. Each result can also be returned as a string formatted to a
 * fixed number of decimals.
 */
package com.evriria.common.utils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

public class InfiniteAverager {
	ConcurrentLinkedDeque<Double> internalNums;
	int framesToKeep;
	float decayRate;
	/**
	 * Holds the format pattern built in init; for example, precision 2 gives "%.2f".
	 */
	String decimalPrecision;
	
	private void init(int framesToKeep, int decimalPrecision, float decayRate){
		this.framesToKeep = framesToKeep;
		this.decayRate = decayRate;
		this.decimalPrecision = "%."+decimalPrecision+"f";
		internalNums = new ConcurrentLinkedDeque<>();
	}
	public InfiniteAverager(int framesToKeep, int decimalPrecision, float decayRate){
		init(framesToKeep, decimalPrecision, decayRate);
	}
	public InfiniteAverager(int framesToKeep, int decimalPrecision){
		init(framesToKeep, decimalPrecision, 0f);
	}
	public InfiniteAverager(int framesToKeep, float decayRate){
		init(framesToKeep, 2, decayRate);
	}
	
	public void add(int val){
		add( (double)val );
	}
	
	public void add(long val){
		add( (double)val );
	}
	
	public void add(float val){
		add( (double)val );
	}
	
	public void add(double val){
		internalNums.addLast( val );
		// Evicts from the head, oldest first. After adding 1, 2 and 3 with framesToKeep 2, the
		// deque holds 2 and 3.
		while(internalNums.size() > framesToKeep){
			try {
				internalNums.pollFirst();
			} catch (Exception e) {
				
			}
		}
	}
	
	public double getWeightedAverage(){
		double sum = 0; 
		double divisor = 0;
		float i = 0;
		Iterator<Double> iter = internalNums.descendingIterator();
		while(iter.hasNext()){
			Double d = iter.next();
			// The newest value gets weight 1, the next (1 - decayRate), then its square, and so
			// on. With decayRate 0.5 and values 2 then 4, the result is (4·1 + 2·0.5) / 1.5 ≈
			// 3.33. A decayRate of 0 gives the plain mean.
			double weight =  Math.pow(1f - decayRate, i);
			sum += (d*weight);
			divisor += weight;
			i++;
		}
		return (sum/divisor);
	}
	
	public String getWeightedAverageString(){
		return String.format(decimalPrecision, getWeightedAverage());
	}

	public double getAverage(){
		double sum = 0; 
		double divisor = internalNums.size();
		for(Double d : internalNums){
			sum+=d;
		}
		// With no values this is 0 / 0, which gives NaN.
		return (sum/divisor);

		
	}
	
	public String getAverageString(){
		return String.format(decimalPrecision, getAverage());
	}
}
