// Stand-in for the HOME server's servlets (/sfa/MobileServlet and /sfa/MobileUploadServlet): one small method per
// request type (type=...), each computing its answer from the server's tables.
package com.calsalix.stub.server;

import static com.calsalix.stub.server.SfaServer.envelope;
import static com.calsalix.stub.server.SfaServer.fill;
import static com.calsalix.stub.server.SfaServer.ident;
import static com.calsalix.stub.server.SfaServer.json;
import static com.calsalix.stub.server.SfaServer.lit;
import static com.calsalix.stub.server.SfaServer.q;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.calsalix.stub.server.SfaServer.Req;
import com.calsalix.stub.server.SfaServer.Resp;

final class Home {

	interface Handler {
		/** a String / Map answer is zipped on MobileServlet and plain on MobileUploadServlet; a Resp is sent as is */
		Object handle(Req r) throws Exception;
	}

	private static final String ZERO_LLT = "0001-01-01";

	private final SfaServer s;
	private final Map<String, Handler> types = new HashMap<>();

	Home(SfaServer server) {
		s = server;
		types.put("login", this::login);
		types.put("version", this::version);
		types.put("syncControl", this::syncControl);
		types.put("detail", this::detail);
		types.put("download", this::download);
		types.put("downloadASC", this::downloadAsc);
		types.put("upload", this::upload);
		types.put("uploadFile", this::uploadFile);
		types.put("dmsOrder", r -> s.dms.policyJson());
		types.put("downloadFileByName", this::downloadFileByName);
		types.put("downloadFileById", this::downloadFileById);
		types.put("upVersion", this::upVersion);
		types.put("upPhone", this::upPhone);
		types.put("area", this::area);
		types.put("pJP", this::pjp);
		types.put("checkVDsr", this::checkVDsr);
		types.put("workAttendance", this::workAttendance);
		types.put("linkageCustomer", this::linkageCustomer);
		types.put("custChannel", this::custChannel);
		types.put("repassword", this::repassword);
		types.put("salary", this::salary);
		types.put("tuangouSubmit", this::tuangouSubmit);
		types.put("visitReport", this::visitReport);
		types.put("collectHeadReport", this::collectHeadReport);
		types.put("collectDetailReport", this::collectDetailReport);
		types.put("collectDetail2Report", this::collectDetail2Report);
		types.put("kPIAccessReport", this::kPIAccessReport);
	}

	Resp serve(Req r, boolean mobileServlet) throws Exception {
		Handler h = types.get(r.p("type"));
		if (h == null) {
			return Resp.error(501, "SfaServer: type=" + r.p("type") + " is not implemented");
		}
		Object out = h.handle(r);
		if (out instanceof Resp) {
			return (Resp) out;
		}
		String text = out instanceof String ? (String) out : json(out);
		return mobileServlet ? Resp.zipped(text) : Resp.text(text);
	}

	/** the user a request is about */
	private static String staffCode(Req r) {
		for (String k : new String[] { "dsr_code", "dsrCode", "a", "usr" }) {
			if (!r.p(k).isEmpty()) {
				return r.p(k);
			}
		}
		return "";
	}

	// ---------------------------------------------------------------------------------------------- login, sync

	/** "-1" for a wrong user/password (posted as a form), else the user's 8 fields */
	private Object login(Req r) {
		Map<String, String> f = Req.fields(new String(r.body, StandardCharsets.UTF_8));
		List<Map<String, Object>> rows = s.textRows("select s.DSR_TYPE, s.ACCOUNT_TYPE, s.STAFF_CODE, s.STAFF_NAME,"
				+ " s.PASSWORD, s.DMS_ID, d.DMS_NAME, d.DMS_REGION from Staff s join Dms d on d.dms_id=s.dms_id"
				+ " where upper(s.staff_code)=upper(?) and s.password=? and s.valid='Y'", f.get("usr"), f.get("pwd"));
		return rows.isEmpty() ? "-1" : envelope(rows);
	}

