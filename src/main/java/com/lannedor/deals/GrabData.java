package com.lannedor.deals;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lannedor.deals.jsonrpc.JSONRPCHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the deals server off the main thread: a GET of url, a JSON-RPC call of method
 * at DRUPAL_SERVICES_URL, or the voucher PDF download. The whole JSON answer goes to
 * jsoncontent, a failure sets errorMsg; then grablistener and donelistener (true on success) are
 * told on the main thread.
 */
public class GrabData extends AsyncTask<Void, Void, Void> {
	public interface GrabListener {
		void finishGrab(GrabData grab);
	}
	
	// The app's one cookie store: the sign-in session rides on every client handed out here.
	static CookieStore cookieStore = new BasicCookieStore();
	
	int json_id;
	String url;
	String method;
	JSONObject params;
	String errorMsg;
	// Stays empty on failure, so a listener that reads it without checking errorMsg finds nothing.
	JSONObject jsoncontent = new JSONObject();
	JSONRPCHttpClient client;
	DealsArray dealsArray;
	String fileName;
	boolean showDialog = false;
	boolean showError = true;
	GrabListener grablistener;
	DoneListener donelistener;
	ProgressDialog dialog;
	
	public GrabData(String url){
		this(-1, url);
	}
	
	public GrabData(int json_id, String url){
		this(json_id, url, true);
	}
	
	public GrabData(int json_id, String url, boolean showError){
		this.json_id = json_id;
		this.url = (url == null || url.startsWith("http")) ? url : ADAConfig.DRUPAL_URL + url;
		this.showError = showError;
	}
	
	public GrabData(int json_id, String method, JSONObject params, boolean showError){
		this(json_id, ADAConfig.DRUPAL_SERVICES_URL, showError);
		this.method = method;
		this.params = params;
	}
	
	public static JSONRPCHttpClient getSessionClient(String url){
		JSONRPCHttpClient client = new JSONRPCHttpClient(url);
		client.httpClient.setCookieStore(cookieStore);
		client.httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				if (ADAHandler.sessionToken != null){
					request.setHeader("X-CSRF-Token", ADAHandler.sessionToken);
				}
			}
		});
		return client;
	}
	
	public void setDealsArray(DealsArray dealsArray, int region){
		this.dealsArray = dealsArray;
		url = ADAConfig.DRUPAL_URL + String.format(ADAConfig.API_DEALLIST, region, ADAHandler.appVersion);
	}
	
	public void setDealDetail(Deal deal){
		url = ADAConfig.DRUPAL_URL + String.format(ADAConfig.API_DEALDEATAIL, deal.nid, ADAHandler.appVersion);
	}
	
	public void clearCart(){
		url = ADAConfig.DRUPAL_URL + String.format(ADAConfig.API_CART_CLEAR, ADAHandler.appVersion);
	}
	
	/**
	 * Fetches the user of the session that userAccount names, sending its cookie to the server.
	 */
	public void connectInfo(){
		url = ADAConfig.DRUPAL_URL + String.format(ADAConfig.USER_INFO_URL, ADAHandler.appVersion);
		BasicClientCookie cookie = new BasicClientCookie(ADAHandler.userAccount.sesName, ADAHandler.userAccount.sesValue);
		cookie.setDomain(ADAConfig.DRUPAL_DOMAIN);
		cookie.setPath("/");
		cookieStore.addCookie(cookie);
	}
	
	/**
	 * The PDF goes to the app's external cache, where the viewer opened by file:// can read it.
	 */
	public void setVouderPDF(String voucher_id, String product_id){
		json_id = ADAHandler.JSON_VOUCHEPDF;
		url = String.format(ADAConfig.VOUCHER_PDF_LINK, voucher_id, product_id, ADAHandler.appVersion);
		fileName = new File(ADAapp.getcontext().getExternalCacheDir(), "voucher_" + voucher_id + ".pdf").getPath();
	}
	
	@Override
	protected void onPreExecute(){
		if (showDialog){
			dialog = ADAHandler.getWaitdialog(ADAHandler.currentActivity, null);
			dialog.show();
		}
	}
	
	@Override
	protected Void doInBackground(Void... unused){
		try {
			client = getSessionClient(url);
			client.setConnectionTimeout(20*1000);
			client.setSoTimeout(20*1000);
			if (json_id == ADAHandler.JSON_VOUCHEPDF){
				HttpResponse response = client.httpClient.execute(new HttpGet(url));
				if (response.getStatusLine().getStatusCode() >= 300){
					throw new HttpException("The server answered " + response.getStatusLine().getStatusCode());
				}
				FileOutputStream out = new FileOutputStream(fileName);
				response.getEntity().writeTo(out);
				out.close();
			}else {
				jsoncontent = client.call(method, params);
			}
		} catch (IOException e) {
			errorMsg = ADAHandler.systemVar.network_error_msg;
		} catch (JSONException e) {
			errorMsg = "The server sent an answer that could not be read.";
		} catch (Exception e) {
			errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		ADAHandler.Log("grab " + json_id + " url=" + url + (errorMsg != null ? " error=" + errorMsg : ""), true);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void unused){
		try {
			if (dialog != null){
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
		if (errorMsg != null && showError){
			ADAHandler.getInstance().showSimpleMsg(null, errorMsg);
		}
		if (grablistener != null){
			grablistener.finishGrab(this);
		}
		if (donelistener != null){
			donelistener.didFinish(this, errorMsg == null);
		}
	}
}
