// Stand-in for the distributor (DMS) server: the static files under /MobileSyncDataFiles (sync policy, the DSR's
// <DSRCODE>.zip of <Table>.txt SQL files, database backups) and the .NET ASMX web service /MobileSyncService.asmx
// (namespace http://tempuri.org/), all built from the server's tables.
package com.calsalix.stub.server;

import static com.calsalix.stub.server.SfaServer.envelope;
import static com.calsalix.stub.server.SfaServer.fill;
import static com.calsalix.stub.server.SfaServer.json;
import static com.calsalix.stub.server.SfaServer.q;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.calsalix.stub.server.SfaServer.Req;
import com.calsalix.stub.server.SfaServer.Resp;

final class Dms {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** .NET's answer for a file that does not exist (FileTime 0) */
	static final String NO_FILE_TIME = "1601-01-01 08:00:00";
	private static final Pattern DOWNLOAD = Pattern.compile("/MobileSyncDataFiles/Downloads/([^/]+)\\((\\d{8})\\)/([^/]+)");
	private static final Pattern BACKUP = Pattern.compile("/MobileSyncDataFiles/Uploads/DatabaseFile/([^/]+)/([^/]+)");
	private static final Pattern INSERT = Pattern.compile("(?is)\\s*insert\\s+into\\s+([A-Za-z_]\\w*)\\s*\\(([^)]*)\\)\\s*values.*");
	private static final Pattern UPDATE = Pattern.compile("(?is)\\s*update\\s+([A-Za-z_]\\w*)\\s+set\\s+(.*)");
	private static final Pattern ASSIGN = Pattern.compile("(?i)([A-Za-z_]\\w*)\\s*=\\s*(?:'(?:[^']|'')*'|null)");

	private final SfaServer s;

	Dms(SfaServer server) {
		s = server;
	}

	// ----------------------------------------------------------------------------------------------- static files

	/** the DMS sync list (ASCII JSON) */
	String policyJson() {
		return json(envelope(s.textRows("select SYNC_TABLE_NAME, SYNC_FLAG, coalesce(SYNC_SQL,'') SYNC_SQL,"
				+ " coalesce(SYNC_COLUMN_NAMES,'') SYNC_COLUMN_NAMES, coalesce(SYNC_DEL_SQL,'') SYNC_DEL_SQL"
				+ " from DmsSyncPolicy where valid='Y' order by sort")));
	}

	Resp file(Req r) throws IOException {
		Matcher m = DOWNLOAD.matcher(r.path);
		if (m.matches() && s.row("select 1 from Dms where dms_id=?", m.group(1)) != null) {
			String name = m.group(3);
			if (name.equals("MobileSyncPolicy.txt")) {
				return new Resp(200, "text/plain", policyJson().getBytes(StandardCharsets.US_ASCII));
			}
			if (name.endsWith(".zip")) {
				Map<String, byte[]> entries = contents(m.group(1), name.substring(0, name.length() - 4));
				if (entries != null) {
					creationTime(m.group(1), name, entries);
					return new Resp(200, "application/zip", SfaServer.zip(entries));
				}
			}
		}
		m = BACKUP.matcher(r.path);
		if (m.matches()) {
			File f = backup(m.group(1), m.group(2));
			if (f != null && f.isFile()) {
				return new Resp(200, "application/zip", Files.readAllBytes(f.toPath()));
			}
		}
		return Resp.error(404, "SfaServer: no file " + r.path);
	}

	/** one <SYNC_TABLE_NAME>.txt per download entry, SQL statements one a line; null if the DSR is not the DMS's */
	Map<String, byte[]> contents(String dmsId, String dsrCode) {
		Map<String, String> ctx = s.context(new HashMap<>(), dsrCode);
		if (!dmsId.equalsIgnoreCase(ctx.get("dms_id"))) {
			return null;
		}
		Map<String, byte[]> out = new LinkedHashMap<>();
		for (Map<String, Object> p : s.rows("select * from DmsSyncPolicy where valid='Y' and sync_flag<>'U' order by sort")) {
			String table = (String) p.get("SYNC_TABLE_NAME");
			String source = p.get("SOURCE_TABLE") == null ? table : (String) p.get("SOURCE_TABLE");
			String filter = (String) p.get("FILTER_SQL");
			String keys = (String) p.get("KEY_COLUMNS");
			List<String> cols = s.phoneColumns(source);
			StringBuilder sql = new StringBuilder("select ");
			for (int i = 0; i < cols.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(q(cols.get(i)));
			}
			sql.append(" from ").append(q(source)).append(" where ").append(fill(filter == null ? s.defaultFilter(source) : filter, ctx));
			StringBuilder txt = new StringBuilder();
			for (Map<String, Object> row : s.rows(sql.toString())) {
				txt.append(keys == null ? insert(table, row) : update(table, row, keys)).append('\n');
			}
			out.put(table + ".txt", txt.toString().getBytes(StandardCharsets.UTF_8));
		}
		return out;
	}