	/** the newest published version; a relative LOCATION points at this server */
	private Object version(Req r) {
		List<Map<String, Object>> rows = s.textRows("select VERSION, LOCATION from AppVersion"
				+ " order by cast(version as bigint) desc limit 1");
		for (Map<String, Object> row : rows) {
			Object loc = row.get("LOCATION");
			if (loc != null && loc.toString().startsWith("/")) {
				row.put("LOCATION", "http://" + r.host + loc);
			}
		}
		return envelope(rows);
	}

	/** "1" = nothing to report, else the product / collect change dates */
	private Object syncControl(Req r) {
		List<Map<String, Object>> rows = s.textRows("select PARAM_TYPE, PARAM_DATE || '.0' PARAM_DATE from SyncParam"
				+ " order by param_type");
		return rows.isEmpty() ? "1" : envelope(rows);
	}

	/** the sync-control list of the account type (style = one of the ad-hoc lists) */
	private Object detail(Req r) {
		return envelope(s.textRows("select SYNC_TABLE_NAME, SYNC_FLAG, coalesce(STATUS,'') STATUS,"
				+ " coalesce(SYNC_SQL,'') SYNC_SQL, coalesce(SYNC_DEL_SQL,'') SYNC_DEL_SQL,"
				+ " coalesce(SYNC_INCREMENT_FLAG,'N') SYNC_INCREMENT_FLAG from SyncControl"
				+ " where coalesce(style,'')=? and valid='Y'"
				+ " and (account_types is null or ','||account_types||',' like ?) order by sort",
				r.p("style"), "%," + r.p("account_type") + ",%"));
	}

	/** the rows of table `class` meant for the user */
	private Object download(Req r) {
		String table = ident(r.p("class"));
		return rowsFor(r, table, s.str("select filter_sql from SyncControl where upper(sync_table_name)=upper(?)"
				+ " and style is null order by sort limit 1", table), r.params);
	}

	/** ad-hoc download; STATUS names the ad-hoc list (style) whose FILTER_SQL applies */
	private Object downloadAsc(Req r) {
		String table = ident(r.p("class"));
		Map<String, Object> row = s.row("select filter_sql from SyncControl where upper(sync_table_name)=upper(?)"
				+ " order by case when style=? then 0 when style is not null then 1 else 2 end, sort limit 1",
				table, r.p("status"));
		Map<String, String> params = new LinkedHashMap<>(r.params);
		// Visit/Audit searches send store_code URL-encoded twice
		params.put("store_code", twice(r.p("store_code")));
		return rowsFor(r, table, row == null ? null : (String) row.get("FILTER_SQL"), params);
	}

	private Object rowsFor(Req r, String table, String filter, Map<String, String> params) {
		List<String> cols = s.phoneColumns(table);
		if (cols.isEmpty()) {
			return Resp.error(500, "SfaServer: no table " + table);
		}
		Map<String, String> ctx = s.context(params, staffCode(r));
		String where = "(" + fill(filter == null ? s.defaultFilter(table) : filter, ctx) + ")";
		String llt = r.p("llt");
		if (!llt.isEmpty() && !llt.startsWith(ZERO_LLT) && s.columns(table).contains("UPDATE_TIME")) {
			where += " and UPDATE_TIME > " + lit(llt.replace('_', ' '));
		}
		StringBuilder sql = new StringBuilder("select ");
		for (int i = 0; i < cols.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(q(cols.get(i)));
		}
		sql.append(" from ").append(q(table)).append(" where ").append(where);
		return envelope(s.textRows(sql.toString()));
	}

