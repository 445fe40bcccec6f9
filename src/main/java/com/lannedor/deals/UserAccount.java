/*
 * Holder for a signed-in user's account and session fields.
 */
package com.lannedor.deals;

public class UserAccount {
	String mailaddress;
	String sessid;
	String sesValue;
	String sesName;
	String uid;
	int credit_balance;
	int register_code;
	String password;
	boolean viaSession;
}
