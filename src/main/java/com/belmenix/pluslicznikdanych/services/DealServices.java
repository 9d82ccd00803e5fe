/*
 * Serializable command set for one offer type; its single featured category is kept apart from the
 * ordinary categories, whose list starts empty.
 */
package com.belmenix.pluslicznikdanych.services;

import java.io.Serializable;
import java.util.LinkedList;

public class DealServices implements Serializable {

	private static final long serialVersionUID = 1351212581348871778L;
	
	public Category featuredServices = null;
	public LinkedList<Category> categories = null;
	public String type = null;
	
	public DealServices(){
		categories = new LinkedList<Category>();
	}
}
