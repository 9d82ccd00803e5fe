package com.belmenix.pluslicznikdanych.services;

import java.io.Serializable;

/**
 * Plain serializable holder for one SMS or USSD command; a null number field means that action is
 * not offered.
 */
public class BaseCMD implements Serializable{
	
	private static final long serialVersionUID = 4127939811326475819L;
	
	public String number = null; 				// SMS or USSD, used to activate service
	public String number_disable = null; 		// SMS or USSD, used to disable service
	public String number_status = null; 		// SMS or USSD, used to checking its status  phone number
	public String displayName = null;			// 	name of SMS to displayed as the title
	public String description = null;			//	description of SMS to be presented to the user
	public String user_msg = null;			//	system message for the user, which will be posted after sending the SMS
	public String user_msg_disable = null;			//	system message for the user, which will be posted after sending the SMS "disabling"
	public String icon_url = null;			//	Icon URL image
	public String shortFeaturedTitle = null;
	
	/**
	 * The enable button is shown only when an activation number was parsed.
	 */
	public boolean buttonStatus_enable() {
		return number!=null;
	}
	public boolean buttonStatus_disable(){
		return number_disable!=null;	
	}
	public boolean buttonStatus_status(){
		return number_status!=null;	
	}
}
