// Stand-in for the game's social server: accounts, DQB, props, horns, scores, check-ins and feedback, kept in memory.
package standin;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import org.json.JSONObject;

public class SocialApi {
	// The props of CSocial.DZ_ITEM_NODE_IDs, their prices in DQB, and the coins of the coin props.
	static final List<String> IDS = Arrays.asList("100001", "100002", "100003", "110104", "110105", "110106", "110107",
			"110408", "110409", "110110", "110111", "110112", "110413");
	static final double[] PRICES = {1, 10, 1, 1, 1, 1, 30, 1, 1, 0.2, 8, 0.5, 1};
	static final Map<String, Integer> COINS = Map.of("110104", 100, "110110", 20, "110111", 1000);
	public static final int SIGN_ON_COINS = 10;
	static final String SCORE_KEY = "+tvgpRWKdvOot2x348H5uw7FJcm26Tn_fYSkfN8cDAC4";

	public static class Account {
		public String pass, nick, phone = "", signDay = "";
		public double dqb;
		public final Map<String, Integer> props = new HashMap<>(), bought = new HashMap<>(), used = new HashMap<>();
	}

	static final Map<String, Account> sAccounts = new HashMap<>();
	static final Map<String, Integer> sScores = new HashMap<>();
	public static final List<String[]> sHorns = new ArrayList<>();	// {author, msg}; a horn's id is its index + 1
	public static final List<String> sFeedback = new ArrayList<>();
	static final Random RND = new Random();
	public static String sOmitPropField = "";	// a field props/allPropsInfo.php leaves out of each prop, as a server may

	public static synchronized void reset() {
		sAccounts.clear();
		sScores.clear();
		sHorns.clear();
		sFeedback.clear();
	}

	public static synchronized Account register(String email, String pass, String nick) {
		Account a = new Account();
		a.pass = pass;
		a.nick = nick;
		sAccounts.put(email, a);
		return a;
	}

	public static synchronized Account account(String email) {
		return sAccounts.get(email);
	}

	public static synchronized void addDqb(String email, double dqb) {
		sAccounts.get(email).dqb += dqb;
	}

	public static synchronized void giveProp(String email, String propId, int n) {
		sAccounts.get(email).props.merge(propId, n, Integer::sum);
	}

	public static synchronized void score(String player, int score) {
		sScores.put(player, score);
	}

	public static synchronized int props(String email, String propId) {
		return sAccounts.get(email).props.getOrDefault(propId, 0);
	}

	// The account whose password the request carries under key, if the request's vrf is md5(text).
	public static synchronized Account user(Map<String, String> p, String key, String text) {
		Account a = sAccounts.get(p.get("email"));
		return a != null && a.pass.equals(p.get(key)) && md5(text).equalsIgnoreCase(p.get("vrf")) ? a : null;
	}

