/*
 * Plain category record with title, deal count and numeric tid, weight and vid.
 */
package com.lannedor.deals;

public class CategoryItem {
	public CategoryItem(){
	}
	String title;
	int deals_sum;
	int tid;
	int weight;
	int vid;
}
