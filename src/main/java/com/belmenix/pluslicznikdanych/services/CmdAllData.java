/*
 * Root of the parsed command catalogue: one DealServices for each of the three offer kinds plus
 * the terms text, which holds a placeholder message until a successful parse replaces it.
 */
package com.belmenix.pluslicznikdanych.services;

import java.io.Serializable;

public class CmdAllData implements Serializable {

	private static final long serialVersionUID = -2367774146585531319L;
	
	public DealServices plus_contract = null;
	public DealServices plus_prepaid = null;
	public DealServices plus_business = null;
	public String regulamin = "W celu wyświetlenia regulaminu uruchom aplikację z aktywnym połączeniem internetowym.";
	
	/**
	 * Every deal starts non-null and empty, so a document that lacks a service of some type still
	 * leaves a usable, empty deal in that slot.
	 */
	public CmdAllData(){
		plus_business = new DealServices();
		plus_prepaid = new DealServices();
		plus_contract = new DealServices();	
	}
}