	private static String insert(String table, Map<String, Object> row) {
		StringBuilder c = new StringBuilder(), v = new StringBuilder();
		row.forEach((k, val) -> {
			c.append(c.length() == 0 ? "" : ",").append(k.toLowerCase());
			v.append(v.length() == 0 ? "" : ",").append(lit(val));
		});
		return "insert into " + table + "(" + c + ") values(" + v + ")";
	}

	private static String update(String table, Map<String, Object> row, String keyColumns) {
		Set<String> keys = new LinkedHashSet<>();
		for (String k : keyColumns.split(",")) {
			keys.add(k.trim().toUpperCase());
		}
		StringBuilder set = new StringBuilder(), where = new StringBuilder();
		row.forEach((k, val) -> {
			StringBuilder b = keys.contains(k) ? where : set;
			b.append(b.length() == 0 ? "" : keys.contains(k) ? " and " : ",").append(k.toLowerCase()).append('=').append(lit(val));
		});
		return "update " + table + " set " + set + " where " + where;
	}

	/** a literal for the phone's line-per-statement files: line breaks become char(10)/char(13) */
	private static String lit(Object v) {
		if (v == null) {
			return "NULL";
		}
		String s = SfaServer.lit(v.toString());
		return s.replace("\r", "'||char(13)||'").replace("\n", "'||char(10)||'");
	}

	/** the "creation time" of the DSR's zip: when its content last changed */
	private String creationTime(String merchant, String fileName, Map<String, byte[]> entries) {
		String hash;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			entries.forEach((k, v) -> {
				md.update(k.getBytes(StandardCharsets.UTF_8));
				md.update(v);
			});
			hash = Base64.getEncoder().encodeToString(md.digest());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		synchronized (s.db) {
			Map<String, Object> row = s.row("select content_hash, creation_time from DmsFile where merchant=? and file_name=?",
					merchant, fileName);
			if (row != null && hash.equals(row.get("CONTENT_HASH"))) {
				return (String) row.get("CREATION_TIME");
			}
			String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
			s.update("delete from DmsFile where merchant=? and file_name=?", merchant, fileName);
			s.update("insert into DmsFile values(?,?,?,?)", merchant, fileName, hash, now);
			return now;
		}
	}

	private File backup(String dsrCode, String fileName) {
		for (String n : new String[] { dsrCode, fileName }) {
			if (n == null || n.isEmpty() || n.equals(".") || n.equals("..") || n.contains("/") || n.contains("\\")) {
				return null;
			}
		}
		return new File(new File(new File(s.fileDir, "DatabaseFile"), dsrCode), fileName);
	}

	// ----------------------------------------------------------------------------------------------------- SOAP

