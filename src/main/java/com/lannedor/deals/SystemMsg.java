/*
 * A numbered system message whose optional date string is parsed as yyyyMMdd; an empty or
 * unparseable date sets nodate and leaves date null.
 */
package com.lannedor.deals;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemMsg {
	public String msg;
	public boolean nodate;
	public Date date;
	public int msg_seq;
	
	public SystemMsg(int seq,String time, String _msg) {
		msg= _msg;
		msg_seq = seq;
		
		if(time.compareToIgnoreCase("")==0){
			nodate = true;
		}
		else
		{
			SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
			nodate = false;
			try {
				date = date_format.parse(time);
			} catch (Exception e) {
				ADAHandler.Log("parse msg date error " + e);
				nodate = true;
			}
		}
	}
}
