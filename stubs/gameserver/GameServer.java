// A plain in-memory stand-in of the WordCraft game server at https://api.puzzle-server.example/,
// for tests and local runs. Nothing is stored on disk; every reply is computed from the state below.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.*;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages are form POSTs to {@code <url><page>}; each reply is one JSON object, {@code {"error": ".."}}
 * on failure. Handlers synchronize on the server; tests poking the model should do the same.
 * For test writers (all public):
 *  server: accounts (key: lower-case name), sessions (id -> Account), games, invites,
 *   pendingFacebookInvites, waiting (random-game queue), adNetwork, adFrequency, random, words();
 *   account(name), game(id), addAccount(name, password), login(account) -> sessionId, newGame(a, b).
 *  Account: username, password, facebookId, friends, c2dmIds.
 *  Game: id, players[0] (player 1, moves first) / players[1], bag, board[x][y] (stack, 0 = bottom),
 *   turn (players index), turnNumber, lastTurnAt (ms), lastTurnStr, finished, winner, chat;
 *   player(account), opponent(player), newTile(letter), setRack(player, letters).
 *  Player: account, rack (mutable List<Tile>), score, unreadChat, cleared.
 *  Tile: id, letter ("A".."Z", "-" = blank), bl (a blank's chosen letter, else ""), fresh.
 * The client refetches a game only when turnNumber changes: set racks before it first loads one.
 */
public class GameServer {
	public static final int SIZE = 13, RACK = 7, MAX_STACK = 5;
	private static final int[] COUNTS = {9, 2, 2, 4, 12, 2, 3, 2, 9, 1, 1, 4, 2, 6, 8, 2, 1, 6, 4, 6, 4, 2, 2, 1, 2, 1};
	private static final int[] VALUES = {1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10};
	private static Set<String> words;

	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final Map<String, Account> sessions = new HashMap<>();
	public final Map<Integer, Game> games = new LinkedHashMap<>();
	public final Map<Integer, Invite> invites = new LinkedHashMap<>();
	public final List<FacebookInvite> pendingFacebookInvites = new ArrayList<>();
	public Account waiting;
	public int adNetwork = 1, adFrequency = 100;
	public Random random = new Random();
	private int nextGameId = 1, nextInviteId = 1;
	private HttpServer http;
	private ExecutorService pool;

	public static class Account {
		public String username, password, facebookId;
		public final List<Account> friends = new ArrayList<>();
		public final List<String> c2dmIds = new ArrayList<>();
	}

	public static class Tile {
		public int id;
		public String letter, bl = "";
		public boolean fresh;

		/** The letter the tile reads as: a blank's chosen letter, else its own. */
		public String face() {
			return letter.equals("-") ? bl : letter;
		}

		public int value() {
			return letter.equals("-") ? 0 : VALUES[letter.charAt(0) - 'A'];
		}
	}

	public static class Player {
		public Account account;
		public List<Tile> rack = new ArrayList<>();
		public int score, unreadChat;
		public boolean cleared;
	}

	public static class ChatMessage {
		public Account from;
		public String message;

		public ChatMessage(Account from, String message) {
			this.from = from;
			this.message = message;
		}
	}

	public static class Invite {
		public int id;
		public Account from, to;

		public Invite(int id, Account from, Account to) {
			this.id = id;
			this.from = from;
			this.to = to;
		}
	}

	public static class FacebookInvite {
		public Account from;
		public String facebookUserId;

		public FacebookInvite(Account from, String facebookUserId) {
			this.from = from;
			this.facebookUserId = facebookUserId;
		}
	}

	public static class Game {
		public int id, turn, turnNumber, nextTileId = 1;
		public final Player[] players = {new Player(), new Player()};
		public List<Tile> bag = new ArrayList<>();
		@SuppressWarnings({"unchecked", "rawtypes"})
		public final List<Tile>[][] board = new List[SIZE][SIZE];
		public long lastTurnAt = System.currentTimeMillis();
		public String lastTurnStr = "Game started";
		public boolean finished;
		public Account winner;
		public final List<ChatMessage> chat = new ArrayList<>();

		public Game(int id, Account first, Account second, Random random) {
			this.id = id;
			for (List<Tile>[] column : board)
				Arrays.setAll(column, y -> new ArrayList<>());
			for (int i = 0; i < 26; i++)
				for (int n = 0; n < COUNTS[i]; n++)
					bag.add(newTile(String.valueOf((char) ('A' + i))));
			bag.add(newTile("-"));
			bag.add(newTile("-"));
			Collections.shuffle(bag, random);
			players[0].account = first;
			players[1].account = second;
			for (Player p : players)
				refill(p);
		}

		public Tile newTile(String letter) {
			Tile t = new Tile();
			t.id = nextTileId++;
			t.letter = letter;
			return t;
		}

		/** Replaces the player's rack with new tiles (fresh ids) for these letters, "-" for a blank. */
		public void setRack(Player p, String letters) {
			p.rack.clear();
			for (char c : letters.toCharArray())
				p.rack.add(newTile(String.valueOf(c).toUpperCase()));
		}

		public Player player(Account a) {
			for (Player p : players)
				if (p.account == a)
					return p;
			return null;
		}

		public Player opponent(Player p) {
			return players[0] == p ? players[1] : players[0];
		}

		public Tile top(int x, int y) {
			List<Tile> s = board[x][y];
			return s.isEmpty() ? null : s.get(s.size() - 1);
		}

		void refill(Player p) {
			while (p.rack.size() < RACK && !bag.isEmpty())
				p.rack.add(bag.remove(bag.size() - 1));
		}

		void endTurn(String text) {
			turn = 1 - turn;
			turnNumber++;
			lastTurnAt = System.currentTimeMillis();
			lastTurnStr = text;
		}
	}

	/** An error reply; its text is shown to the user. */
	@SuppressWarnings("serial")
	private static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	// ---- model lookups ----

	public synchronized Account account(String username) {
		return username == null ? null : accounts.get(username.toLowerCase());
	}

	public synchronized Game game(int id) {
		return games.get(id);
	}

	public synchronized Account addAccount(String username, String password) {
		Account a = new Account();
		a.username = username;
		a.password = password;
		accounts.put(username.toLowerCase(), a);
		return a;
	}

	/** Makes a session for the account and returns its id. */
	public synchronized String login(Account a) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, a);
		return id;
	}

	/** Makes a game; first is player 1 and moves first. */
	public synchronized Game newGame(Account first, Account second) {
		Game g = new Game(nextGameId++, first, second, random);
		games.put(g.id, g);
		return g;
	}

	/** The word set, read once from /usr/share/dict/words keeping only all lower-case a-z entries. */
	public static synchronized Set<String> words() {
		if (words == null) {
			words = new HashSet<>();
			try {
				for (String w : Files.readAllLines(Paths.get("/usr/share/dict/words"), ISO_8859_1))
					if (w.matches("[a-z]+"))
						words.add(w);
			} catch (IOException e) {
				System.err.println("GameServer: no word list: " + e);
			}
		}
		return words;
	}

	public static boolean isWord(String w) {
		return words().contains(w.toLowerCase());
	}

	// ---- HTTP ----

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
	}

	public int getPort() {
		return http == null ? -1 : http.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.getUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		JSONObject reply;
		try {
			Map<String, String> p = new HashMap<>();
			parseForm(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1), p);
			String page = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			synchronized (this) {
				reply = dispatch(page, p);
			}
		} catch (Fail e) {
			reply = error(e.getMessage());
		} catch (Exception e) {
			reply = error("Server error: " + e);
		}
		// Non-ASCII goes out as \\u escapes, so the reply reads the same in any charset.
		StringBuilder sb = new StringBuilder();
		for (char c : reply.toString().toCharArray())
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		byte[] body = sb.toString().getBytes(US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Decodes a urlencoded form; values are read as UTF-8 when valid, else ISO-8859-1. */
	private static void parseForm(String form, Map<String, String> into) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!name.isEmpty())
				into.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		byte[] b = URLDecoder.decode(s, ISO_8859_1).getBytes(ISO_8859_1);
		try {
			return UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, ISO_8859_1);
		}
	}

	private static JSONObject error(String text) {
		return new JSONObject(Map.of("error", text));
	}

	private static JSONObject status(String text) {
		return new JSONObject(Map.of("status", text));
	}

	private static String arg(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v.trim();
	}

	private static String need(Map<String, String> p, String name) {
		if (arg(p, name).isEmpty())
			throw new Fail("Missing " + name);
		return arg(p, name);
	}

	private static int num(Map<String, String> p, String name) {
		try {
			return Integer.parseInt(arg(p, name));
		} catch (NumberFormatException e) {
			throw new Fail("Bad " + name);
		}
	}

	// ---- pages ----

	private JSONObject dispatch(String page, Map<String, String> p) throws Exception {
		switch (page) {
			case "user/register": {
				String name = arg(p, "username"), password = p.getOrDefault("password", "");
				if (name.isEmpty() || password.isEmpty())
					throw new Fail("Username and password are required");
				if (account(name) != null)
					throw new Fail("Username already taken");
				return new JSONObject().put("sessionId", login(addAccount(name, password)));
			}
			case "user/login": {
				Account a = account(arg(p, "username"));
				if (a == null || a.password == null || !a.password.equals(p.get("password")))
					throw new Fail("Invalid username or password");
				return new JSONObject().put("sessionId", login(a));
			}
			case "user/fblogin": {
				String fbId = need(p, "fbUserId");
				Account a = byFacebookId(fbId);
				if (a == null) {
					String base = arg(p, "fbUsername").isEmpty() ? "fb" + fbId : arg(p, "fbUsername"), name = base;
					for (int n = 2; account(name) != null; n++)
						name = base + n;
					a = addAccount(name, null);
					linkFacebook(a, fbId);
				}
				return new JSONObject().put("sessionId", login(a));
			}
		}
		Account me = sessions.get(arg(p, "sessionId"));
		if (me == null)
			return error("Invalid Session");
		switch (page) {
			case "user/updateFacebookId":
				linkFacebook(me, need(p, "fbUserId"));
				return status("Facebook account linked");
			case "user/addFriend": {
				Account a = found(account(arg(p, "username")));
				if (a == me)
					throw new Fail("You can't add yourself as a friend");
				if (!me.friends.contains(a))
					me.friends.add(a);
				return status(a.username + " added as a friend");
			}
			case "user/friendList":
				return new JSONObject().put("friends", new JSONArray(me.friends.stream().map(a -> a.username).toList()));
			case "user/inviteFriend":
				return status("Invite sent to " + invite(me, found(account(arg(p, "username")))).to.username);
			case "user/inviteFacebookFriend":
				return status("Invite sent to " + invite(me, found(byFacebookId(arg(p, "facebookUserid")))).to.username);
			case "user/sendPendingFacebookInvite": {
				pendingFacebookInvites.add(new FacebookInvite(me, need(p, "facebookUserid")));
				return status("Invite saved until they join");
			}
			case "user/c2dmregister": {
				String id = need(p, "regid");
				if (!me.c2dmIds.contains(id))
					me.c2dmIds.add(id);
				return status("Registered for notifications");
			}
			case "game/gameList":
				return gameList(me);
			case "game/acceptInvite":
			case "game/declineInvite": {
				Invite inv = invites.get(num(p, "inviteId"));
				if (inv == null || inv.to != me)
					throw new Fail("Invite not found");
				invites.remove(inv.id);
				if (page.equals("game/declineInvite"))
					return status("Invite declined");
				newGame(inv.from, me);
				return status("Game started with " + inv.from.username);
			}
			case "game/random":
				if (waiting == null || waiting == me) {
					waiting = me;
					return status("Waiting for an opponent");
				}
				Account other = waiting;
				waiting = null;
				newGame(other, me);
				return status("Game started with " + other.username);
			case "game/clearFinished":
				for (Game g : games.values())
					if (g.finished && g.player(me) != null)
						g.player(me).cleared = true;
				return status("Finished games cleared");
			case "game/wordCheck": {
				JSONArray results = new JSONArray();
				for (String item : arg(p, "words").split("\\?")) {
					int bar = item.lastIndexOf('|');
					if (bar < 0)
						continue;
					try {
						int id = Integer.parseInt(item.substring(bar + 1).trim());
						results.put(new JSONObject().put("id", id).put("status", isWord(item.substring(0, bar).trim()) ? 1 : 0));
					} catch (NumberFormatException e) {
						// skip an entry without a numeric id
					}
				}
				return new JSONObject().put("wordResults", results);
			}
		}
		if (!page.startsWith("game/"))
			throw new Fail("Unknown page: " + page);
		Game g = games.get(num(p, "gameId"));
		Player mine = g == null ? null : g.player(me);
		if (mine == null)
			throw new Fail("Game not found");
		switch (page) {
			case "game/state":
				return state(g, mine, p);
			case "game/play":
				return play(g, mine, arg(p, "tiles"));
			case "game/pass":
				myTurn(g, mine);
				g.endTurn(me.username + " passed");
				return status("You passed");
			case "game/swap":
				return swap(g, mine, arg(p, "swapTileStr"));
			case "game/resign":
				if (g.finished)
					throw new Fail("This game is over");
				g.finished = true;
				g.winner = g.opponent(mine).account;
				g.endTurn(me.username + " resigned");
				return status("You resigned");
			case "game/getChatMessages": {
				JSONArray list = new JSONArray();
				for (ChatMessage m : g.chat)
					list.put(new JSONObject().put("name", m.from.username).put("message", m.message).put("myMessage", m.from == me));
				mine.unreadChat = 0;
				return new JSONObject().put("messages", list);
			}
			case "game/sendChatMessage":
				g.chat.add(new ChatMessage(me, need(p, "message")));
				g.opponent(mine).unreadChat++;
				return status("Message sent");
		}
		throw new Fail("Unknown page: " + page);
	}

	private static Account found(Account a) {
		if (a == null)
			throw new Fail("User not found");
		return a;
	}

	private Account byFacebookId(String fbId) {
		for (Account a : accounts.values())
			if (fbId.equals(a.facebookId))
				return a;
		return null;
	}

	/** Links the facebook id to the account and turns pending facebook invites to it into invites. */
	private void linkFacebook(Account a, String fbId) {
		Account old = byFacebookId(fbId);
		if (old != null)
			old.facebookId = null;
		a.facebookId = fbId;
		for (FacebookInvite f : new ArrayList<>(pendingFacebookInvites))
			if (f.facebookUserId.equals(fbId) && f.from != a) {
				pendingFacebookInvites.remove(f);
				invite(f.from, a);
			}
	}

	private Invite invite(Account from, Account to) {
		if (from == to)
			throw new Fail("You can't invite yourself");
		Invite inv = new Invite(nextInviteId++, from, to);
		invites.put(inv.id, inv);
		return inv;
	}

	private JSONObject gameList(Account me) throws Exception {
		JSONArray mine = new JSONArray(), theirs = new JSONArray(), done = new JSONArray(), inv = new JSONArray();
		long now = System.currentTimeMillis();
		for (Game g : games.values()) {
			Player pl = g.player(me);
			if (pl == null || (g.finished && pl.cleared))
				continue;
			JSONObject o = new JSONObject().put("id", g.id).put("opponentName", g.opponent(pl).account.username)
					.put("lastTurnStr", g.lastTurnStr).put("turnTime", (int) ((now - g.lastTurnAt) / 1000))
					.put("chatMessageCt", pl.unreadChat);
			(g.finished ? done : g.players[g.turn] == pl ? mine : theirs).put(o);
		}
		for (Invite i : invites.values())
			if (i.to == me)
				inv.put(new JSONObject().put("id", i.id).put("invitedBy", i.from.username));
		return new JSONObject().put("myGames", mine).put("opponentGames", theirs).put("finishedGames", done).put("invites", inv);
	}

	private JSONObject state(Game g, Player mine, Map<String, String> p) throws Exception {
		if (arg(p, "turnNumber").equals(String.valueOf(g.turnNumber)))
			return new JSONObject().put("noUpdate", true);
		JSONArray board = new JSONArray(), rack = new JSONArray();
		for (int x = 0; x < SIZE; x++)
			for (int y = 0; y < SIZE; y++)
				for (int h = 0; h < g.board[x][y].size(); h++) {
					Tile t = g.board[x][y].get(h);
					board.put(new JSONObject().put("letter", t.letter).put("bl", t.bl).put("xPos", x).put("yPos", y)
							.put("fresh", t.fresh ? 1 : 0).put("height", h).put("isSpecial", false));
				}
		for (Tile t : mine.rack)
			rack.put(new JSONObject().put("id", t.id).put("letter", t.letter).put("isSpecial", false));
		Player them = g.opponent(mine);
		return new JSONObject().put("lastTurnStr", g.lastTurnStr).put("an", adNetwork).put("af", adFrequency)
				.put("turnNumber", g.turnNumber).put("isMyTurn", !g.finished && g.players[g.turn] == mine)
				.put("myScore", mine.score).put("myPlayerName", mine.account.username)
				.put("opponentPlayerName", them.account.username).put("opponentScore", them.score)
				.put("tilesRemaining", g.bag.size()).put("chatMessageCt", mine.unreadChat)
				.put("boardTiles", board).put("myTiles", rack);
	}

	private static void myTurn(Game g, Player mine) {
		if (g.finished)
			throw new Fail("This game is over");
		if (g.players[g.turn] != mine)
			throw new Fail("It's not your turn");
	}

	private static Tile inRack(Player pl, String id) {
		for (Tile t : pl.rack)
			if (String.valueOf(t.id).equals(id.trim()))
				return t;
		throw new Fail("Tile " + id.trim() + " is not in your rack");
	}

	private JSONObject play(Game g, Player mine, String tiles) throws Exception {
		myTurn(g, mine);
		List<Tile> placed = new ArrayList<>();
		List<int[]> at = new ArrayList<>(); // x, y, letter sent
		for (String item : tiles.split("\\?")) {
			String[] f = item.substring(Math.min(1, item.length())).split("\\|");
			if (f.length != 3 || !f[0].matches("\\d{1,4}") || !f[1].matches("\\d{1,4}"))
				throw new Fail("Bad tiles");
			int x = Integer.parseInt(f[0]), y = Integer.parseInt(f[1]);
			char letter = Character.toUpperCase(item.charAt(0));
			Tile t = inRack(mine, f[2]);
			if (placed.contains(t))
				throw new Fail("Tile " + t.id + " is played twice");
			if (x >= SIZE || y >= SIZE)
				throw new Fail("Tile placed off the board");
			if (g.board[x][y].size() >= MAX_STACK)
				throw new Fail("That stack is already " + MAX_STACK + " tiles high");
			for (int[] o : at)
				if (o[0] == x && o[1] == y)
					throw new Fail("Two tiles can't go on the same square");
			if (t.letter.equals("-") && (letter < 'A' || letter > 'Z'))
				throw new Fail("Choose a letter for the blank");
			placed.add(t);
			at.add(new int[] {x, y, letter});
		}
		boolean across = true, down = true;
		for (int[] o : at) {
			across &= o[1] == at.get(0)[1];
			down &= o[0] == at.get(0)[0];
		}
		if (!across && !down)
			throw new Fail("Tiles must be in one row or column");
		int d = across ? 0 : 1, lo = SIZE, hi = -1;
		for (int[] o : at) {
			lo = Math.min(lo, o[d]);
			hi = Math.max(hi, o[d]);
		}

		// Put the tiles down, check the line and the words, and take them back up on a failure.
		for (int i = 0; i < placed.size(); i++) {
			int[] o = at.get(i);
			if (placed.get(i).letter.equals("-"))
				placed.get(i).bl = String.valueOf((char) o[2]);
			g.board[o[0]][o[1]].add(placed.get(i));
		}
		List<List<Tile>> formed = new ArrayList<>();
		try {
			for (int i = lo; i <= hi; i++)
				if (g.board[across ? i : at.get(0)[0]][across ? at.get(0)[1] : i].isEmpty())
					throw new Fail("Tiles must not have gaps");
			addRun(g, formed, at.get(0), 1 - d, d);
			for (int[] o : at)
				addRun(g, formed, o, d, 1 - d);
			if (formed.isEmpty())
				throw new Fail("No word of 2 or more letters formed");
			for (List<Tile> w : formed)
				if (!isWord(text(w)))
					throw new Fail(text(w) + " is not a word");
		} catch (Fail e) {
			for (int i = 0; i < placed.size(); i++) {
				g.board[at.get(i)[0]][at.get(i)[1]].remove(placed.get(i));
				if (placed.get(i).letter.equals("-"))
					placed.get(i).bl = "";
			}
			throw e;
		}

		int points = 0;
		for (List<Tile> w : formed)
			for (Tile t : w)
				points += t.value();
		for (List<Tile>[] column : g.board)
			for (List<Tile> s : column)
				for (Tile t : s)
					t.fresh = placed.contains(t);
		mine.rack.removeAll(placed);
		g.refill(mine);
		mine.score += points;
		String what = text(formed.get(0)) + " for " + points + (points == 1 ? " point" : " points");
		g.endTurn(mine.account.username + " played " + what);
		if (g.bag.isEmpty() && mine.rack.isEmpty()) {
			Player them = g.opponent(mine);
			g.finished = true;
			g.winner = mine.score > them.score ? mine.account : them.score > mine.score ? them.account : null;
		}
		return status("You played " + what);
	}

	/** Adds the run of stacks through the square along (dx, dy) when it is 2 or more squares long. */
	private static void addRun(Game g, List<List<Tile>> formed, int[] square, int dx, int dy) {
		int x = square[0], y = square[1];
		while (x - dx >= 0 && y - dy >= 0 && g.top(x - dx, y - dy) != null) {
			x -= dx;
			y -= dy;
		}
		List<Tile> run = new ArrayList<>();
		for (; x < SIZE && y < SIZE && g.top(x, y) != null; x += dx, y += dy)
			run.add(g.top(x, y));
		if (run.size() >= 2)
			formed.add(run);
	}

	private static String text(List<Tile> run) {
		StringBuilder sb = new StringBuilder();
		for (Tile t : run)
			sb.append(t.face());
		return sb.toString();
	}

	private JSONObject swap(Game g, Player mine, String ids) throws Exception {
		myTurn(g, mine);
		List<Tile> out = new ArrayList<>();
		for (String id : ids.split("\\|")) {
			if (id.trim().isEmpty())
				continue;
			Tile t = inRack(mine, id);
			if (!out.contains(t))
				out.add(t);
		}
		if (out.isEmpty())
			throw new Fail("No tiles to swap");
		if (out.size() > g.bag.size())
			throw new Fail("Not enough tiles left in the bag");
		mine.rack.removeAll(out);
		for (int i = 0; i < out.size(); i++)
			mine.rack.add(g.bag.remove(g.bag.size() - 1));
		g.bag.addAll(out);
		Collections.shuffle(g.bag, random);
		String n = out.size() + (out.size() == 1 ? " tile" : " tiles");
		g.endTurn(mine.account.username + " swapped " + n);
		return status("You swapped " + n);
	}
}
