package com.lannedor.deals.jsonrpc;

import org.json.JSONObject;

/**
 * A client for one URL: call with a method name sends a JSON-RPC 2.0 request, call with none
 * fetches the URL; either way the whole JSON answer is returned.
 */
public abstract class JSONRPCClient {
	public static JSONRPCClient create(String url){
		return new JSONRPCHttpClient(url);
	}
	
	public abstract void setConnectionTimeout(int timeout);
	
	public abstract void setSoTimeout(int timeout);
	
	public abstract JSONObject call(String method, JSONObject params) throws Exception;
}
