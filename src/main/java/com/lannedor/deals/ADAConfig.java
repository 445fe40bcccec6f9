/*
 * Holds the app's fixed server addresses, String.format URL templates, UI prompt text and
 * analytics event names as package-level constants. Most templates carry the app version in a
 * ver=android_%s parameter, so callers pass the version as their last argument.
 */
package com.lannedor.deals;

public class ADAConfig {
	
final static String USER_REGISTER_COMPLETE = "/invites/new";
	
	final static String USER_REGISTER_LINK = "https://www.shop-portal.example/user/register?ver=android_%s&ada_app=android";
	
	final static String VOUCHER_PDF_LINK = "https://www.shop-portal.example/download_evoucher/%s/%s?ver=android_%s";
	
	/**
	 * Takes seven arguments in order: a string, an integer for %d (any other type makes
	 * String.format throw), then five strings, the last being the version. PAYPAL_ADD_CART_URL is
	 * the same template.
	 */
	final static String PAYPAL_BUY_URL = "https://www.shop-portal.example/mobile_checkout/cart/add/p%s_q%d_%sm0%s?destination=cart%s%s&ver=android_%s&ada_app=android";
	
	final static String PAYPAL_ADD_CART_URL ="https://www.shop-portal.example/mobile_checkout/cart/add/p%s_q%d_%sm0%s?destination=cart%s%s&ver=android_%s&ada_app=android";
	
	/**
	 * Takes five arguments and has no version parameter; it differs from the buy template by the
	 * e- prefix and the api/mobile_cart/check destination.
	 */
	final static String CART_CHECK_URL = "https://www.shop-portal.example/mobile_checkout/cart/add/e-p%s_q%d_%sm0%s?destination=api/mobile_cart/check%s";
	
	/**
	 * Query fragment to append; %.2f gives two decimals, e.g. 12.5 formats as &cart_total=12.50.
	 */
	final static String PAYPAL_BUY_CART = "&cart_total=%.2f";
	
	final static String PAYPAL_BUY_ACCOUNT = "&uid=%s&session_id=%s";
	
	final static String PAYPAL_FINISH_URL = "checkout/complete";
	
	final static String PAYPAL_CANCEL_URL = "uc_paypal/wps/cancel";
	
	final static String PAYPAL_CART_URL = "https://www.shop-portal.example/cart?ver=android_%s&ada_app=android";
	
	/**
	 * These paths have no host and no leading slash; DRUPAL_URL ends with a slash, so
	 * concatenating the two gives a single-slash URL.
	 */
	final static String USER_INFO_URL = "api/rest/system/connect.json?ver=android_%s";
	
	final static String SERVICES_TOEKN = "services/session/token?ver=android_%s";
	
	final static String API_MYVOUCHES = "user_mobi_order/%s/x?ver=android_%s";
	
	final static String API_CART_CLEAR = "api/mobile/clear_cart?ver=android_%s";
	
	final static String API_SYSVAR = "api/sysvar?ver=android_%s";
	
	final static String DRUPAL_URL = "https://www.shop-portal.example/";
	
	final static String DRUPAL_DOMAIN = "www.shop-portal.example";
	final static String DRUPAL_SERVICES_URL = "https://www.shop-portal.example/services/json-rpc";
		
	final static String API_LOGIN = "ada.user.login";
	
	final static String API_REGISTER = "ada.user.register.secure";
	
	final static String API_LOGOUT = "user.logout";
		
	final static String API_DEALLIST = "api/main-feed/%s/json?ver=android_%s";

	final static String API_DEALDEATAIL = "api/node/%s?ver=android_%s";
	
	final static String CATE_PROMPT = "Choose a category";
	
	final static String SORT_PROMPT = "Sort deals by";
	
	// FLURRY ANALYTICS CONSTANTCS
    final static String FlurryUserLogin = "User_Login";
    final static String FlurryShowDetail = "Show_DealDetail";
    final static String FlurryPayComplete = "Pay_Complete";
	final static String FlurryClickBuy = "Click_Buy";
	final static String FlurryClickViewMore = "Click_ViewMore";
	final static String FlurryShowDeals = "Show_DealsList";
	final static String FlurryNoUser = "Anonymous";
	final static String FlurryAppID = "YOUR_FLURRY_APP_ID";
	final static String FlurrySearchKeyword = "Search_Keyword";
	final static String FlurryOpenKeyword = "Open_Keyword";
	final static String FlurryShareDeal = "Share_Deal";
	final static String FlurryUrbanAirship = "Urban_Airship";
}
