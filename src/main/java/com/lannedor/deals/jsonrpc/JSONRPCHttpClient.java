/*
 * Sends one request per call to a fixed URL over a DefaultHttpClient that callers can reach to set
 * cookies, interceptors and timeouts. A null method means a plain GET; otherwise a JSON-RPC 2.0
 * POST is built. The body is read into responseString before the status is checked, so it can be
 * inspected after an HTTP error.
 */
package com.lannedor.deals.jsonrpc;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * JSONRPCClient over httpclient. The body is kept in responseString; with parseToJson off, call
 * returns null and the caller reads responseString.
 */
public class JSONRPCHttpClient extends JSONRPCClient {
	public DefaultHttpClient httpClient = new DefaultHttpClient();
	public boolean parseToJson = true;
	public String responseString;
	String url;
	/**
	 * Shared by every instance; each POST pre-increments it, so the first request in the process
	 * gets id 1.
	 */
	static int lastId;
	
	public JSONRPCHttpClient(String url){
		this.url = url;
	}
	
	@Override
	public void setConnectionTimeout(int timeout){
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
	}
	
	@Override
	public void setSoTimeout(int timeout){
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}
	
	@Override
	public JSONObject call(String method, JSONObject params) throws Exception {
		HttpRequestBase request;
		if (method == null){
			request = new HttpGet(url);
		}else {
			JSONObject body = new JSONObject();
			body.put("jsonrpc", "2.0");
			body.put("method", method);
			body.put("params", params);
			body.put("id", ++lastId);
			StringEntity entity = new StringEntity(body.toString(), "UTF-8");
			entity.setContentType("application/json");
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			request = post;
		}
		HttpResponse response = httpClient.execute(request);
		responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() >= 300){
			throw new HttpException("The server answered " + status.getStatusCode() + " " + status.getReasonPhrase());
		}
		if (!parseToJson){
			return null;
		}
		JSONObject json = new JSONObject(responseString);
		// isNull is true for a missing key or a JSON null, so only a present, non-null error fails
		// the call. An error object yields its message; any other value yields its string form.
		if (!json.isNull("error")){
			JSONObject error = json.optJSONObject("error");
			throw new Exception(error != null ? error.optString("message") : json.getString("error"));
		}
		return json;
	}
}
