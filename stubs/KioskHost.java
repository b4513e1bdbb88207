/*
 * Stand-in for the ticket host kiosk-host.example, a vendor server that cannot be had here.
 * A small HTTPS server on 127.0.0.1:443 that answers the requests of Interaction.java from its data
 * file (stubs/kiosk-host.txt) and what the program sends:
 * it checks the key and the logins, prices and records sales (cash and debit approved, credit cards by
 * the Luhn check and their expiry), and keeps sales, tickets and refunds in memory for history,
 * receipts, refunds and the balance sheet.
 *
 * Start: java -cp target/classes KioskHost [data file] [key store]   (defaults: stubs/kiosk-host.txt, stubs/kiosk-host.jks)
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class KioskHost {

	static final String STORE_PASSWORD = "changeit";

	// the data file
	String ikey = "", mid = "";
	final Map<String, String[]> logins = new HashMap<String, String[]>();	// login -> password, full name
	final List<String[]> taxes = new ArrayList<String[]>();
	final List<String[]> events = new ArrayList<String[]>();		// 16 protocol fields, then the ticket message
	final List<String[]> reasons = new ArrayList<String[]>();
	final List<String[]> coupons = new ArrayList<String[]>();		// 11 fields
	final Map<String, String> stations = new HashMap<String, String>();	// MAC -> station ID
	final java.util.Set<String> down = java.util.concurrent.ConcurrentHashMap.newKeySet();	// states answered 503, as by a host that is down

	// what the program did
	final Map<String, String[]> sessions = new HashMap<String, String[]>();	// token -> login, cash box
	final List<String> secureTokens = new ArrayList<String>();
	final List<Sale> sales = new ArrayList<Sale>();
	final Map<String, Tick> tickets = new LinkedHashMap<String, Tick>();
	long nextRref = 1001;
	long nextCode = 100001;


	static class Sale {
		long rref;
		String date, login, cashbox, tender, given, surname, card, coupon;
		double amount;
		final List<Tick> tickets = new ArrayList<Tick>();
		final List<Refund> refunds = new ArrayList<Refund>();
	}

	static class Tick {
		String code, eid;
		double price;
		int state;	// 0 valid, 1 redeemed, 2 refunded
		Sale sale;
	}

	static class Refund {
		String date, reason, login, cashbox;
		final List<Tick> tickets = new ArrayList<Tick>();
	}

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 0 ? args[0] : "stubs/kiosk-host.txt");
		File store = new File(args.length > 1 ? args[1] : "stubs/kiosk-host.jks");
		start(data, store, 443);
		System.out.println("Ticket host stand-in serving https://kiosk-host.example on 127.0.0.1:443");
	}

	public static KioskHost start(File data, File keyStore, int port) throws Exception {
		KioskHost host = new KioskHost();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			String[] f = line.split("\t", -1);
			String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
			switch (f[0]) {
			case "MERCHANT": host.ikey = f[1]; host.mid = f[2]; break;
			case "LOGIN": host.logins.put(f[1], new String[] { f[2], f[3] }); break;
			case "TAX": host.taxes.add(rest); break;
			case "EVENT": host.events.add(rest); break;
			case "REASON": host.reasons.add(rest); break;
			case "COUPON": host.coupons.add(rest); break;
			case "STATION": host.stations.put(f[1], f[2]); break;
			default: throw new IOException("Unknown record in " + data + ": " + line);
			}
		}

		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/cgi-bin/", host::handle);
		server.start();
		return host;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String path = exchange.getRequestURI().getPath();
		List<String> out = new ArrayList<String>();
		int status = 200;
		if (down.contains(String.valueOf(form.get("state"))))
			status = 503;
		else if (path.endsWith("/kiosk.dll"))
			kiosk(form, out);
		else if (path.endsWith("/accept.cgi") && "GETSECURETOKENIKEY".equals(form.get("state")))
			secureToken(form, out);
		else if (path.endsWith("/accept.dll") && "GETCOUPONS".equals(form.get("state")))
			coupons(form, out);
		else
			status = 404;
		byte[] answer = String.join("\n", out).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(answer);
		}
	}

	private void kiosk(Map<String, String> form, List<String> out) {
		String state = String.valueOf(form.get("state"));
		String[] session = sessions.getOrDefault(form.getOrDefault("token", ""), new String[] { "", "" });
		switch (state) {
		case "VALIDATEKEY":
			if (ikey.equals(form.get("KEY"))) {
				out.add(token("", ""));
				out.add("ok\tkey accepted for version " + form.get("version"));
			}
			else
				out.add("invalid key");
			break;
		case "GETID":
			String id = stations.get(form.get("mac"));
			if (id != null)
				out.add(id);
			break;
		case "GET_REASONCODES":
			out.add(token(session));
			out.add("ok\t" + reasons.size() + " reasons");
			for (String[] r : reasons)
				out.add(String.join("\t", r));
			break;
		case "GETEVENTS":
			out.add(token(session));
			for (String[] e : events)
				out.add(String.join("\t", java.util.Arrays.copyOf(e, 16)));
			break;
		case "GETTAXES":
			out.add(token(session));
			for (String[] t : taxes)
				out.add(String.join("\t", t));
			break;
		case "AUTHENTICATE":
			authenticate(form, out);
			break;
		case "LOGOUT":
			String[] ended = sessions.remove(form.getOrDefault("token", ""));
			out.add(ended == null ? "no such session" : "logged out\t" + ended[0]);
			break;
		case "TEST":
			out.add("ok");
			break;
		case "MAKE_A_SALE":
			out.add(token(session));
			out.add(sale(form, session));
			break;
		case "HISTORY":
			out.add(token(session));
			history(form, out);
			break;
		case "REFUND":
			out.add(token(session));
			out.add(refund(form, session));
			break;
		case "RECEIPT":
			out.add(token(session));
			receipt(form, out);
			break;
		default:
			out.add("unknown state " + state);
		}
	}

	private String token(String... session) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, session);
		return token;
	}

	private boolean goodLogin(String login, String password) {
		String[] user = logins.get(login);
		return user != null && user[0].equals(password);
	}

	private void authenticate(Map<String, String> form, List<String> out) {
		String login = form.getOrDefault("boxlogin", "");
		String cashbox = form.getOrDefault("cashbox", "");
		if (!ikey.equals(form.get("key"))) {
			out.add("");
			out.add("refused\tThis station's key is not registered.");
		}
		else if (!goodLogin(login, form.get("boxpasswd"))) {
			out.add(token("", ""));
			out.add("refused\tInvalid login or password.");
		}
		else if (cashbox.equals("BS"))
			out.add(balanceSheet(login));
		else {
			out.add(token(login, cashbox));
			out.add("ok\t" + logins.get(login)[1]);
		}
	}

	private void secureToken(Map<String, String> form, List<String> out) {
		String token = "";
		String error = "Invalid login or password";
		if (ikey.equals(form.get("IKEY")) && goodLogin(form.get("U_LOGIN"), form.get("U_PASSWORD"))) {
			token = UUID.randomUUID().toString().replace("-", "");
			secureTokens.add(token);
			error = "OK";
		}
		out.add("TOKEN=\"" + token + "\"\t" + error + "\tRANGE=\"" + mid + "\"");
	}

	private void coupons(Map<String, String> form, List<String> out) {
		StringBuilder rows = new StringBuilder(
			"\"CODE\"\t\"TYPE\"\t\"DESCRIPTION\"\t\"PERCENT\"\t\"ABSOLUTE\"\t\"DOLLARS\"\t\"START\"\t\"END\"\t\"MID\"\t\"USES\"\t\"STATUS\"");
		if (secureTokens.contains(form.get("TOKEN")) && mid.equals(form.get("MID")))
			for (String[] c : coupons) {
				rows.append("&#13;");
				for (int i = 0; i < 11; i++)
					rows.append(i == 0 ? "" : "\t").append('"').append(i == 8 ? mid : c[i < 8 ? i : i - 1]).append('"');
			}
		out.add(rows.toString());
	}

	private String[] event(String eid) {
		for (String[] e : events)
			if (e[0].equals(eid))
				return e;
		return null;
	}

	private String[] coupon(String code) {
		for (String[] c : coupons)
			if (c[0].equals(code))
				return c;
		return null;
	}

	/** The price of a ticket type, with the coupon if there is one (D dollars off, P percent off, A absolute). */
	static double price(String[] event, String[] coupon) {
		double p = Double.parseDouble(event[2]);
		if (coupon != null && coupon[1].equals("D"))
			p -= Double.parseDouble(coupon[5]);
		else if (coupon != null && coupon[1].equals("P"))
			p -= p * Double.parseDouble(coupon[3]) / 100;
		else if (coupon != null && coupon[1].equals("A"))
			p = Double.parseDouble(coupon[4]);
		return Math.round(p * 100) / 100.0;
	}

	static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String money(double amount) {
		return String.format("%.2f", amount);
	}

	private String sale(Map<String, String> form, String[] session) {
		Sale sale = new Sale();
		sale.date = now();
		sale.login = session[0];
		String cashbox = form.getOrDefault("cashbox", "");
		String[] coupon = coupon(cashbox);
		sale.coupon = coupon == null ? "" : cashbox;
		sale.cashbox = coupon == null && !cashbox.isEmpty() ? cashbox : session[1].isEmpty() ? form.getOrDefault("ID", "") : session[1];
		sale.given = form.getOrDefault("cardholderfirstname", "");
		sale.surname = form.getOrDefault("cardholderlastname", "");
		sale.card = form.getOrDefault("cardnumber", "");
		String tender = form.getOrDefault("tender", "");
		String decline = null;
		if (tender.equals("CASH") || tender.equals("DEBITCARD"))
			sale.tender = tender.equals("CASH") ? "CASH" : "DEBIT";
		else if (tender.equals("CREDITCARD")) {
			sale.tender = sale.card.startsWith("4") ? "VISA" : sale.card.startsWith("5") ? "MC" : sale.card.startsWith("3") ? "AMEX" : "";
			String exp = form.getOrDefault("expirydate", "");
			Calendar today = Calendar.getInstance();
			int month = exp.matches("\\d{4}") ? Integer.parseInt(exp.substring(0, 2)) : 0;
			int year = exp.matches("\\d{4}") ? 2000 + Integer.parseInt(exp.substring(2)) : 0;
			if (!sale.card.matches("\\d{15,16}") || !luhn(sale.card) || sale.tender.isEmpty())
				decline = "Declined: the card number is not valid.";
			else if (month < 1 || month > 12 || year * 12 + month < today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH) + 1)
				decline = "Declined: the card has expired.";
		}
		else
			decline = "Declined: unknown tender " + tender + ".";

		List<String> items = new ArrayList<String>();
		for (Map.Entry<String, String> field : form.entrySet()) {
			if (!field.getKey().startsWith("EID[") || decline != null)
				continue;
			String eid = field.getKey().substring(4, field.getKey().length() - 1);
			String[] event = event(eid);
			int quantity = Integer.parseInt(field.getValue());
			if (event == null || quantity < 0) {
				decline = "Declined: " + (event == null ? "unknown ticket type " + eid : "a negative quantity of " + event[1]) + ".";
				continue;
			}
			StringBuilder item = new StringBuilder("EID[" + eid + "]=");
			for (int i = 0; i < quantity; i++) {
				Tick t = new Tick();
				t.code = String.valueOf(nextCode++);
				t.eid = eid;
				t.price = price(event, coupon);
				t.sale = sale;
				sale.tickets.add(t);
				sale.amount += t.price;
				item.append(i == 0 ? "" : "|").append(t.code).append('~').append(event[16]);
			}
			if (quantity > 0)
				items.add(item.toString());
		}
		if (decline == null && items.isEmpty())
			decline = "Declined: no tickets were chosen.";
		if (decline != null)
			return "0\tDECLINED\t" + money(sale.amount) + "\t" + sale.date + "\t" + decline;

		sale.rref = nextRref++;
		sales.add(sale);
		for (Tick t : sale.tickets)
			tickets.put(t.code, t);
		return sale.rref + "\tAPPROVED\t" + money(sale.amount) + "\t" + sale.date + "\t" + String.join("\t", items) + "\tApproved";
	}

	private static boolean any(String wanted, String value) {
		return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value);
	}

	private void history(Map<String, String> form, List<String> out) {
		List<String> rows = new ArrayList<String>();
		String first4 = form.getOrDefault("cardnumber_firstfour", "");
		String last4 = form.getOrDefault("cardnumber_lastfour", "");
		for (Tick t : tickets.values()) {
			Sale s = t.sale;
			if (any(form.get("login"), s.login) && any(form.get("RREF"), String.valueOf(s.rref))
					&& any(form.get("barcode"), t.code) && any(form.get("purchaser_firstname"), s.given)
					&& any(form.get("purchaser_lastname"), s.surname) && any(form.get("tender"), s.tender)
					&& s.card.startsWith(first4) && s.card.endsWith(last4))
				rows.add(t.code + "\t" + t.state + "\t" + s.rref + "\t" + money(t.price) + "\t" + s.tender + "\t"
					+ event(t.eid)[1] + "\t" + purchaser(s));
		}
		out.add("ok\t" + rows.size() + " tickets");
		out.addAll(rows);
	}

	private static String purchaser(Sale s) {
		String name = (s.given + " " + s.surname).trim();
		return name.isEmpty() ? s.tender : name;
	}

	private String refund(Map<String, String> form, String[] session) {
		String reason = form.getOrDefault("reasoncode", "");
		boolean known = false;
		for (String[] r : reasons)
			known |= r[0].equals(reason);
		if (!known)
			return "DECLINED\tUnknown refund reason " + reason + ".";
		List<Tick> chosen = new ArrayList<Tick>();
		for (String code : form.getOrDefault("barcodes", "").split("~")) {
			Tick t = tickets.get(code);
			if (t == null)
				return "DECLINED\tTicket " + code + " is unknown.";
			if (t.state != 0)
				return "DECLINED\tTicket " + code + " was " + (t.state == 1 ? "redeemed" : "refunded") + " already.";
			chosen.add(t);
		}
		double total = 0;
		Map<Sale, Refund> bySale = new LinkedHashMap<Sale, Refund>();
		for (Tick t : chosen) {
			Refund r = bySale.get(t.sale);
			if (r == null) {
				r = new Refund();
				r.date = now();
				r.reason = reason;
				r.login = session[0];
				r.cashbox = form.getOrDefault("cashbox", "");
				bySale.put(t.sale, r);
				t.sale.refunds.add(r);
			}
			r.tickets.add(t);
			t.state = 2;
			total += t.price;
		}
		return "REFUNDED\t" + chosen.size() + " ticket(s), $" + money(total) + " returned.";
	}

	private void receipt(Map<String, String> form, List<String> out) {
		Sale sale = null;
		for (Sale s : sales)
			if (String.valueOf(s.rref).equals(form.get("RREF")))
				sale = s;
		if (sale == null) {
			out.add("Unknown reference " + form.get("RREF") + "\t-");
			out.add("0.00");
			return;
		}
		double net = sale.amount;
		for (Refund r : sale.refunds)
			for (Tick t : r.tickets)
				net -= t.price;
		String card = sale.card.length() >= 4 ? "****" + sale.card.substring(sale.card.length() - 4) : sale.tender;
		out.add(purchaser(sale) + "\t" + sale.tender + "\t" + sale.rref);
		out.add(money(net));
		out.add(sale.date + "\t0\t" + sale.coupon + "\t" + (sale.login.isEmpty() ? "KIOSK" : sale.login) + "\t"
			+ sale.cashbox + "\t" + sale.tender + "\t" + money(sale.amount) + "\t" + card);
		items(sale.tickets, 1, out);
		for (Refund r : sale.refunds) {
			double amount = 0;
			for (Tick t : r.tickets)
				amount += t.price;
			out.add(r.date + "\t0\t" + r.reason + "\t" + (r.login.isEmpty() ? "KIOSK" : r.login) + "\t" + r.cashbox
				+ "\t" + sale.tender + "\t" + money(-amount) + "\t" + card);
			items(r.tickets, -1, out);
		}
	}

	/** One receipt row a ticket type: (empty), quantity, name, amount, EID, unit price, location, codes. */
	private void items(List<Tick> ticks, int sign, List<String> out) {
		Map<String, List<Tick>> byType = new LinkedHashMap<String, List<Tick>>();
		for (Tick t : ticks)
			byType.computeIfAbsent(t.eid + "\t" + money(t.price), k -> new ArrayList<Tick>()).add(t);
		for (List<Tick> same : byType.values()) {
			Tick t = same.get(0);
			String[] e = event(t.eid);
			List<String> codes = new ArrayList<String>();
			for (Tick s : same)
				codes.add(s.code);
			out.add("\t" + same.size() + "\t" + e[1] + "\t" + money(sign * t.price * same.size()) + "\t" + t.eid
				+ "\t" + money(t.price) + "\t" + e[15] + "\t" + String.join("~", codes));
		}
	}

	private String balanceSheet(String login) {
		String[] tenders = { "CASH", "DEBIT", "VISA", "MC", "AMEX" };
		double[][] byTender = new double[tenders.length + 1][2];	// sold, refunded
		Map<String, int[]> byType = new LinkedHashMap<String, int[]>();
		for (String[] e : events)
			byType.put(e[0], new int[2]);
		for (Sale s : sales) {
			int k = java.util.Arrays.asList(tenders).indexOf(s.tender);
			for (Tick t : s.login.equals(login) ? s.tickets : new ArrayList<Tick>()) {
				byTender[k][0] += t.price;
				byType.get(t.eid)[0]++;
				if (t.state == 2) {
					byTender[k][1] += t.price;
					byType.get(t.eid)[1]++;
				}
			}
		}
		StringBuilder b = new StringBuilder("BALANCE\tBalance sheet for " + logins.get(login)[1] + " (" + login + ")\t" + now());
		for (int k = 0; k <= tenders.length; k++) {
			if (k < tenders.length) {
				byTender[tenders.length][0] += byTender[k][0];
				byTender[tenders.length][1] += byTender[k][1];
			}
			b.append('\t').append(k < tenders.length ? tenders[k] : "TOTAL").append("\t$").append(money(byTender[k][0]))
				.append("\t$").append(money(byTender[k][1])).append("\t$").append(money(byTender[k][0] - byTender[k][1]));
		}
		int sold = 0, refunded = 0, rows = 1;
		StringBuilder types = new StringBuilder();
		for (Map.Entry<String, int[]> type : byType.entrySet()) {
			int[] n = type.getValue();
			if (n[0] == 0)
				continue;
			rows++;
			sold += n[0];
			refunded += n[1];
			types.append('\t').append(event(type.getKey())[1]).append('\t').append(n[0]).append('\t').append(n[1])
				.append('\t').append(n[0] - n[1]);
		}
		return b.append('\t').append(rows).append(types).append("\tTOTAL\t").append(sold).append('\t').append(refunded)
			.append('\t').append(sold - refunded).toString();
	}
}
