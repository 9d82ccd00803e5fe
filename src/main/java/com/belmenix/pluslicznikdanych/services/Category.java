/*
 * A serializable named group of SMS or USSD commands whose list starts empty, so a parser can
 * append to it at once.
 */
package com.belmenix.pluslicznikdanych.services;

import java.io.Serializable;
import java.util.LinkedList;

public class Category implements Serializable{
	
	private static final long serialVersionUID = 201839850585061167L;
	public String type = "";
	public String name = null;
	public LinkedList<BaseCMD> cmdList= null;
	public Category(){
		cmdList = new LinkedList<BaseCMD>();
	}
}