	/** the rows of the phone's queryForJSON (first entry of a zip without central directory) into table `class` */
	@SuppressWarnings("unchecked")
	private Object upload(Req r) {
		try {
			String table = ident(r.p("class"));
			Map<String, byte[]> entries = SfaServer.unzip(r.body);
			if (entries.isEmpty()) {
				return "-1";
			}
			Object o = SfaServer.parseJson(new String(entries.values().iterator().next(), StandardCharsets.UTF_8).trim());
			List<Object> data = o instanceof Map ? (List<Object>) ((Map<String, Object>) o).get("data") : (List<Object>) o;
			List<Map<String, String>> rows = new ArrayList<>();
			for (Object e : data == null ? new ArrayList<>() : data) {
				Map<String, String> row = new LinkedHashMap<>();
				((Map<String, Object>) e).forEach((k, v) -> row.put(k, v == null ? null : v.toString()));
				rows.add(row);
			}
			if (!rows.isEmpty()) {
				s.insertRows(table, rows, staffCode(r));
			}
			return "0";
		} catch (Exception e) {
			System.err.println("SfaServer: upload of " + r.p("class") + " refused: " + e);
			return "-1";
		}
	}

	// ---------------------------------------------------------------------------------------------------- files

	/** raw picture bytes kept in the file folder; the body is exactly "0" */
	private Object uploadFile(Req r) throws IOException {
		File f = file(r.p("fnm"));
		if (f == null) {
			return Resp.text("-1");
		}
		Files.write(f.toPath(), r.body);
		s.update("insert into UploadedFile values(?,?,?,?)", f.getName(), r.p("flag"), r.body.length, SfaServer.now());
		return Resp.text("0");
	}

	private Object downloadFileByName(Req r) throws IOException {
		String name = r.p("fileName");
		return picture(name, s.str("select title from ServerFile where file_name=?", name));
	}

	private Object downloadFileById(Req r) throws IOException {
		String id = r.p("mongoId");
		return picture(id, s.str("select coalesce(title, mongo_id) from ServerFile where mongo_id=?", id));
	}

	/** an uploaded file of that name, else a picture generated for a file the tables name, else 404 */
	private Resp picture(String name, String title) throws IOException {
		File f = file(name);
		if (f != null && f.isFile()) {
			return new Resp(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
		}
		if (title == null) {
			return Resp.error(404, "SfaServer: no file " + name);
		}
		return new Resp(200, "image/jpeg", jpeg(name));
	}

	private File file(String name) {
		if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/") || name.contains("\\")) {
			return null;
		}
		return new File(s.fileDir, name);
	}

