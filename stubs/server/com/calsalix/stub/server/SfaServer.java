// Stand-in for the HOME (servlet) and DMS (static files + .NET SOAP) servers of calsalix SFA: one small HTTP server on
// 127.0.0.1 over an in-memory H2 database loaded from seed.sql; every answer is computed from its tables.
// Protocol: shared/notes/server.md. HOME requests: Home; DMS files and SOAP: Dms; plumbing (HTTP, SQL, JSON, zip): here.
package com.calsalix.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SfaServer {

	private static final AtomicInteger SEQ = new AtomicInteger();
	static final Pattern IDENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	final Connection db;
	final File fileDir;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Home home = new Home(this);
	final Dms dms = new Dms(this);

	private SfaServer(int port) throws Exception {
		// the driver directly, not DriverManager: under Robolectric this class and H2 live in a sandbox class loader
		java.util.Properties login = new java.util.Properties();
		login.setProperty("user", "sa");
		login.setProperty("password", "");
		db = new org.h2.Driver().connect("jdbc:h2:mem:sfaserver" + SEQ.incrementAndGet()
				+ ";NON_KEYWORDS=DAY,VALUE,KEY,MONTH,YEAR", login);
		try (Reader seed = seed()) {
			org.h2.tools.RunScript.execute(db, seed);
		}
		fileDir = Files.createTempDirectory("sfa-server-files").toFile();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "sfa-server");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port). */
	public static SfaServer start(int port) {
		try {
			return new SfaServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("SfaServer did not start: " + e, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Folder of the uploaded pictures (type=uploadFile) and database backups. */
	public File getFileDir() {
		return fileDir;
	}

	/** Stops serving, drops the database and deletes the file folder. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		synchronized (db) {
			try {
				db.close();
			} catch (SQLException e) {
				// already closed
			}
		}
		try (java.util.stream.Stream<Path> files = Files.walk(fileDir.toPath())) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		} catch (IOException e) {
			// left behind in the temp folder
		}
	}

	/** Rows of a query against the server's tables; keys are the column labels, looked up ignoring case. */
	public List<Map<String, Object>> query(String sql) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : rows(sql)) {
			Map<String, Object> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			m.putAll(row);
			out.add(m);
		}
		return out;
	}

	/** Runs one SQL statement against the server's tables; returns the update count. */
	public int execute(String sql) {
		return update(sql);
	}

	public static void main(String[] args) throws Exception {
		SfaServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("SfaServer listening on 127.0.0.1:" + s.getPort() + ", files in " + s.getFileDir());
	}

	private static Reader seed() throws IOException {
		InputStream in = SfaServer.class.getClassLoader().getResourceAsStream("seed.sql");
		if (in == null) {
			Path p = Paths.get("stubs/server/seed.sql");
			if (!Files.exists(p)) {
				throw new IOException("seed.sql is neither on the class path nor in ./stubs/server");
			}
			in = Files.newInputStream(p);
		}
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------------------------------------- seed functions

	/** seed.sql DAYS_FROM_TODAY(n): the date n days from today, yyyy-MM-dd. */
	public static String daysFromToday(int n) {
		return LocalDate.now().plusDays(n).toString();
	}

	/** seed.sql MONTH_START(n): the first day of the month n months from now, yyyy-MM-dd. */
	public static String monthStart(int n) {
		return LocalDate.now().withDayOfMonth(1).plusMonths(n).toString();
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	// ---------------------------------------------------------------------------------------------------- HTTP

	/** One request: path and query parameters decoded, body read. */
	static final class Req {
		final String method, path, query, host;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		final byte[] body;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = pct(ex.getRequestURI().getRawPath());
			String q = ex.getRequestURI().getRawQuery();
			String frag = ex.getRequestURI().getRawFragment();
			// the app sends spaces as '#', which a URI parser splits off as a fragment: put it back as a space
			if (frag != null) {
				q = (q == null ? "" : q) + "#" + frag;
			}
			query = q == null ? "" : q.replace('#', ' ');
			// Only the query fills params, unlike a servlet container, which also adds the fields
			// of a posted form body to its parameters; here a posted form stays undecoded in body.
			params.putAll(fields(query));
			ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
			String h = headers.get("Host");
			host = h == null ? "127.0.0.1" : h;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
		}

		/** name=value pairs joined by '&', as a servlet decodes a query or a posted form */
		static Map<String, String> fields(String encoded) {
			Map<String, String> m = new LinkedHashMap<>();
			for (String part : encoded.split("&")) {
				if (!part.isEmpty()) {
					int eq = part.indexOf('=');
					// A name that appears twice keeps its last value here, unlike a servlet's
					// getParameter, which gives the first value.
					m.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
				}
			}
			return m;
		}

		/** the parameter, "" when absent */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** An answer: status, content type, bytes. */
	static final class Resp {
		final int status;
		final String type;
		final byte[] body;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Resp text(String s) {
			return new Resp(200, "text/plain;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Resp zipped(String s) {
			return new Resp(200, "application/zip", zip("data", s.getBytes(StandardCharsets.UTF_8)));
		}

		static Resp error(int status, String message) {
			return new Resp(status, "text/plain;charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange ex) {
		Resp resp;
		String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
		try {
			Req r = new Req(ex);
			path = r.path;
			query = r.query;
			if (r.path.startsWith("/sfa/MobileServlet")) {
				resp = home.serve(r, true);
			} else if (r.path.startsWith("/sfa/MobileUploadServlet")) {
				resp = home.serve(r, false);
			} else if (r.path.startsWith("/MobileSyncService.asmx")) {
				resp = dms.soap(r);
			} else if (r.path.startsWith("/MobileSyncDataFiles/")) {
				resp = dms.file(r);
			} else if (r.path.startsWith("/sfa/apk/") && new File(fileDir, r.path.substring(5)).isFile()) {
				// the published installers (AppVersion.location), kept under <files>/apk
				resp = new Resp(200, "application/vnd.android.package-archive",
						Files.readAllBytes(new File(fileDir, r.path.substring(5)).toPath()));
			} else {
				resp = Resp.error(404, "no such path: " + r.path);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			resp = Resp.error(500, "SfaServer: " + e);
		}
		try {
			update("insert into RequestLog(req_time, method, path, query, status) values(?,?,?,?,?)", now(),
					ex.getRequestMethod(), path, query, resp.status);
		} catch (RuntimeException e) {
			// the database is closed while stopping
		}
		try {
			ex.getResponseHeaders().set("Content-Type", resp.type);
			ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(resp.body);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	/** a query value as a servlet reads it: '+' is a space (the base64 area parameter turns it back), then %XX */
	static String decode(String s) {
		return pct(s.replace('+', ' '));
	}

	/** %XX decoding as UTF-8 */
	static String pct(String s) {
		if (s == null || s.indexOf('%') < 0) {
			return s;
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else {
				byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				b.write(u, 0, u.length);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	// ------------------------------------------------------------------------------------------------------ SQL

	List<Map<String, Object>> rows(String sql, Object... args) {
		synchronized (db) {
			try (PreparedStatement ps = db.prepareStatement(sql)) {
				for (int i = 0; i < args.length; i++) {
					ps.setObject(i + 1, args[i]);
				}
				List<Map<String, Object>> out = new ArrayList<>();
				try (ResultSet rs = ps.executeQuery()) {
					ResultSetMetaData md = rs.getMetaData();
					while (rs.next()) {
						Map<String, Object> row = new LinkedHashMap<>();
						for (int i = 1; i <= md.getColumnCount(); i++) {
							row.put(md.getColumnLabel(i), rs.getObject(i));
						}
						out.add(row);
					}
				}
				return out;
			} catch (SQLException e) {
				throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
			}
		}
	}

	/** rows with every value as text (NULL stays null): what the phone's JSON carries */
	List<Map<String, Object>> textRows(String sql, Object... args) {
		return textRowsOf(rows(sql, args));
	}

	static List<Map<String, Object>> textRowsOf(List<Map<String, Object>> rows) {
		for (Map<String, Object> row : rows) {
			row.replaceAll((k, v) -> v == null ? null : v.toString());
		}
		return rows;
	}

	Map<String, Object> row(String sql, Object... args) {
		List<Map<String, Object>> r = rows(sql, args);
		return r.isEmpty() ? null : r.get(0);
	}

	/** first column of the first row as text, null when there is none */
	String str(String sql, Object... args) {
		Map<String, Object> r = row(sql, args);
		Object v = r == null ? null : r.values().iterator().next();
		return v == null ? null : v.toString();
	}

	int update(String sql, Object... args) {
		synchronized (db) {
			try (PreparedStatement ps = db.prepareStatement(sql)) {
				for (int i = 0; i < args.length; i++) {
					ps.setObject(i + 1, args[i]);
				}
				return ps.executeUpdate();
			} catch (SQLException e) {
				throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
			}
		}
	}

	/** runs statements in one transaction; all or nothing */
	void transaction(List<String> statements) throws SQLException {
		synchronized (db) {
			db.setAutoCommit(false);
			try (Statement st = db.createStatement()) {
				for (String s : statements) {
					st.execute(s);
				}
				db.commit();
			} catch (SQLException e) {
				db.rollback();
				throw e;
			} finally {
				db.setAutoCommit(true);
			}
		}
	}

	/** the table's (or view's) columns in upper case, empty when it does not exist */
	List<String> columns(String table) {
		List<String> cols = new ArrayList<>();
		for (Map<String, Object> r : rows("select COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA='PUBLIC'"
				+ " and TABLE_NAME=? order by ORDINAL_POSITION", table.toUpperCase())) {
			cols.add((String) r.get("COLUMN_NAME"));
		}
		return cols;
	}

	/** columns the phone gets: all but the server-only SRV_* ones */
	List<String> phoneColumns(String table) {
		List<String> cols = columns(table);
		cols.removeIf(c -> c.startsWith("SRV_"));
		return cols;
	}

	/** creates the table or adds the missing columns (all text), for rows the phone sends */
	void ensureTable(String table, Collection<String> cols) {
		ident(table);
		List<String> have = columns(table);
		if (have.isEmpty()) {
			StringBuilder ddl = new StringBuilder("create table ").append(q(table)).append('(');
			for (String c : cols) {
				ddl.append(q(ident(c))).append(" varchar, ");
			}
			ddl.append("SRV_DSR_CODE varchar, SRV_TIME varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'))");
			update(ddl.toString());
		} else {
			for (String c : cols) {
				if (!have.contains(ident(c).toUpperCase())) {
					update("alter table " + q(table) + " add column " + q(c) + " varchar");
				}
			}
		}
	}

	/** stores rows (column → text) in the table in one transaction, creating what is missing */
	void insertRows(String table, List<Map<String, String>> rows, String dsrCode) throws SQLException {
		synchronized (db) {
			insertRowsLocked(table, rows, dsrCode);
		}
	}

	private void insertRowsLocked(String table, List<Map<String, String>> rows, String dsrCode) throws SQLException {
		java.util.Set<String> cols = new java.util.LinkedHashSet<>();
		rows.forEach(r -> cols.addAll(r.keySet()));
		ensureTable(table, cols);
		boolean owner = columns(table).contains("SRV_DSR_CODE");
		List<String> sql = new ArrayList<>();
		for (Map<String, String> r : rows) {
			StringBuilder names = new StringBuilder(), values = new StringBuilder();
			for (Map.Entry<String, String> e : r.entrySet()) {
				names.append(names.length() == 0 ? "" : ",").append(q(e.getKey()));
				values.append(values.length() == 0 ? "" : ",").append(lit(e.getValue()));
			}
			if (owner) {
				names.append(names.length() == 0 ? "" : ",").append("SRV_DSR_CODE");
				values.append(values.length() == 0 ? "" : ",").append(lit(dsrCode));
			}
			sql.add("insert into " + q(table) + "(" + names + ") values(" + values + ")");
		}
		transaction(sql);
	}

	static String ident(String s) {
		if (s == null || !IDENT.matcher(s).matches()) {
			throw new IllegalArgumentException("not a table/column name: " + s);
		}
		return s;
	}

	/** quoted identifier, upper case like H2's unquoted ones */
	static String q(String ident) {
		return '"' + ident(ident).toUpperCase() + '"';
	}

	/** SQL literal */
	static String lit(String v) {
		return v == null ? "NULL" : "'" + v.replace("'", "''") + "'";
	}

	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

	/** replaces {name} by the value of ctx (quotes doubled, "" when absent) */
	static String fill(String template, Map<String, String> ctx) {
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String v = ctx.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v.replace("'", "''")));
		}
		return m.appendTail(sb).toString();
	}

	/** Where-clause for sending a table to a user when no filter is configured: the owner / DMS columns it has. */
	String defaultFilter(String table) {
		List<String> cols = columns(table);
		List<String> parts = new ArrayList<>();
		String[][] owners = { { "DSR_CODE", "dsr_code" }, { "SRV_DSR_CODE", "dsr_code" }, { "DMS_ID", "dms_id" },
				{ "SRV_DMS_ID", "dms_id" } };
		for (String[] o : owners) {
			if (cols.contains(o[0])) {
				parts.add("(" + o[0] + " is null or " + o[0] + "='{" + o[1] + "}')");
			}
		}
		return parts.isEmpty() ? "1=1" : String.join(" and ", parts);
	}

	/** The user the request is about (Staff row, lower-case keys) merged over the request parameters. */
	Map<String, String> context(Map<String, String> params, String staffCode) {
		Map<String, String> ctx = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		ctx.putAll(params);
		Map<String, Object> s = staffCode == null || staffCode.isEmpty() ? null
				: row("select s.staff_code dsr_code, s.staff_name dsr_name, s.account_type, s.dsr_type, s.dms_id,"
						+ " s.storage, s.sub_division, d.dms_name, d.dms_region from Staff s left join Dms d"
						+ " on d.dms_id=s.dms_id where upper(s.staff_code)=upper(?)", staffCode);
		if (s != null) {
			s.forEach((k, v) -> ctx.put(k.toLowerCase(), v == null ? "" : v.toString()));
		}
		return ctx;
	}

	// ----------------------------------------------------------------------------------------------------- JSON

	/** {"rows":N,"data":[...]} */
	static Map<String, Object> envelope(List<? extends Map<String, Object>> data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("rows", data.size());
		m.put("data", data);
		return m;
	}

	/** JSON text; every non-ASCII character as \\uXXXX */
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		json(sb, o);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void json(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				sb.append(first ? "" : ",");
				first = false;
				json(sb, e.getKey());
				sb.append(':');
				json(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object e : (Collection<Object>) o) {
				sb.append(first ? "" : ",");
				first = false;
				json(sb, e);
			}
			sb.append(']');
		} else {
			String s = o.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c > 0x7e) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	/** Parses JSON into Map / List / String (numbers and booleans as their text) / null. */
	static Object parseJson(String s) {
		int[] pos = { 0 };
		Object v = value(s, pos);
		skip(s, pos);
		if (pos[0] != s.length()) {
			throw new IllegalArgumentException("JSON: trailing text at " + pos[0]);
		}
		return v;
	}

	private static Object value(String s, int[] p) {
		skip(s, p);
		if (p[0] >= s.length()) {
			throw new IllegalArgumentException("JSON: unexpected end");
		}
		char c = s.charAt(p[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			p[0]++;
			skip(s, p);
			if (s.charAt(p[0]) == '}') {
				p[0]++;
				return m;
			}
			while (true) {
				skip(s, p);
				String k = (String) value(s, p);
				skip(s, p);
				expect(s, p, ':');
				m.put(k, value(s, p));
				skip(s, p);
				if (s.charAt(p[0]) == ',') {
					p[0]++;
				} else {
					expect(s, p, '}');
					return m;
				}
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			p[0]++;
			skip(s, p);
			if (s.charAt(p[0]) == ']') {
				p[0]++;
				return l;
			}
			while (true) {
				l.add(value(s, p));
				skip(s, p);
				if (s.charAt(p[0]) == ',') {
					p[0]++;
				} else {
					expect(s, p, ']');
					return l;
				}
			}
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			p[0]++;
			while (true) {
				char d = s.charAt(p[0]++);
				if (d == '"') {
					return sb.toString();
				}
				if (d == '\\') {
					char e = s.charAt(p[0]++);
					switch (e) {
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
					default: sb.append(e);
					}
				} else {
					sb.append(d);
				}
			}
		}
		int start = p[0];
		while (p[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(p[0])) < 0) {
			p[0]++;
		}
		String word = s.substring(start, p[0]);
		if (word.equals("null")) {
			return null;
		}
		if (word.isEmpty()) {
			throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
		}
		return word;
	}

	private static void skip(String s, int[] p) {
		while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) {
			p[0]++;
		}
	}

	private static void expect(String s, int[] p, char c) {
		if (p[0] >= s.length() || s.charAt(p[0]) != c) {
			throw new IllegalArgumentException("JSON: '" + c + "' expected at " + p[0]);
		}
		p[0]++;
	}

	// ------------------------------------------------------------------------------------------------------ zip

	/** a normal zip archive (with central directory) holding one entry */
	static byte[] zip(String name, byte[] data) {
		Map<String, byte[]> m = new LinkedHashMap<>();
		m.put(name, data);
		return zip(m);
	}

	static byte[] zip(Map<String, byte[]> entries) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bos)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				z.putNextEntry(new ZipEntry(e.getKey()));
				z.write(e.getValue());
				z.closeEntry();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	/** entries of a zip read as a stream, so archives without a central directory work too */
	static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> out = new LinkedHashMap<>();
		try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				if (!e.isDirectory()) {
					out.put(e.getName(), z.readAllBytes());
				}
			}
		}
		return out;
	}
}
