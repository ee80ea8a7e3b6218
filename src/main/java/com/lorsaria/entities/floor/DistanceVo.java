/*
 * Holds a named numeric range for filtering; all three fields are public and mutable.
 */
package com.lorsaria.entities.floor;

/**
 * 筛选区间（如均价、入住月份），min/max为null表示不限
 */
public class DistanceVo {
	public String name;

	public Double min;

	public Double max;

	public DistanceVo(String name, Double min, Double max) {
		this.name = name;
		this.min = min;
		this.max = max;
	}
}
