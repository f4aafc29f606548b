/*
 * A plain data holder with public fields and no behaviour.
 */
package com.wellaren.entity;

/** One labelled row of the statistics card. */
public class StatisticsItem {
	public String label;
	public String value;
}
