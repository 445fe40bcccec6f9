/*
 * Stands in for the shop's web server, the HTTPS backend behind www.shop-portal.example,
 * www.dealsportal.example, www.shopnest.example, www.shop.example and www.store.example: its JSON
 * API, JSON-RPC services, cart and account pages, voucher PDFs and images. Deals, users, coupons
 * and settings come from the data file -Dserver.data; users, sessions and carts live in memory.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealsServer {
	static final String COOKIE = "SESSdeals";
	static final String[] HTML_FIELDS = {"deal_highlights", "deal_description", "deal_conditions", "merchant_details"};
	static final Pattern SPEC = Pattern.compile("(e-)?p(\\d+)_q(\\d+)_((?:a\\d+o\\d+_)*)m0(?:-b(\\d+)-d1|-d2-c(.*))?");
	static HttpsServer server;
	static JSONObject data;
	static Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	static Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	static int nextId;

	public static synchronized void start() {
		if (server != null)
			return;
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("server.data"))), StandardCharsets.UTF_8));
			users.clear();
			sessions.clear();
			nextId = 1000;
			JSONArray list = data.getJSONArray("users");
			for (int i = 0; i < list.length(); i++)
				users.put(list.getJSONObject(i).getString("mail").toLowerCase(), list.getJSONObject(i));
			char[] pass = System.getProperty("server.keypass").toCharArray();
			KeyStore keys = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
				keys.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/", DealsServer::handle);
			s.start();
			server = s;
		} catch (BindException e) {
			// the port is served already, by another class loader's copy of this class
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public static void main(String[] args) {
		start();
		System.out.println("serving https://127.0.0.1:443/");
	}

	static void handle(HttpExchange ex) {
		try {
			route(ex);
		} catch (Exception e) {
			try {
				send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().substring(1);
		String[] p = path.split("/");
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		String sid = session(ex);
		JSONObject user = sid == null ? null : users.get(sessions.get(sid).optString("mail"));
		if (path.equals("api/sysvar")) {
			json(ex, new JSONObject().put("result", sysvar()));
		} else if (path.equals("services/session/token")) {
			send(ex, 200, "text/plain", newId().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("services/json-rpc")) {
			json(ex, rpc(ex, sid, new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
		} else if (path.equals("api/rest/system/connect.json")) {
			json(ex, new JSONObject().put("sessid", sid == null ? "" : sid).put("user", user == null ? new JSONObject().put("uid", "0") : userJson(user)));
		} else if (p.length == 4 && path.startsWith("api/main-feed/") && p[3].equals("json")) {
			JSONArray result = new JSONArray();
			for (JSONObject d : deals(Integer.parseInt(p[2]), -1, false))
				result.put(new JSONObject().put("node", dealJson(d, false)));
			json(ex, new JSONObject().put("result", result));
		} else if (p.length == 3 && path.startsWith("api/node/") && deal(p[2]) != null) {
			json(ex, new JSONObject().put("result", new JSONArray().put(new JSONObject().put("node", dealJson(deal(p[2]), true)))));
		} else if (p.length == 3 && p[0].equals("user_mobi_order")) {
			JSONArray result = new JSONArray();
			for (JSONObject u : users.values())
				if (u.getString("uid").equals(p[1]))
					for (int i = 0; i < u.getJSONArray("vouchers").length(); i++)
						result.put(new JSONObject().put("node", u.getJSONArray("vouchers").get(i)));
			json(ex, new JSONObject().put("result", result));
		} else if (path.equals("api/mobile/clear_cart")) {
			if (sid != null)
				sessions.get(sid).put("cart", new JSONArray());
			json(ex, new JSONObject().put("result", true));
		} else if (path.startsWith("mobile_checkout/cart/add/")) {
			addToCart(ex, sid, user, path.substring(25), query.get("destination"));
		} else if (path.equals("cart")) {
			html(ex, "Cart", cartHtml(sid));
		} else if (path.equals("user/register")) {
			register(ex, ex.getRequestMethod().equals("POST") ? form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null);
		} else if (path.equals("checkout/complete")) {
			checkout(sid, user);
			html(ex, "Order complete", "<p>Thank you for your order. Your vouchers are in your account.</p>");
		} else if (path.equals("uc_paypal/wps/cancel")) {
			html(ex, "Payment cancelled", "<p>Your payment was cancelled. Your cart is kept.</p><p><a href=\"/cart\">Back to cart</a></p>");
		} else if (p.length == 3 && p[0].equals("download_evoucher") && voucher(p[1], p[2]) != null) {
			JSONObject v = voucher(p[1], p[2]);
			send(ex, 200, "application/pdf", pdf("E-Voucher " + v.getString("order_id") + "-" + v.getString("order_product_id"),
					v.getString("title"), "Quantity: " + v.getString("qty"), "Ordered: " + v.getString("order_date"), "Valid until: " + v.getString("expiry")));
		} else if (p.length == 2 && p[0].equals("node") && deal(p[1]) != null) {
			JSONObject d = deal(p[1]);
			html(ex, esc(d.getString("title")), "<p>" + esc(d.getString("deal_title")) + "</p><p>" + esc(d.getString("currency") + d.getString("sell_price")) + "</p>");
		} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
			BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64 * 48; i++)
				img.setRGB(i % 64, i / 64, path.hashCode() & 0x7f7f7f | 0x404040);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			send(ex, 200, "image/png", out.toByteArray());
		} else {
			send(ex, 404, "text/html", page("Page not found", "").getBytes(StandardCharsets.UTF_8));
		}
	}

	static JSONObject rpc(HttpExchange ex, String sid, JSONObject req) throws Exception {
		Object params = req.opt("params");
		JSONObject pa = params instanceof JSONArray ? ((JSONArray) params).optJSONObject(0) : (JSONObject) params;
		pa = pa == null ? new JSONObject() : pa;
		String method = req.optString("method");
		JSONObject answer = new JSONObject().put("jsonrpc", "2.0").put("id", req.opt("id"));
		if (method.equals("ada.user.register.secure")) {
			String[] mp = pa.optString("param").split("\\|", -1);
			return answer.put("result", signIn(ex, unbase64(mp[0]), mp.length > 1 ? unbase64(mp[1]) : ""));
		} else if (method.equals("ada.request_password")) {
			String mail = pa.optString("email");
			return answer.put("result", new JSONObject().put("msg", users.containsKey(mail.toLowerCase())
					? "Further instructions have been sent to " + mail + "."
					: "Sorry, " + mail + " is not recognized as a user name or an e-mail address."));
		} else if (method.equals("user.logout")) {
			return answer.put("result", sid != null && sessions.remove(sid) != null);
		}
		return answer.put("error", new JSONObject().put("code", -32601).put("message", "Method not found: " + method));
	}

	// Signs a known mail in (code 0) or registers a new one (code 1); a wrong password gives a negative code.
	static JSONObject signIn(HttpExchange ex, String mail, String pass) throws Exception {
		JSONObject u = users.get(mail.toLowerCase());
		if (mail.isEmpty() || pass.isEmpty())
			return new JSONObject().put("code", -2).put("msg", "Please enter your email and password.");
		if (u != null && !u.getString("pass").equals(pass))
			return new JSONObject().put("code", -1).put("msg", "Sorry, unrecognized email or password.");
		int code = 0;
		if (u == null) {
			u = new JSONObject().put("uid", "" + nextId++).put("mail", mail).put("pass", pass).put("ada_credit_balance", 0).put("vouchers", new JSONArray());
			users.put(mail.toLowerCase(), u);
			code = 1;
		}
		String sid = newSession(ex);
		sessions.get(sid).put("mail", mail.toLowerCase());
		return new JSONObject().put("code", code).put("sessid", sid).put("session_name", COOKIE).put("user", userJson(u));
	}

	static void register(HttpExchange ex, Map<String, String> post) throws Exception {
		String msg = "";
		if (post != null) {
			JSONObject r = signIn(ex, post.getOrDefault("mail", "").trim(), post.getOrDefault("pass", ""));
			if (r.getInt("code") >= 0) {
				ex.getResponseHeaders().add("Location", "/invites/new");
				send(ex, 302, "text/html", new byte[0]);
				return;
			}
			msg = "<p class=\"error\">" + esc(r.getString("msg")) + "</p>";
		}
		html(ex, "Create an account", msg + "<form method=\"post\" action=\"/user/register\">"
				+ "<p>Email <input type=\"email\" name=\"mail\"></p><p>Password <input type=\"password\" name=\"pass\"></p>"
				+ "<p><input type=\"submit\" value=\"Create new account\"></p></form>");
	}

	static void addToCart(HttpExchange ex, String sid, JSONObject user, String spec, String destination) throws Exception {
		Matcher m = SPEC.matcher(spec);
		JSONObject d = m.matches() ? deal(m.group(2)) : null;
		if (d == null) {
			send(ex, 404, "text/html", page("Page not found", "").getBytes(StandardCharsets.UTF_8));
			return;
		}
		int qty = Integer.parseInt(m.group(3));
		StringBuilder note = new StringBuilder();
		double total = total(d, qty, m.group(4), m.group(5), m.group(6), user, note);
		if ("api/mobile_cart/check".equals(destination)) {
			json(ex, new JSONObject().put("total", Math.max(total, 0)));
			return;
		}
		boolean discounted = total >= 0;
		if (!discounted) {
			note.setLength(0);
			total = total(d, qty, m.group(4), null, null, user, note);
			note.append(note.length() > 0 ? "; " : "").append("discount not accepted");
		}
		if (sid == null)
			sid = newSession(ex);
		sessions.get(sid).getJSONArray("cart").put(new JSONObject().put("nid", d.getString("deal_id")).put("title", d.getString("title")).put("qty", qty)
				.put("note", note.toString()).put("currency", d.getString("currency")).put("total", total)
				.put("credits", discounted && m.group(5) != null ? Integer.parseInt(m.group(5)) : 0));
		html(ex, "Cart", "<p>Added " + esc(d.getString("title")) + " to your cart.</p>" + cartHtml(sid));
	}

	// Unit price with the chosen options, times qty, less credits or a coupon; -1 if those are not accepted.
	static double total(JSONObject d, int qty, String opts, String credits, String coupon, JSONObject user, StringBuilder note) throws Exception {
		String sell = d.getString("sell_price");
		double unit = sell.equalsIgnoreCase("FREE") ? 0 : Double.parseDouble(sell);
		JSONObject attrs = d.has("attribute") ? d.getJSONObject("attribute").getJSONObject("attributes") : new JSONObject();
		Matcher m = Pattern.compile("a(\\d+)o(\\d+)_").matcher(opts);
		while (m.find()) {
			JSONArray options = attrs.has(m.group(1)) ? attrs.getJSONObject(m.group(1)).getJSONArray("options") : new JSONArray();
			for (int i = 0; i < options.length(); i++)
				if (options.getJSONObject(i).getString("oid").equals(m.group(2))) {
					unit += options.getJSONObject(i).getDouble("price");
					note.append(note.length() > 0 ? ", " : "").append(attrs.getJSONObject(m.group(1)).getString("label")).append(": ").append(options.getJSONObject(i).getString("name"));
				}
		}
		double total = unit * qty;
		if (credits != null) {
			int c = Integer.parseInt(credits);
			if (c > d.optInt("credits") * qty || (user != null && c > user.getInt("ada_credit_balance")))
				return -1;
			total -= c;
		} else if (coupon != null) {
			JSONObject cp = data.getJSONObject("coupons").optJSONObject(coupon.toUpperCase());
			if (cp == null)
				return -1;
			total -= cp.optDouble("amount", 0) + total * cp.optDouble("percent", 0) / 100;
		}
		return Math.max(total, 0);
	}

	static String cartHtml(String sid) throws Exception {
		JSONArray cart = sid == null ? new JSONArray() : sessions.get(sid).getJSONArray("cart");
		if (cart.length() == 0)
			return "<p>Your cart is empty.</p>";
		StringBuilder s = new StringBuilder("<table>");
		double sum = 0;
		for (int i = 0; i < cart.length(); i++) {
			JSONObject line = cart.getJSONObject(i);
			sum += line.getDouble("total");
			s.append(String.format("<tr><td>%s x %d<br><small>%s</small></td><td>%s%.2f</td></tr>", esc(line.getString("title")), line.getInt("qty"),
					esc(line.getString("note")), esc(line.getString("currency")), line.getDouble("total")));
		}
		return s.append(String.format("<tr><th>Total</th><th>%.2f</th></tr></table>", sum))
				.append("<p><a href=\"/checkout/complete\">Pay with PayPal</a> | <a href=\"/uc_paypal/wps/cancel\">Cancel</a></p>").toString();
	}

	// The paid cart becomes the signed-in user's vouchers, and the credits used leave the balance.
	static void checkout(String sid, JSONObject user) throws Exception {
		if (sid == null)
			return;
		JSONArray cart = sessions.get(sid).getJSONArray("cart");
		for (int i = 0; user != null && i < cart.length(); i++) {
			JSONObject line = cart.getJSONObject(i);
			JSONObject d = deal(line.getString("nid"));
			user.getJSONArray("vouchers").put(new JSONObject().put("unique_id", "" + nextId++).put("order_id", "" + nextId++)
					.put("order_product_id", line.getString("nid")).put("deal_image", d.getString("deal_image")).put("qty", "" + line.getInt("qty"))
					.put("title", d.getString("title")).put("expiry", d.getString("deal_end_time").substring(5).replace("(All day)", "23:59"))
					.put("order_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			user.put("ada_credit_balance", user.getInt("ada_credit_balance") - line.getInt("credits"));
		}
		sessions.get(sid).put("cart", new JSONArray());
	}

	static JSONObject sysvar() throws Exception {
		JSONObject r = new JSONObject();
		for (String k : new String[] {"html", "images", "strings", "vars", "push_notifications", "ad"})
			r.put(k, data.get(k));
		JSONArray tabs = new JSONArray();
		for (boolean own : new boolean[] {true, false}) {
			JSONArray regions = new JSONArray();
			for (int i = 0; i < data.getJSONArray("regions").length(); i++) {
				JSONObject region = data.getJSONArray("regions").getJSONObject(i);
				JSONArray cates = new JSONArray();
				for (int j = 0; j < data.getJSONArray("categories").length(); j++) {
					JSONObject cat = data.getJSONArray("categories").getJSONObject(j);
					cates.put(new JSONObject(cat.toString()).put("count", deals(region.getInt("tid"), cat.getInt("tid"), own).length));
				}
				regions.put(new JSONObject(region.toString()).put("count", deals(region.getInt("tid"), -1, own).length).put("categories", cates));
			}
			tabs.put(new JSONObject().put("name", own ? "ADA Deals" : "All Deals").put("regions", regions));
		}
		return r.put("tabs", tabs);
	}

	// The deals of a region, of one category (or any if negative), own deals only if asked.
	static JSONObject[] deals(int region, int category, boolean own) throws Exception {
		JSONArray all = data.getJSONArray("deals");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject d = all.getJSONObject(i);
			if (d.getInt("region") == region && (category < 0 || d.getInt("category") == category) && (!own || d.getString("deal_type").equals("Product DEAL")))
				list.add(d);
		}
		return list.toArray(new JSONObject[0]);
	}

	static JSONObject deal(String nid) throws Exception {
		for (int i = 0; i < data.getJSONArray("deals").length(); i++)
			if (data.getJSONArray("deals").getJSONObject(i).getString("deal_id").equals(nid))
				return data.getJSONArray("deals").getJSONObject(i);
		return null;
	}

	// A deal as the app reads it: category as "tid<n>" and its name, HTML sections (full data only) and attributes in Base64.
	static JSONObject dealJson(JSONObject d, boolean full) throws Exception {
		JSONObject r = new JSONObject(d.toString());
		r.remove("region");
		r.remove("category");
		r.put("deal_cat_tid", "tid" + d.getInt("category"));
		for (int i = 0; i < data.getJSONArray("categories").length(); i++)
			if (data.getJSONArray("categories").getJSONObject(i).getInt("tid") == d.getInt("category"))
				r.put("deal_cat", data.getJSONArray("categories").getJSONObject(i).getString("name"));
		for (String k : HTML_FIELDS)
			if (full)
				r.put(k, base64(d.optString(k)));
			else
				r.remove(k);
		if (d.has("attribute"))
			r.put("attribute", base64(d.getJSONObject("attribute").toString()));
		return r;
	}

	static JSONObject voucher(String order, String product) throws Exception {
		for (JSONObject u : users.values())
			for (int i = 0; i < u.getJSONArray("vouchers").length(); i++) {
				JSONObject v = u.getJSONArray("vouchers").getJSONObject(i);
				if (v.getString("order_id").equals(order) && v.getString("order_product_id").equals(product))
					return v;
			}
		return null;
	}

	static JSONObject userJson(JSONObject u) throws Exception {
		return new JSONObject().put("uid", u.getString("uid")).put("mail", u.getString("mail")).put("ada_credit_balance", u.getInt("ada_credit_balance"));
	}

	// The session of the request's SESS cookie, if it is a live one.
	static String session(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>()))
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].startsWith("SESS") && sessions.containsKey(kv[1]))
					return kv[1];
			}
		return null;
	}

	static String newSession(HttpExchange ex) throws Exception {
		String sid = newId();
		sessions.put(sid, new JSONObject().put("cart", new JSONArray()));
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
		return sid;
	}

	static String newId() {
		byte[] b = new byte[16];
		new SecureRandom().nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	static String base64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static String unbase64(String s) {
		return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	static Map<String, String> form(String s) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			String[] a = kv.split("=", 2);
			map.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
		}
		return map;
	}

	// A one-page PDF showing the lines, with its cross-reference offsets counted as written.
	static byte[] pdf(String... lines) {
		StringBuilder text = new StringBuilder("BT /F1 16 Tf 72 740 Td 24 TL");
		for (String l : lines)
			text.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
		text.append(" ET");
		String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
	}

	static void html(HttpExchange ex, String title, String body) throws Exception {
		send(ex, 200, "text/html; charset=utf-8", page(title, body).getBytes(StandardCharsets.UTF_8));
	}

	static void json(HttpExchange ex, JSONObject o) throws Exception {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}
}
