/*
 * Samples heap usage every ten seconds on a daemon thread that starts when the singleton is first
 * requested, and keeps the latest fractions in heapUsageSet. Once six samples have been collected,
 * the worker logs a warning whenever every sample is above 0.8 of the maximum heap. It counts
 * consecutive warning cycles. It then drops the oldest sample, so the next reading fills the
 * window again.
 */
package com.evriria.common.monitor;

import com.evriria.common.utils.ThreadUtils;

import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JvmHeapMonitor {
	private static final Logger LOGGER = LoggerFactory.getLogger(JvmHeapMonitor.class);

	private static final Double HEAP_USAGE_THRESHOLD= .8;
	private static final long MONITOR_SLEEP_AMOUNT = 10000L;
	private static final byte MIN_DATA_POINTS = 6;

	/**
	 * The oldest sample sits at the head. The worker removes from the head after each full-window
	 * check, so the window covers six readings, about one minute.
	 */
	private final LinkedList<Double> heapUsageSet = new LinkedList<>();

	private JvmHeapMonitor(){
		startMonitorWorkerThread();
	}

	private static JvmHeapMonitor instance = null;
	private static final Object INSTANCE_MONITOR = new Object();
	public static JvmHeapMonitor getInstance(){
		if(instance == null){
			synchronized(INSTANCE_MONITOR){
				if(instance == null){
					instance = new JvmHeapMonitor();
				}
			}
		}
		return instance;
	}

	private void startMonitorWorkerThread(){
		Thread monitorWorkerThread = new Thread(() -> {
			// Timing follows the sample count: the first check comes after six sleeps, about 60
			// seconds, and each later check after one more sample. A single reading at or below
			// the threshold resets this counter to zero.
			int consecutiveCyclesWithProblems = 0;

			while(true){
				ThreadUtils.sleep(MONITOR_SLEEP_AMOUNT);

				gatherMemoryUsage();

				if(heapUsageSet.size() == MIN_DATA_POINTS){

					if(checkSetAgainstThreshold()){
						consecutiveCyclesWithProblems++;
						LOGGER.warn(String.format(
								"the heap usage over the last %d has been over %.2f of the max heap space. "
								+ "we could be headed for java heap OOM issues. consecutive issue count is: %d",
								(MONITOR_SLEEP_AMOUNT * MIN_DATA_POINTS),
								HEAP_USAGE_THRESHOLD,
								consecutiveCyclesWithProblems)
						);

					} else {
						consecutiveCyclesWithProblems = 0;
					}

					heapUsageSet.remove();
				}
			}
		});
		// Runs as a daemon so this endless loop does not keep the JVM alive.
		monitorWorkerThread.setDaemon(true);
		monitorWorkerThread.start();
	}

	public double gatherMemoryUsage(){
		double fm = Runtime.getRuntime().freeMemory();
		double tm = Runtime.getRuntime().totalMemory();
		double mm = Runtime.getRuntime().maxMemory();
		double ub = tm - fm;

		// Divides used bytes by the maximum heap, not by the current heap. With max 1000 MB, total
		// 600 MB and free 100 MB, this gives 500 / 1000 = 0.5.
		double heapPercentUsed = ub / mm;

		LOGGER.info("max heap size: " + mm);
		LOGGER.info("current heap size: " + tm);
		LOGGER.info("current free heap size: " + fm);
		LOGGER.info("current percent of total heap space used: " + heapPercentUsed);

		heapUsageSet.add(heapPercentUsed);

		return heapPercentUsed;
	}


	public boolean checkSetAgainstThreshold(){
		boolean setAboveThreshold = true;
		Iterator<Double> i = heapUsageSet.iterator();
		while(i.hasNext()){
			Double v = i.next();
			// A sample exactly equal to 0.8 counts as not above the threshold, and any one such
			// sample makes the result false. An empty list returns true.
			if(v.compareTo(HEAP_USAGE_THRESHOLD) <= 0){
				setAboveThreshold = false;
				break;
			}
		}
		return setAboveThreshold;
	}
}