	static byte[] jpeg(String seed) throws IOException {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		int h = seed.hashCode();
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x40 + (h & 0x7f), 0x40 + (h >> 8 & 0x7f), 0x40 + (h >> 16 & 0x7f)));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.fillOval(24, 24, 48, 48);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bos);
		return bos.toByteArray();
	}

	private Object upVersion(Req r) {
		s.update("update Staff set app_version=? where upper(staff_code)=upper(?)", r.p("version"), staffCode(r));
		return Resp.text("0");
	}

	private Object upPhone(Req r) {
		s.update("update Staff set phone=? where upper(staff_code)=upper(?)", r.p("phone"), staffCode(r));
		return Resp.text("0");
	}

	// ------------------------------------------------------------------------------------------ screens' lookups

	/** province / city / county / town pickers (cascade=down by parent code or base64 name), or cascade=up
	 * from a town: [city, county, town, (chain of para2)] */
	private Object area(Req r) {
		String dest = r.p("dest"), para = r.p("para");
		if (r.p("cascade").equals("up")) {
			List<Map<String, Object>> out = new ArrayList<>();
			Map<String, Object> town = s.row("select ORG_CODE, ORG_NAME, PARENT_CODE from Area where org_code=?", para);
			Map<String, Object> county = town == null ? null
					: s.row("select ORG_CODE, ORG_NAME, PARENT_CODE from Area where org_code=?", town.get("PARENT_CODE"));
			Map<String, Object> city = county == null ? null
					: s.row("select ORG_CODE, ORG_NAME, PARENT_CODE from Area where org_code=?", county.get("PARENT_CODE"));
			if (city == null) {
				return envelope(out);
			}
			for (Map<String, Object> m : List.of(city, county, town)) {
				m.remove("PARENT_CODE");
				out.add(m);
			}
			String chain = r.p("para2");
			Map<String, Object> link = s.row("select code ORG_CODE, name ORG_NAME from LinkageCustomer where code=?"
					+ " union all select l.code, l.name from Customer c join LinkageCustomer l"
					+ " on l.code=c.linkage_customer_code where c.code=? or c.src_code=?", chain, chain, chain);
			if (link != null) {
				out.add(link);
			}
			return envelope(SfaServer.textRowsOf(out));
		}
		int level = dest.equals("province") ? 1 : dest.equals("city") ? 2 : dest.equals("county") ? 3 : 4;
		if (level == 1) {
			return envelope(s.textRows("select ORG_CODE, ORG_NAME from Area where org_level=1 order by org_code"));
		}
		String parent = para;
		if (r.p("para_type").equals("name")) {
			parent = s.str("select org_code from Area where org_name=? and org_level=? order by org_code limit 1",
					base64Text(para), level - 1);
		}
		return envelope(s.textRows("select ORG_CODE, ORG_NAME from Area where parent_code=? and org_level=?"
				+ " order by org_code", parent, level));
	}

	private static String base64Text(String b64) {
		try {
			return new String(Base64.getMimeDecoder().decode(b64.trim().replace(' ', '+')), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return b64;
		}
	}

	/** PJP execution of this month up to today */
	private Object pjp(Req r) {
		String dsr = r.p("dsrCode");
		if (s.row("select 1 from Staff where upper(staff_code)=upper(?)", dsr) == null) {
			return "-1";
		}
		String from = SfaServer.monthStart(0), today = SfaServer.daysFromToday(0);
		long planned = count("select count(*) from RoutePlan where upper(dsr_code)=upper(?) and route_date between ? and ?",
				dsr, from, today);
		long actual = count("select count(distinct visit_id) from Visit where upper(dsr_code)=upper(?)"
				+ " and substr(start_time,1,10) between ? and ?", dsr, from, today);
		long kept = count("select count(*) from RoutePlan p where upper(p.dsr_code)=upper(?) and p.route_date between ? and ?"
				+ " and exists(select 1 from Visit v where v.dsr_code=p.dsr_code and v.cust_code=p.cust_code"
				+ " and substr(v.start_time,1,10)=p.route_date)", dsr, from, today);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("MONSTART", from);
		row.put("TODAY", today);
		row.put("PJP_COUNT", String.valueOf(planned));
		row.put("ACTUAL_VISIT_COUNT", String.valueOf(actual));
		row.put("PJP_VISIT_COUNT", String.valueOf(kept));
		row.put("PERCENT", planned == 0 ? "N/A" : String.valueOf(Math.round(kept * 1000.0 / planned) / 10.0));
		return envelope(List.of(row));
	}

	private long count(String sql, Object... args) {
		return Long.parseLong(s.str(sql, args));
	}

	/** "1" = a VDSR whose warehouse position has not been collected yet */
	private Object checkVDsr(Req r) {
		String dsr = staffCode(r);
		boolean vdsr = "VDSR".equals(s.str("select dsr_type from Staff where upper(staff_code)=upper(?)", dsr));
		return vdsr && count("select count(*) from store_house_collect where upper(dsr_code)=upper(?)", dsr) == 0 ? "1" : "0";
	}

	/** the user's uploaded check-ins, newest first */
	private Object workAttendance(Req r) {
		return envelope(s.textRows("select substr(w.check_time,1,10) DAYS, coalesce(t.remark, w.check_type)"
				+ " || case when coalesce(w.remark,'')<>'' then ' (' || w.remark || ')' else '' end PARA_DESC,"
				+ " substr(w.check_time,12) TIME from WorkAttendance w left join AttendanceType t"
				+ " on t.check_type=w.check_type where upper(w.dsr_code)=upper(?) order by w.check_time desc",
				r.p("dsrCode")));
	}

	/** chain stores (for the new-store form) */
	private Object linkageCustomer(Req r) {
		return envelope(s.textRows("select code CUSTOMER_CODE, name CUSTOMER_NAME from LinkageCustomer order by code"));
	}

	/** new password hash; "0" = changed */
	private Object repassword(Req r) {
		String pwd = r.p("password");
		if (pwd.isEmpty()) {
			return "-1";
		}
		int n = s.update("update Staff set password=?, update_time=? where upper(staff_code)=upper(?)", pwd,
				SfaServer.now(), staffCode(r));
		return n == 1 ? "0" : "-1";
	}

	/** salary appeals of user a. c=3 may item d of month b be appealed ("YY", "YN" already appealed, "NN" outside
	 * the month's window); c=4 the user's appeals; c=5 (upload servlet) files one, b..h encoded twice; c=6 the items
	 * of month b already appealed */
	private Object salary(Req r) {
		String dsr = staffCode(r), month = twice(r.p("b")), item = twice(r.p("d"));
		switch (r.p("c")) {
		case "3":
			return appealable(dsr, month, item);
		case "4":
			return envelope(s.textRows("select MONTH_CODE, CREATE_DATE, ITEM_NAME, STATUS, coalesce(APPEAL_RESULT,'')"
					+ " APPEAL_RESULT from SalaryAppeal where upper(dsr_code)=upper(?) order by create_date desc", dsr));
		case "5":
			if (!"YY".equals(appealable(dsr, month, item))) {
				return "-1";
			}
			s.update("insert into SalaryAppeal values(?,?,?,?,?,?,?,?,'待处理',null)", dsr, month, item, twice(r.p("e")),
					twice(r.p("f")), twice(r.p("g")), twice(r.p("h")), SfaServer.now());
			return "0";
		case "6":
			return envelope(s.textRows("select ITEM_CODE from SalaryAppeal where upper(dsr_code)=upper(?) and month_code=?",
					dsr, month));
		default:
			return "-1";
		}
	}

	/** the second decoding of a value the app encoded twice */
	private static String twice(String v) {
		return SfaServer.decode(v);
	}

	private String appealable(String dsr, String month, String item) {
		if (count("select count(*) from SalaryAppeal where upper(dsr_code)=upper(?) and month_code=? and item_code=?",
				dsr, month, item) > 0) {
			return "YN";
		}
		String today = SfaServer.daysFromToday(0);
		return count("select count(*) from SalaryAppealWindow where month_code=? and open_date<=? and close_date>?",
				month, today, today) > 0 ? "YY" : "NN";
	}

	/** a store's channel may change once a year: Y, or N with the last approved change and the next allowed date */
	private Object custChannel(Req r) {
		String last = s.str("select max(substr(update_time,1,10)) from CustomerAdd where src_code=? and collect_type='2'"
				+ " and flag='1'", r.p("src_code"));
		String next = last == null ? "" : java.time.LocalDate.parse(last).plusYears(1).toString();
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("STATUS", last == null || next.compareTo(SfaServer.daysFromToday(0)) <= 0 ? "Y" : "N");
		row.put("CHANNEL_DATE", last == null ? "" : last);
		row.put("NEXT_CHANNEL_DATE", next);
		return envelope(List.of(row));
	}

	/** a group-buy record posted as a form (TuangAddAct, TuangUpdateAct, TuangCollectMainAct); stored by
	 * collect_code (a resubmission replaces it); answered with the JSON string "接收成功" when its token
	 * (md5 of account code + customer phone) holds */
	private Object tuangouSubmit(Req r) throws Exception {
		Map<String, String> f = Req.fields(new String(r.body, StandardCharsets.UTF_8));
		String code = f.getOrDefault("collect_code", "");
		String token = md5(f.getOrDefault("account_code", "") + f.getOrDefault("customer_phone", ""));
		if (code.isEmpty() || !token.equalsIgnoreCase(f.getOrDefault("token", ""))) {
			return Resp.text("\"校验失败\"");
		}
		String[] cols = { "collect_code", "account_code", "account_name", "province_code", "province_name", "city_code",
				"city_name", "store_code", "store_name", "arera_code", "arera_name", "qudao_code", "qudao_name",
				"kehuleixing_code", "kehuleixing_name", "salesperson_name", "salesperson_phone", "customer_name",
				"customer_phone", "amount", "sales_date", "receipt_number", "sales_documents", "voucher_save",
				"receipt_image", "bill_image", "create_date" };
		Object[] vals = new Object[cols.length + 1];
		for (int i = 0; i < cols.length; i++) {
			vals[i] = f.get(cols[i]);
		}
		vals[cols.length] = SfaServer.now();
		s.update("delete from TuangouSubmit where collect_code=?", code);
		s.update("insert into TuangouSubmit(" + String.join(",", cols) + ", receive_time) values("
				+ "?,".repeat(cols.length) + "?)", vals);
		return Resp.text("\"接收成功\"");
	}

	private static String md5(String text) throws java.security.NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------------- perfect-store reports

	/** the collect feedback the phones uploaded: ordinary items and second-display lines */
	private static final String FEEDBACK = "(select visit_id, cust_code, dsr_code, dc_head_id, update_time"
			+ " from DisplayCollectFeedback union all select visit_id, cust_code, dsr_code, dc_head_id, update_time"
			+ " from SecondDisplayCollectFeedback)";

	/** visits with uploaded collects of a kind, 30 a page; tag 1 = everyone, 2 = one account, 0 = account and store */
	private Object visitReport(Req r) {
		StringBuilder where = new StringBuilder("h.collect_kind=?");
		List<Object> args = new ArrayList<>();
		args.add(r.p("collect_kind"));
		if (!r.p("tag").equals("1")) {
			where.append(" and upper(f.dsr_code)=upper(?)");
			args.add(r.p("account_code"));
		}
		if (r.p("tag").equals("0")) {
			where.append(" and f.cust_code in (select code from Customer where code=? or src_code=?)");
			args.add(r.p("cust_code"));
			args.add(r.p("cust_code"));
		}
		args.add(r.p("starttime"));
		args.add(r.p("endtime"));
		int page = r.p("page").isEmpty() ? 0 : Integer.parseInt(r.p("page"));
		List<Map<String, Object>> rows = s.textRows("select * from (select f.visit_id VISIT_ID, c.code STORE_CODE,"
				+ " c.name STORE_NAME, h.collect_kind COLLECT_KIND, min(coalesce(v.start_time, f.update_time)) CREATE_DATE,"
				+ " '已提交' SUBMIT_STATUS, f.visit_id ID, coalesce(ch.name, '') CHANNEL_NAME, coalesce(k.name, h.collect_kind)"
				+ " COLLECT_TITLE from " + FEEDBACK + " f join DisplayCollectHead h on h.dc_head_id=f.dc_head_id"
				+ " left join Customer c on c.code=f.cust_code left join Channel ch on ch.code=c.type"
				+ " left join DisplayCollectKind k on k.code=h.collect_kind left join Visit v on v.visit_id=f.visit_id"
				+ " where " + where + " group by f.visit_id, c.code, c.name, h.collect_kind, ch.name, k.name) x"
				+ " where substr(CREATE_DATE,1,10) between ? and ? order by CREATE_DATE desc, VISIT_ID"
				+ " limit 30 offset " + page * 30, args.toArray());
		return rows.isEmpty() ? "-1" : envelope(rows);
	}

	/** the plans of that kind collected in the visit, with items answered / items of the plan */
	private Object collectHeadReport(Req r) {
		List<Map<String, Object>> rows = s.textRows("select f.visit_id VISIT_ID, h.dc_head_id COLLECT_HEAD_ID,"
				+ " h.dc_name COLLECT_TITLE, '已上传' UPLOAD_STATUS, count(*) SUBMIT_COUNT,"
				+ " (select count(*) from DisplayCollectDetail d where d.dc_head_id=h.dc_head_id) TARGET_COUNT"
				+ " from " + FEEDBACK + " f join DisplayCollectHead h on h.dc_head_id=f.dc_head_id"
				+ " where f.visit_id=? and h.collect_kind=? group by f.visit_id, h.dc_head_id, h.dc_name, h.sort"
				+ " order by h.sort", r.p("visit_id"), r.p("collect_kind"));
		return rows.isEmpty() ? "-1" : envelope(rows);
	}

	/** the answers of one plan in the visit */
	private Object collectDetailReport(Req r) {
		List<Map<String, Object>> rows = s.textRows("select d.dc_detail_content PRODUCT_NAME, d.dc_detail_type COLLECT_TYPE,"
				+ " coalesce(d.dc_detail_option, '') COLLECT_OPTION, coalesce(f.feedback_content, '') RESPONSE_CONTENT"
				+ " from DisplayCollectFeedback f join DisplayCollectDetail d on d.dc_detail_id=f.dc_detail_id"
				+ " where f.visit_id=? and f.dc_head_id=? order by cast(d.sort as int)", r.p("visit_id"),
				r.p("collect_head_id"));
		return rows.isEmpty() ? "-1" : envelope(rows);
	}

	/** the second-display lines of the visit, names from the display / location types and the category tree */
	private Object collectDetail2Report(Req r) {
		List<Map<String, Object>> rows = s.textRows("select coalesce(dt.name, '') DISPLAYTYPE_NAME,"
				+ " coalesce(lt.name, '') LOCATIONTYPE_NAME, coalesce(c1.product_chinese, '') CATEGORY_NAME,"
				+ " coalesce(c2.product_chinese, '') BRAND_NAME, coalesce(c3.product_chinese, '') SUBBRAND_NAME,"
				+ " coalesce(c4.product_chinese, '') SUBCATEGORY_NAME, coalesce(f.area, '') AREA"
				+ " from SecondDisplayCollectFeedback f left join DisplayType dt on dt.code=f.type"
				+ " left join LocationType lt on lt.code=f.place left join CategoryTree c1 on c1.code=f.category_code"
				+ " left join CategoryTree c2 on c2.code=f.brand_code left join CategoryTree c3 on c3.code=f.sub_brand_code"
				+ " left join CategoryTree c4 on c4.code=f.sub_category_code where f.visit_id=? and f.dc_head_id=?"
				+ " order by f.auto_num, f.sub_auto_num", r.p("visit_id"), r.p("collect_head_id"));
		return rows.isEmpty() ? "-1" : envelope(rows);
	}

	/** per category and brand of the kind's items, how many the store's uploads answered out of all */
	private Object kPIAccessReport(Req r) {
		String kind = r.p("collect_kind"), store = r.p("cust_code");
		return envelope(s.textRows("select cat.product_chinese CATEGORY, br.product_chinese BRAND,"
				+ " count(f.dc_detail_id) || '/' || count(*) ACHIVEMENT,"
				+ " case when count(f.dc_detail_id)=count(*) then '完成' else '未完成' end COMPELETE"
				+ " from DisplayCollectDetail d join DisplayCollectHead h on h.dc_head_id=d.dc_head_id"
				+ " join CategoryTree p on p.code=d.category_code join CategoryTree cat on cat.code=p.category_code"
				+ " join CategoryTree br on br.code=p.brand_code"
				+ " left join (select distinct dc_detail_id from DisplayCollectFeedback where ?='' or cust_code in"
				+ " (select code from Customer where code=? or src_code=?)) f on f.dc_detail_id=d.dc_detail_id"
				+ " where (?='' or h.collect_kind=?) group by cat.code, cat.product_chinese, br.code, br.product_chinese"
				+ " order by cat.code, br.code", store, store, store, kind, kind));
	}
}