	public static void install(GameServer s) {
		on(s, "userLogin.php", p -> rtn(user(p, "password", "imei+" + p.get("imei")) == null ? 1 : 0));
		on(s, "userRegister.php", p -> {
			if (!md5(v(p, "userRegister")).equalsIgnoreCase(p.get("vrf")))
				return rtn(1);
			if (sAccounts.containsKey(p.get("email")))
				return rtn(4);
			if (nickUsed(p.get("nickname")))
				return rtn(5);
			register(p.get("email"), p.get("password"), p.get("nickname"));
			return rtn(0);
		});
		on(s, "userModify.php", p -> {
			Account a = user(p, "b", v(p, "userModify"));
			String nick = p.get("nickname");
			if (a == null)
				return rtn(1);
			if (!nick.isEmpty() && !nick.equals(a.nick) && nickUsed(nick))
				return rtn(5);
			if (!p.get("newpass").isEmpty())
				a.pass = p.get("newpass");
			if (!nick.isEmpty())
				a.nick = nick;
			if (!p.get("phone").isEmpty())
				a.phone = p.get("phone");
			return rtn(0);
		});
		on(s, "commitScore.php", p -> {
			if (!md5(p.get("score") + SCORE_KEY).equalsIgnoreCase(p.get("vrf")))
				return rtn(1);
			sScores.put(player(p), Integer.valueOf(p.get("score")));
			return rtn(0);
		});
		on(s, "userRank.php", p -> {
			int score = Integer.parseInt(p.get("score")), rank = 1;
			sScores.put(player(p), score);
			for (int v : sScores.values())
				if (v > score)
					rank++;
			return rtn(0, "userRank", rank);
		});
		on(s, "signOn.php", p -> {
			Account a = user(p, "b", v(p, p.get("gameid")));
			String today = LocalDate.now().toString();
			if (a == null)
				return rtn(1);
			if (today.equals(a.signDay))
				return rtn(23000);
			a.signDay = today;
			return rtn(0, "coinadded", SIGN_ON_COINS);
		});
		on(s, "props/propOpt.php", p -> {
			String id = p.get("propid");
			Account a = user(p, "b", v(p, id));
			return a == null ? rtn(1) : rtn(0, "opt1", a.bought.getOrDefault(id, 0), "opt2", a.used.getOrDefault(id, 0));
		});
		on(s, "props/allPropsInfo.php", p -> {
			Account a = user(p, "b", v(p, "allPropsInfo"));
			if (a == null && !p.get("email").isEmpty())
				return rtn(1);
			List<Map<String, Object>> props = new ArrayList<>();
			for (int i = 0; i < IDS.size(); i++) {
				props.add(new HashMap<>(Map.of("id", IDS.get(i), "price", PRICES[i], "discount", 1, "price2", 0,
						"num", a == null ? 0 : a.props.getOrDefault(IDS.get(i), 0))));
				props.get(i).remove(sOmitPropField);
			}
			return rtn(a == null ? 3 : 0, "props", props, "dqcoin", a == null ? 0 : a.dqb, "msg", "",
					"nickname", a == null ? "" : URLEncoder.encode(a.nick, Charset.forName("GBK")));
		});
		on(s, "props/useProp.php", p -> {
			String id = p.get("propid");
			Account a = user(p, "b", v(p, id));
			if (a == null || a.props.getOrDefault(id, 0) <= 0)
				return rtn(1);
			a.props.merge(id, -1, Integer::sum);
			a.used.merge(id, 1, Integer::sum);
			if (id.equals("100003"))
				sHorns.add(new String[] {a.nick, URLDecoder.decode(p.get("msg"), StandardCharsets.UTF_8)});
			if (!id.equals("110112"))
				return rtn(0);
			// The scratch card wins one random prop, or nothing when it draws itself.
			String won = IDS.get(RND.nextInt(IDS.size()));
			if (!won.equals(id))
				a.props.merge(won, 1, Integer::sum);
			return rtn(0, "id", won.equals(id) ? "0" : won);
		});
		on(s, "props/buyProp.php", p -> {
			String id = p.get("propid");
			Account a = user(p, "b", v(p, id + "+" + p.get("dqb")));
			int n = p.get("num").matches("\\d{1,6}") ? Integer.parseInt(p.get("num")) : 0;
			if (a == null || !IDS.contains(id) || n <= 0)
				return rtn(1);
			double cost = n * PRICES[IDS.indexOf(id)];
			if (a.dqb < cost - 1e-6)
				return rtn(3);
			a.dqb -= cost;
			a.props.merge(id, n, Integer::sum);
			a.bought.merge(id, n, Integer::sum);
			return rtn(0);
		});
		on(s, "props/addDQB.php", p -> {
			Account a = user(p, "b", v(p, p.get("sum")));
			if (a == null)
				return rtn(1);
			a.dqb += Double.parseDouble(p.get("sum"));
			return rtn(0);
		});
		on(s, "props/exchangeProp.php", p -> {
			String id = p.get("propid");
			Account a = user(p, "b", v(p, id));
			if (a == null || !COINS.containsKey(id))
				return rtn(1);
			double cost = PRICES[IDS.indexOf(id)];
			if (a.dqb < cost - 1e-6)
				return rtn(3);
			a.dqb -= cost;
			return rtn(0, "coins", COINS.get(id));
		});
		on(s, "props/newestHorn.php", p -> {
			int n = sHorns.size();
			if (Integer.parseInt(p.get("id")) >= n)
				return rtn(0, "id", -1);
			return rtn(0, "id", n, "author", sHorns.get(n - 1)[0], "msg", sHorns.get(n - 1)[1], "duration", 5);
		});
		on(s, "feedback.php", p -> {
			if (p.get("msg").trim().isEmpty())
				return rtn(1);
			sFeedback.add(p.get("email") + ": " + p.get("msg"));
			return rtn(0);
		});
		// The game centre's pages: 1000 the leaderboard, 1001 the props' tips.
		on(s, "gameCenter.php", p -> {
			StringBuilder sb = new StringBuilder("<html><body><ol>");
			if ("1001".equals(p.get("entrance"))) {
				for (int i = 0; i < IDS.size(); i++)
					sb.append("<li>").append(IDS.get(i)).append(": ").append(PRICES[i]).append(" DQB")
							.append(COINS.containsKey(IDS.get(i)) ? ", " + COINS.get(IDS.get(i)) + " coins" : "").append("</li>");
			} else {
				sScores.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).limit(10).forEach(e -> {
					Account a = sAccounts.get(e.getKey());
					String name = a == null ? e.getKey() : a.nick;
					sb.append(e.getKey().equals(player(p)) ? "<li><b>" : "<li>")
							.append(name.replace("&", "&amp;").replace("<", "&lt;")).append(": ").append(e.getValue())
							.append(e.getKey().equals(player(p)) ? "</b></li>" : "</li>");
				});
			}
			return sb.append("</ol></body></html>").toString();
		});
	}

	private static void on(GameServer s, String path, Function<Map<String, String>, String> fn) {
		s.handle("/" + path, p -> {
			synchronized (SocialApi.class) {
				return fn.apply(p);
			}
		});
	}

	static String rtn(Object code, Object... kv) {
		Map<String, Object> m = new HashMap<>();
		m.put("rtn", String.valueOf(code));
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return new JSONObject(m).toString();
	}

	static String v(Map<String, String> p, String what) {
		return p.get("imei") + "+" + p.get("email") + "+" + what;
	}

	private static String player(Map<String, String> p) {
		String email = p.getOrDefault("email", "");
		return email.isEmpty() ? p.getOrDefault("nickname", "") : email;
	}

	private static boolean nickUsed(String nick) {
		for (Account a : sAccounts.values())
			if (a.nick.equals(nick))
				return true;
		return false;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
