// Stand-in for the game's arena server: qualified players, their recorded times per level and their challenge counters, kept in memory.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

public class ChallengeApi {
	public static class Player {
		public String nick, msg = "";
		public int a_win, a_total, p_win, p_lose;
		public final Map<Integer, Integer> times = new HashMap<>();	// level -> ms
	}

	static final Map<String, Player> sPlayers = new HashMap<>();
	public static volatile int sFailReports = 0;	// the next reports that fail, recording nothing

	public static synchronized void reset() {
		sPlayers.clear();
		sFailReports = 0;
	}

	// An arena player who has played: a test sets the times and counters.
	public static synchronized Player seed(String email, String nick) {
		Player p = new Player();
		p.nick = nick;
		sPlayers.put(email, p);
		return p;
	}

	public static synchronized Player player(String email) {
		return sPlayers.get(email);
	}

	// Ranked by wins less losses; a_* count the challenges a player started, p_* those he received.
	static int rank(Player p) {
		int rank = 1;
		for (Player o : sPlayers.values())
			if (net(o) > net(p))
				rank++;
		return rank;
	}

	static int net(Player p) {
		return 2 * p.a_win + p.p_win - p.a_total - p.p_lose;
	}

	public static void install(GameServer s) {
		on(s, "qualifyInfo2.php", p -> {
			SocialApi.Account a = SocialApi.user(p, "b", SocialApi.v(p, "qualifyInfo"));
			if (a == null)
				return SocialApi.rtn(1);
			if (!sPlayers.containsKey(p.get("email")))
				seed(p.get("email"), a.nick);
			return SocialApi.rtn(0);
		});
		on(s, "opponentList.php", p -> {
			Player me = sPlayers.get(p.get("email"));
			if (SocialApi.user(p, "b", SocialApi.v(p, "opponentList")) == null || me == null)
				return SocialApi.rtn(1);
			List<Map<String, Object>> users = new ArrayList<>();
			sPlayers.forEach((email, o) -> {
				if (o != me && !o.times.isEmpty())
					users.add(Map.of("email", email, "nick", o.nick, "msg", o.msg, "rank", rank(o),
							"a_win", o.a_win, "a_total", o.a_total, "p_win", o.p_win, "p_lose", o.p_lose,
							"win_bonus", Math.min(100, 10 * (o.a_win + o.p_win))));
			});
			users.sort((x, y) -> (int) x.get("rank") - (int) y.get("rank"));
			return SocialApi.rtn(0, "rank", rank(me), "users", users);
		});
		// The opponent's time for the level, else his best time on any level.
		on(s, "queryOpponentTime.php", p -> {
			Player o = sPlayers.get(p.get("hisemail"));
			if (o == null || o.times.isEmpty())
				return SocialApi.rtn(1);
			int time = o.times.getOrDefault(Integer.valueOf(p.get("level")), o.times.values().stream().min(Integer::compare).get());
			return SocialApi.rtn(0, "time", time);
		});
		on(s, "reportResult.php", p -> {
			Player me = sPlayers.get(p.get("email")), o = sPlayers.get(p.get("oe"));
			if (SocialApi.user(p, "b", SocialApi.v(p, "reportResult")) == null || me == null || o == null)
				return SocialApi.rtn(1);
			if (sFailReports > 0) {
				sFailReports--;
				return SocialApi.rtn(2);
			}
			int time = Integer.parseInt(p.get("time"));
			me.times.merge(Integer.valueOf(p.get("level")), time, Math::min);
			me.a_total++;
			if (time < Integer.parseInt(p.get("ot"))) {
				me.a_win++;
				o.p_lose++;
			} else {
				o.p_win++;
			}
			return SocialApi.rtn(0);
		});
	}

	private static void on(GameServer s, String path, Function<Map<String, String>, String> fn) {
		s.handle("/competition/" + path, p -> {
			synchronized (ChallengeApi.class) {
				return fn.apply(p);
			}
		});
	}
}