	Resp soap(Req r) throws Exception {
		if (!r.method.equals("POST")) {
			return Resp.error(405, "SfaServer: POST a SOAP 1.1 envelope");
		}
		// the JDK's own parser (a service lookup could pick Android's from android-all under Robolectric)
		DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
		f.setNamespaceAware(true);
		Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body)).getDocumentElement();
		Element call = child(child(root, "Body"), null);
		String method = call == null ? "" : call.getLocalName().trim();
		if (method.isEmpty()) {
			String action = r.headers.getOrDefault("SOAPAction", "").replace("\"", "").trim();
			method = action.substring(action.lastIndexOf('/') + 1);
		}
		Map<String, String> p = new LinkedHashMap<>();
		for (Element e = child(call, null); e != null; e = next(e)) {
			p.put(e.getLocalName(), e.getTextContent());
		}
		switch (method) {
		case "GetFileCreationTime":
			return result(method, getFileCreationTime(p.getOrDefault("merchant", ""), p.getOrDefault("fileName", "")));
		case "UploadFile":
			synchronized (s.db) {
				return result(method, uploadFile(p));
			}
		case "UploadUserDatabaseFile":
			return result(method, uploadUserDatabaseFile(p));
		case "GetUserDatabaseFileList":
			return result(method, String.join("#", names(s.rows("select file_name from UserDatabaseFile"
					+ " where upper(dsr_code)=upper(?) order by file_name", p.getOrDefault("dsrCode", "")))));
		default:
			return fault("Server did not recognize the value of HTTP Header SOAPAction: http://tempuri.org/" + method + ".");
		}
	}

	private String getFileCreationTime(String merchant, String fileName) {
		if (!fileName.endsWith(".zip")) {
			return NO_FILE_TIME;
		}
		Map<String, byte[]> entries = contents(merchant, fileName.substring(0, fileName.length() - 4));
		return entries == null ? NO_FILE_TIME : creationTime(merchant, fileName, entries);
	}

	/** the base64 zip of <Table>.txt files; every statement runs against the server tables (tables and columns
	 * of INSERTs / UPDATEs are created when missing). "" = done, else the error. */
	private String uploadFile(Map<String, String> p) {
		String merchant = p.getOrDefault("merchant", ""), fileName = p.getOrDefault("fileName", "");
		String content = null;
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("merchant") && !e.getKey().equals("fileName")) {
				content = e.getValue();
				break;
			}
		}
		try {
			if (content == null) {
				return "no file content";
			}
			Map<String, byte[]> entries = SfaServer.unzip(Base64.getMimeDecoder().decode(content.trim()));
			String dsr = fileName.endsWith(".zip") ? fileName.substring(0, fileName.length() - 4) : fileName;
			List<String> statements = new ArrayList<>();
			Set<String> inserted = new LinkedHashSet<>();
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				int n = 0;
				for (String line : new String(e.getValue(), StandardCharsets.UTF_8).split("\r?\n")) {
					line = line.trim();
					if (line.isEmpty()) {
						continue;
					}
					Matcher ins = INSERT.matcher(line), upd = UPDATE.matcher(line);
					if (ins.matches()) {
						List<String> cols = new ArrayList<>();
						for (String c : ins.group(2).split(",")) {
							cols.add(c.trim());
						}
						s.ensureTable(ins.group(1), cols);
						inserted.add(ins.group(1));
					} else if (upd.matches() && !s.columns(upd.group(1)).isEmpty()) {
						List<String> cols = new ArrayList<>();
						for (Matcher a = ASSIGN.matcher(upd.group(2)); a.find();) {
							cols.add(a.group(1));
						}
						s.ensureTable(upd.group(1), cols);
					}
					statements.add(line);
					n++;
				}
				counts.put(e.getKey(), n);
			}
			s.transaction(statements);
			for (String t : inserted) {
				if (s.columns(t).contains("SRV_DSR_CODE")) {
					s.update("update " + q(t) + " set SRV_DSR_CODE=? where SRV_DSR_CODE is null", dsr);
				}
			}
			for (Map.Entry<String, Integer> c : counts.entrySet()) {
				s.update("insert into DmsUpload values(?,?,?,?,?)", merchant, fileName, c.getKey(), c.getValue(), SfaServer.now());
			}
			return "";
		} catch (Exception e) {
			System.err.println("SfaServer: DMS UploadFile " + fileName + " refused: " + e);
			return "error: " + e.getMessage();
		}
	}

	/** the backup zip kept under DatabaseFile/<dsrCode>/<fileName>; "" = done, else the error */
	private String uploadUserDatabaseFile(Map<String, String> p) throws IOException {
		String dsr = p.getOrDefault("dsrCode", ""), name = p.getOrDefault("fileName", "");
		File f = backup(dsr, name);
		if (f == null) {
			return "bad file name";
		}
		byte[] data = Base64.getMimeDecoder().decode(p.getOrDefault("base64BinaryTxt", "").trim());
		f.getParentFile().mkdirs();
		try {
			Files.write(f.toPath(), data);
		} catch (IOException e) {
			return "error: " + e;
		}
		s.update("delete from UserDatabaseFile where dsr_code=? and file_name=?", dsr, name);
		s.update("insert into UserDatabaseFile values(?,?,?,?)", dsr, name, data.length, SfaServer.now());
		return "";
	}

	private static List<String> names(List<Map<String, Object>> rows) {
		List<String> out = new ArrayList<>();
		rows.forEach(r -> out.add(String.valueOf(r.values().iterator().next())));
		return out;
	}

	/** <XResponse xmlns="http://tempuri.org/"><XResult>value</XResult></XResponse>; "" gives an empty XResult */
	private static Resp result(String method, String value) {
		String res = method + "Result";
		String inner = value == null || value.isEmpty() ? "<" + res + " />" : "<" + res + ">" + xml(value) + "</" + res + ">";
		return soapEnvelope(200, "<" + method + "Response xmlns=\"http://tempuri.org/\">" + inner + "</" + method + "Response>");
	}

	private static Resp fault(String message) {
		return soapEnvelope(500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml(message)
				+ "</faultstring><detail /></soap:Fault>");
	}

	private static Resp soapEnvelope(int status, String body) {
		String x = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
		return new Resp(status, "text/xml; charset=utf-8", x.getBytes(StandardCharsets.UTF_8));
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** first element child (with that local name when given) */
	private static Element child(Node n, String localName) {
		for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && (localName == null || localName.equals(c.getLocalName()))) {
				return (Element) c;
			}
		}
		return null;
	}

	private static Element next(Element e) {
		for (Node c = e.getNextSibling(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				return (Element) c;
			}
		}
		return null;
	}
}
