-- Seed data of the stand-in HOME/DMS server (com.calsalix.stub.server.SfaServer), loaded into a fresh in-memory
-- H2 database at every start.
--
-- Users (plain password of every seed user: 123456; Staff.password holds Common.encrpt(plain) = upper-case hex MD5):
--   S001 张伟  account_type sales  dsr_type DSR    storage CK01  (orders go to the DMS)
--   V001 刘洋  account_type sales  dsr_type VDSR   storage CK02  (van sales; SysPara POUPLOADHOME=VDSR: orders go to HOME)
--   A001 李娜  account_type audit  dsr_type AUDIT  (also the supervisor of S001, V001, R001)
--   R001 王芳  account_type retex  dsr_type RETEX
-- All belong to DMS D001 (上海好邻居商贸有限公司).
--
-- Conventions of this file:
-- * Tables the phone downloads have exactly the phone's column names (shared/notes/schema.md). A column whose name
--   starts with SRV_ is server-only: it is never sent (it carries the owner for per-user rows, e.g. SRV_DSR_CODE).
-- * Dates that must follow the calendar are computed when the server starts (DAYS_FROM_TODAY(n) = 'yyyy-MM-dd',
--   MONTH_START(n) = first day of the month n months away) or at query time (views RoutePlan / UserRouteCust:
--   the route is derived from pjp_template's 4-week cycle of weekdays).
-- * SyncControl is the HOME sync-control list (type=detail), DmsSyncPolicy the DMS list (MobileSyncPolicy.txt).
--   Their FILTER_SQL is the WHERE clause the server applies when it sends the table; {name} is replaced by the
--   quoted-safe value of request parameter / user field `name` (dsr_code, dms_id, dsr_type, storage, town_code,
--   store_code, ...). Without a FILTER_SQL the rows are narrowed by the table's DSR_CODE / SRV_DSR_CODE / DMS_ID /
--   SRV_DMS_ID columns (a NULL there means "for everyone").

CREATE ALIAS DAYS_FROM_TODAY FOR 'com.calsalix.stub.server.SfaServer.daysFromToday';
CREATE ALIAS MONTH_START FOR 'com.calsalix.stub.server.SfaServer.monthStart';

-- ============================================================================================================
-- Server-only tables
-- ============================================================================================================
create table Dms(dms_id varchar primary key, dms_name varchar, dms_region varchar, xx varchar, yy varchar);
create table Staff(staff_code varchar primary key, staff_name varchar, password varchar, account_type varchar,
	dsr_type varchar, dms_id varchar, storage varchar, sub_division varchar, is_truck varchar, phone varchar,
	app_version varchar, valid varchar default 'Y', update_time varchar, update_user varchar);
-- org tree for type=area: level 1 province, 2 city, 3 county, 4 town
create table Area(org_code varchar primary key, org_name varchar, parent_code varchar, org_level int);
-- newest row = the published app version (LOCATION may be relative to this server)
create table AppVersion(version varchar, location varchar, publish_date varchar);
-- type=syncControl answer (PARAM_TYPE product | collect)
create table SyncParam(param_type varchar, param_date varchar);
create table SyncControl(sort int, style varchar, account_types varchar, sync_table_name varchar, sync_flag varchar,
	status varchar, sync_sql varchar, sync_del_sql varchar, sync_increment_flag varchar, filter_sql varchar,
	valid varchar default 'Y');
create table DmsSyncPolicy(sort int, sync_table_name varchar, sync_flag varchar, sync_sql varchar,
	sync_column_names varchar, sync_del_sql varchar, source_table varchar, filter_sql varchar, key_columns varchar,
	valid varchar default 'Y');
-- pictures the server can hand out (downloadFileByName / downloadFileById) besides the uploaded ones
create table ServerFile(file_name varchar, mongo_id varchar, title varchar);

-- bookkeeping written by the server
create table RequestLog(id identity, req_time varchar, method varchar, path varchar, query varchar, status int);
create table UploadedFile(file_name varchar, flag varchar, file_size int, upload_time varchar);
create table DmsFile(merchant varchar, file_name varchar, content_hash varchar, creation_time varchar);
create table DmsUpload(merchant varchar, file_name varchar, entry_name varchar, statements int, upload_time varchar);
create table UserDatabaseFile(dsr_code varchar, file_name varchar, file_size int, upload_time varchar);
-- group-buy records posted to the tuangouSubmit form (base64 JPEGs; several receipts joined by '环融')
create table TuangouSubmit(collect_code varchar primary key, account_code varchar, account_name varchar,
	province_code varchar, province_name varchar, city_code varchar, city_name varchar, store_code varchar,
	store_name varchar, arera_code varchar, arera_name varchar, qudao_code varchar, qudao_name varchar,
	kehuleixing_code varchar, kehuleixing_name varchar, salesperson_name varchar, salesperson_phone varchar,
	customer_name varchar, customer_phone varchar, amount varchar, sales_date varchar, receipt_number varchar,
	sales_documents varchar, voucher_save varchar, receipt_image clob, bill_image clob, create_date varchar,
	receive_time varchar);

-- ============================================================================================================
-- Server-origin tables of the phone (download), phone column names
-- ============================================================================================================
create table SysPara(code varchar, value varchar);
create table Channel(channel_desc varchar, code varchar, dms_id varchar, name varchar, sequence varchar);
create table CustomerArea(code varchar, dms_id varchar, name varchar);
create table LinkageCustomer(code varchar, name varchar);
create table Customer(address1 varchar, address2 varchar, area varchar, cash_name varchar, cash_number varchar,
	class1 varchar, class2 varchar, class3 varchar, code varchar, contact_person varchar, description varchar,
	dms_id varchar, linkage_customer_code varchar, market varchar, memo varchar, name varchar, phone1 varchar,
	phone2 varchar, photo_name varchar, pjp_flag varchar, province_code varchar, src_code varchar, town_code varchar,
	town_name varchar, type varchar, update_time varchar, update_user varchar, valid varchar, visit_rate varchar,
	xx varchar, yy varchar);
create table pjp_template(create_date varchar, create_person varchar, day varchar, dsr_code varchar,
	store_code varchar, update_date varchar, update_person varchar, visit_time varchar, week varchar);
create table pjp_validmap(valid varchar);
create table PjpNotice(dsr_code varchar, pjp_execute varchar);
create table NormalReport(store_code varchar);
create table ChannelVisitRelation(channel_code varchar, max_visit_rate varchar, min_visit_rate varchar);
create table ProductCategory(code varchar, dms_id varchar, name varchar);
create table ProductBrand(code varchar, dms_id varchar, name varchar);
create table Product(barcode varchar, brand varchar, bzhl varchar, case_price varchar, category varchar, code varchar,
	dms_id varchar, name varchar, piece_price varchar, promotion_flag varchar, quantity_min_sale varchar,
	short_desc varchar, unit varchar);
create table ProductImage(mongo_id varchar, prod_code varchar);
create table ProductStock(dms_id varchar, kcsl varchar, prod_code varchar, storage_code varchar);
create table Storage(code varchar, dms_id varchar, name varchar, valid varchar);
create table Organizations(code varchar, dms_id varchar, min_flag varchar, name varchar);
create table PackageProduct(code varchar, dms_id varchar, name varchar, prod_code varchar);
create table BasePackItem(basepack_code varchar, prod_code varchar);
create table BasePackUnTarget(basepack_code varchar, cust_code varchar, target_type varchar);
create table ChannelProductMapping(channel_code varchar, prod_code varchar);
create table CustProductMapping(prod_code varchar, src_code varchar);
create table OsaAssortment(prod_code varchar, src_code varchar);
create table FeverSaleProduct(cust_code varchar, dms_id varchar, fever_flag varchar, prod_code varchar,
	sale_quantity varchar);
create table VisitProductDetailLast(cust_code varchar, distribution varchar, dms_id varchar, prod_code varchar);
create table CategoryTree(bar_code varchar, brand_code varchar, category_code varchar, code varchar, color varchar,
	level varchar, name varchar, pack_size varchar, product_chinese varchar, sub_brand_code varchar,
	sub_category_code varchar, sub_division_code varchar, ul_flag varchar, variant varchar, virtual_data varchar);
create table RoleChannel(para_desc varchar, para_value varchar);
create table DisplayCollectKind(code varchar, name varchar);
-- no dms_id on the phone (the app joins it with UserAccnt and reads an unqualified dms_id): SRV_DMS_ID here
create table DisplayCollectHead(channel_code varchar, collect_kind varchar, collect_rate varchar, content_des varchar,
	dc_head_id varchar, dc_name varchar, srv_dms_id varchar, enddate varchar, keep_data varchar, second_display varchar,
	sort varchar, startdate varchar);
create table DisplayCollectDetail(category_code varchar, collect_date varchar, content_des varchar,
	dc_detail_content varchar, dc_detail_id varchar, dc_detail_option varchar, dc_detail_type varchar,
	dc_head_id varchar, default_content varchar, mongo_id varchar, pic_flag varchar, required varchar, sort varchar);
create table DisplayCollectCustomer(cust_code varchar, dc_head_id varchar, dms_id varchar, role_type varchar,
	sub_division_code varchar);
create table DisplayType(code varchar, content_des varchar, name varchar, photo_name varchar, virtual_data varchar);
create table LocationType(code varchar, name varchar, virtual_data varchar);
create table Question(answer_type varchar, code varchar, qdate varchar, qndate varchar, qnid varchar,
	question_option varchar, questionnaire_title varchar, topic varchar);
create table Announcement(code varchar, content varchar, date varchar, mongo_id varchar, title varchar,
	update_time varchar);
create table AttendanceType(check_type varchar, flag varchar, remark varchar);
create table KpiAchievement(achieve_actual varchar, achieve_colour varchar, achieve_date varchar,
	achieve_rate varchar, achieve_target varchar, assortment_actual varchar, assortment_colour varchar,
	assortment_date varchar, assortment_rate varchar, assortment_target varchar, category1_actual varchar,
	category1_colour varchar, category1_date varchar, category1_rate varchar, category1_target varchar,
	category2_actual varchar, category2_colour varchar, category2_date varchar, category2_rate varchar,
	category2_target varchar, category3_actual varchar, category3_colour varchar, category3_date varchar,
	category3_rate varchar, category3_target varchar, collect_actual varchar, collect_colour varchar,
	collect_date varchar, collect_rate varchar, collect_target varchar, eco_actual varchar, eco_colour varchar,
	eco_date varchar, eco_rate varchar, eco_target varchar, foodssale_actual varchar, foodssale_colour varchar,
	foodssale_date varchar, foodssale_rate varchar, foodssale_target varchar, hpcsale_actual varchar,
	hpcsale_colour varchar, hpcsale_date varchar, hpcsale_rate varchar, hpcsale_target varchar,
	perfecttown_actual varchar, perfecttown_colour varchar, perfecttown_date varchar, perfecttown_rate varchar,
	perfecttown_target varchar, pjp_actual varchar, pjp_colour varchar, pjp_date varchar, pjp_rate varchar,
	pjp_target varchar, srv_dsr_code varchar);
create table KpiAchievementCategory(category_code varchar, category_name varchar);
create table Subordinate(sub_division varchar, subordinate_code varchar, subordinate_name varchar,
	srv_dsr_code varchar);
create table SubordinateStore(cust_code varchar, cust_name varchar, dsr_code varchar, type varchar);
create table SubordinateKpiCensus(cust_code varchar, cust_name varchar, dc_detail_count varchar, dc_head_id varchar,
	dsr_code varchar);
create table SalaryCategory(code varchar, month_code varchar, name varchar);
create table SalaryExplain(code varchar, value varchar);
create table DsrSalary(adj_reason varchar, bonus_all varchar, carsales_allowance varchar, com_gjj varchar,
	com_sb varchar, factor varchar, grass varchar, gw_cost varchar, gy_cost varchar, hht_penalty varchar,
	kpi_achieve varchar, kpi_actual varchar, kpi_bonus varchar, kpi_name varchar, kpi_target varchar,
	lv_salary varchar, message varchar, month_code varchar, net varchar, other1 varchar, other2 varchar,
	other3 varchar, other4 varchar, own_gjj varchar, own_sb varchar, own_tax varchar, qn_cost varchar,
	salary varchar, sales_achieve_f varchar, sales_achieve_h varchar, sales_actual_f varchar,
	sales_actual_h varchar, sales_bonus varchar, sales_bonus_f varchar, sales_bonus_h varchar,
	sales_target_f varchar, sales_target_h varchar, sb_gongshang varchar, sb_qita varchar, sb_shengyu varchar,
	sb_shiye varchar, sb_yanglao varchar, sb_yiliao varchar, seniority_wage varchar, star_bonus varchar,
	traffic varchar, year_bonus varchar, srv_dsr_code varchar);
-- salary appeals (type=salary): each month's appeal window [open_date, close_date), and the appeals filed
create table SalaryAppealWindow(month_code varchar, open_date varchar, close_date varchar);
create table SalaryAppeal(dsr_code varchar, month_code varchar, item_code varchar, item_name varchar,
	salary_current varchar, salary_except varchar, appeal_reason varchar, create_date varchar, status varchar,
	appeal_result varchar);
create table DoubleQuota(achieve varchar, achieve_flag varchar, dsr_code varchar, lessbonus varchar,
	lessbonus_flag varchar, quota varchar, submit varchar, submit_flag varchar);
create table DoubleHeroCheck(agreement_submit varchar, clear_agreement_submit varchar, clear_reach varchar,
	clear_target varchar, omo_agreement_submit varchar, omo_reach varchar, omo_target varchar, phone varchar,
	status varchar, store_code varchar, store_name varchar, srv_dsr_code varchar);
create table double_dsr_reach(collect varchar, color1 varchar, color2 varchar, color3 varchar, color4 varchar,
	dsr_name varchar, is_reach varchar, reach varchar, reach_distance varchar, store_category_num varchar,
	store_num varchar, srv_dsr_code varchar);
create table double_store_reach(category_four varchar, category_four_color varchar, category_four_isreach varchar,
	category_four_reach varchar, category_one varchar, category_one_color varchar, category_one_isreach varchar,
	category_one_reach varchar, category_three varchar, category_three_color varchar,
	category_three_isreach varchar, category_three_reach varchar, category_two varchar, category_two_color varchar,
	category_two_isreach varchar, category_two_reach varchar, store_code varchar, store_name varchar,
	srv_dsr_code varchar);

-- ============================================================================================================
-- Upload queues of the phone (type=upload and the DMS UploadFile land here; unknown tables/columns are added
-- on the fly). SRV_DSR_CODE / SRV_TIME: who sent the row and when.
-- ============================================================================================================
create table Visit(cust_code varchar, distance varchar, dms_id varchar, dsr_code varchar, flag varchar,
	gps_flag varchar, inline varchar, start_time varchar, stop_time varchar, update_time varchar,
	update_user varchar, valid varchar, visit_id varchar, xx varchar, yy varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table DisplayCollectFeedback(category_code varchar, cust_code varchar, dc_detail_id varchar,
	dc_detail_type varchar, dc_head_id varchar, dsr_code varchar, feedback_content varchar, flag varchar,
	photo_valid varchar, pic_feedback varchar, update_time varchar, update_user varchar, visit_id varchar,
	xx varchar, yy varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table SecondDisplayCollectFeedback(area varchar, auto_num varchar, brand_code varchar, category_code varchar,
	cust_code varchar, dc_head_id varchar, dsr_code varchar, flag varchar, photo_name varchar, photo_valid varchar,
	place varchar, sub_auto_num varchar, sub_brand_code varchar, sub_category_code varchar, type varchar,
	update_time varchar, update_user varchar, virtual_data varchar, visit_id varchar, xx varchar, yy varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table OrderHead(order_id varchar, order_date varchar, dms_id varchar, cust_code varchar, visit_id varchar,
	dsr_code varchar, status varchar, storage varchar, totmoney varchar, totamount varchar, totdiscamount varchar,
	totdisc varchar, org varchar, comments varchar, update_user varchar, update_time varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table OrderDetail(order_id varchar, dms_id varchar, prod_code varchar, prod_unit varchar,
	disc_case_amount varchar, disc_piece_amount varchar, disc_unit varchar, case_amount varchar,
	piece_amount varchar, bzhl varchar, quantity varchar, disc_quantity varchar, piece_price varchar,
	case_price varchar, sumprice varchar, disc varchar, update_user varchar, update_time varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
-- flag ('0' submitted, '1' approved, '2' refused), refuse_reason and src_code are the reviewer's columns
create table CustomerAdd(address varchar, area varchar, c_xx varchar, c_yy varchar, cash_number varchar,
	collect_type varchar, company varchar, contact_person varchar, cust_code varchar, dms_id varchar,
	dsr_code varchar, h_xx varchar, h_yy varchar, image_name_c varchar, image_name_h varchar, linkage varchar,
	linkage_customer_code varchar, name varchar, phone varchar, pjp_plan varchar, town_code varchar, type varchar,
	update_time varchar, update_user varchar, visit_rate varchar,
	flag varchar default '0', refuse_reason varchar, src_code varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table CustomerModified(address1 varchar, contact_person varchar, cust_code varchar, dms_id varchar,
	phone1 varchar, update_time varchar, update_user varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table CustomerImageCollect(cust_code varchar, dms_id varchar, image_name varchar, update_time varchar,
	update_user varchar, xx varchar, yy varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table QuestionFeedback(answer_type varchar, code varchar, dms_id varchar, dsr_code varchar,
	feedback_content varchar, remarks varchar, update_time varchar, update_user varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table AnnouncementFeedback(announcement_code varchar, dms_id varchar, dsr_code varchar, update_time varchar,
	update_user varchar, view_date varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table WorkAttendance(check_time varchar, check_type varchar, dsr_code varchar, remark varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table BasePointCollect(bp_name varchar, collect_date varchar, dms_id varchar, dsr_code varchar,
	gps_flag varchar, update_time varchar, update_user varchar, xx varchar, yy varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table BrandProtection(dms_id varchar, dsr_code varchar, collect_time varchar, shelf_image_name varchar,
	prod_front_image_name varchar, prod_reverse_image_name varchar, brand_code varchar, category_code varchar,
	prod_code varchar, prod_name varchar, display_quantity varchar, display_unit varchar, prod_price varchar,
	batch_num varchar, province_code varchar, city_code varchar, cust_name varchar, cust_address varchar, xx varchar,
	yy varchar, remarks varchar, update_user varchar, update_time varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table store_house_collect(date varchar, dms_id varchar, dsr_code varchar, gps_name varchar, gps_type varchar,
	id varchar, xx varchar, yy varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table pjp_update(id varchar, dsr_code varchar, week varchar, day varchar, store_code varchar,
	create_person varchar, create_date varchar, update_person varchar, update_date varchar, visit_time varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));
create table OperLog(log_date varchar, log_type varchar, log_desc varchar, version varchar, remark varchar,
	phone_number varchar, update_user varchar, model varchar, imei varchar, starttime varchar, stoptime varchar,
	srv_dsr_code varchar, srv_time varchar default FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss'));

-- ============================================================================================================
-- Views: phone tables derived from other server tables
-- ============================================================================================================
create view UserAccnt as select account_type, staff_code code, dms_id, dsr_type, is_truck, staff_name name,
	password, storage, sub_division, update_time, update_user from Staff;
-- what the DMS file UserAccnt.txt carries (applied on the phone as UPDATE ... WHERE code=...)
create view DmsUserAccnt as select staff_code code, dsr_type, storage from Staff;
-- planned visits from 62 days back to 13 days ahead: pjp_template.week (1-4) of a 4-week cycle that started on
-- Monday 2024-01-01, pjp_template.day = ISO weekday (1 Monday .. 7 Sunday), store_code = Customer.src_code
create view RoutePlan as select c.code cust_code, c.dms_id, p.dsr_code,
	FORMATDATETIME(DATEADD(DAY, r.X, CURRENT_DATE), 'yyyy-MM-dd') route_date
	from pjp_template p join Customer c on c.src_code = p.store_code
	join SYSTEM_RANGE(-62, 13) r
	on p.day = CAST(ISO_DAY_OF_WEEK(DATEADD(DAY, r.X, CURRENT_DATE)) AS VARCHAR)
	and p.week = CAST(MOD(DATEDIFF(DAY, DATE '2024-01-01', DATEADD(DAY, r.X, CURRENT_DATE)) / 7, 4) + 1 AS VARCHAR);
-- the phone's route: today and the next 6 days
create view UserRouteCust as select cust_code, dms_id, dsr_code, route_date from RoutePlan
	where route_date between FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd')
	and FORMATDATETIME(DATEADD(DAY, 6, CURRENT_DATE), 'yyyy-MM-dd');
-- the phone's list of submitted new stores with the reviewer's verdict
create view HistoryCustomerAdd as select address, area, c_xx, c_yy, cash_number, collect_type, company,
	contact_person, cust_code, dms_id, dsr_code, coalesce(flag, '0') flag, h_xx, h_yy, image_name_c, image_name_h,
	linkage, linkage_customer_code, name, phone, pjp_plan, refuse_reason, src_code, town_code, type, update_time,
	update_user, visit_rate from CustomerAdd;
-- the distributor's warehouse position (BasePointCollectAct)
create view Merchant as select xx, yy, dms_id srv_dms_id from Dms;

-- ============================================================================================================
-- Data
-- ============================================================================================================
insert into Dms values('D001', '上海好邻居商贸有限公司', '华东', '31.2289', '121.4686');

-- password = upper-case hex MD5 of '123456'
insert into Staff(staff_code, staff_name, password, account_type, dsr_type, dms_id, storage, sub_division, is_truck,
	phone, update_time, update_user) values
	('S001', '张伟', 'E10ADC3949BA59ABBE56E057F20F883E', 'sales', 'DSR', 'D001', 'CK01', 'SD1$SD2$SD3$SD4', 'N',
		'13800000001', '2024-01-02 09:00:00', 'admin'),
	('V001', '刘洋', 'E10ADC3949BA59ABBE56E057F20F883E', 'sales', 'VDSR', 'D001', 'CK02', 'SD1$SD2$SD3$SD4', 'Y',
		'13800000002', '2024-01-02 09:00:00', 'admin'),
	('A001', '李娜', 'E10ADC3949BA59ABBE56E057F20F883E', 'audit', 'AUDIT', 'D001', 'CK01', 'SD1$SD2$SD3$SD4', 'N',
		'13800000003', '2024-01-02 09:00:00', 'admin'),
	('R001', '王芳', 'E10ADC3949BA59ABBE56E057F20F883E', 'retex', 'RETEX', 'D001', 'CK01', 'SD1$SD2$SD3$SD4', 'N',
		'13800000004', '2024-01-02 09:00:00', 'admin');

insert into Area values
	('31', '上海市', null, 1),
	('3101', '上海市', '31', 2),
	('310101', '黄浦区', '3101', 3),
	('310101002', '南京东路街道', '310101', 4),
	('310101013', '外滩街道', '310101', 4),
	('310101015', '半淞园路街道', '310101', 4),
	('310104', '徐汇区', '3101', 3),
	('310104003', '天平路街道', '310104', 4),
	('310104004', '湖南路街道', '310104', 4),
	('310106', '静安区', '3101', 3),
	('310106013', '南京西路街道', '310106', 4),
	('310106014', '静安寺街道', '310106', 4),
	('32', '江苏省', null, 1),
	('3201', '南京市', '32', 2),
	('320102', '玄武区', '3201', 3),
	('320102002', '梅园新村街道', '320102', 4),
	('320102003', '新街口街道', '320102', 4),
	('3205', '苏州市', '32', 2),
	('320508', '姑苏区', '3205', 3),
	('320508001', '平江街道', '320508', 4),
	('14', '山西省', null, 1),
	('1401', '太原市', '14', 2),
	('140105', '小店区', '1401', 3),
	('140105001', '坞城街道', '140105', 4),
	('15', '内蒙古自治区', null, 1),
	('1501', '呼和浩特市', '15', 2),
	('150102', '新城区', '1501', 3),
	('150102001', '海拉尔东路街道', '150102', 4),
	('33', '浙江省', null, 1),
	('3301', '杭州市', '33', 2),
	('330106', '西湖区', '3301', 3),
	('330106001', '北山街道', '330106', 4);

insert into AppVersion values('1', '/sfa/apk/sfa.apk', DAYS_FROM_TODAY(-100));

insert into SyncParam values
	('product', DAYS_FROM_TODAY(-1) || ' 08:00:00'),
	('collect', DAYS_FROM_TODAY(-1) || ' 08:30:00');

insert into SysPara values
	('POUPLOADHOME', 'VDSR'),
	('CLEANHISTVISITDATE', '30'),
	('CLEANHISTORYORDERDATE', '90'),
	('TIMEOUTSECOND', '1200');

insert into Channel values
	('大型综合超市', 'CH01', 'D001', '大卖场', '1'),
	('连锁及独立超市', 'CH02', 'D001', '超市', '2'),
	('连锁便利店', 'CH03', 'D001', '便利店', '3'),
	('传统杂货店', 'CH04', 'D001', '杂货店', '4');

insert into ChannelVisitRelation values ('CH01', '8', '4'), ('CH02', '8', '4'), ('CH03', '8', '2'), ('CH04', '4', '1');

insert into CustomerArea values ('A01', 'D001', '黄浦片区'), ('A02', 'D001', '徐汇片区'), ('A03', 'D001', '静安片区');

insert into LinkageCustomer values ('L01', '联华超市'), ('L02', '好德便利'), ('L03', '全家');

-- class3 = the store's business line (the app's COMPANY): 'ALL' (HPC / FOODS would make the app filter on
-- CategoryTree.division_code, a column the phone schema does not have)
insert into Customer(code, src_code, name, address1, area, class1, class2, class3, contact_person, phone1, dms_id,
	linkage_customer_code, market, photo_name, pjp_flag, province_code, town_code, town_name, type, valid,
	visit_rate, xx, yy, update_time, update_user) values
	('C0001', 'S0001', '联华超市(南京东路店)', '黄浦区南京东路353号', 'A01', 'A', 'KA', 'ALL', '陈经理', '021-63220001',
		'D001', 'L01', '南京东路商圈', 'C0001.jpg', 'Y', '31', '310101002', '南京东路街道', 'CH02', 'Y', '8', '31.2364', '121.4808', '2024-01-05 10:00:00', 'admin'),
	('C0002', 'S0002', '好德便利(福州路店)', '黄浦区福州路520号', 'A01', 'B', 'CVS', 'ALL', '周店长', '021-63220002',
		'D001', 'L02', '人民广场商圈', 'C0002.jpg', 'Y', '31', '310101002', '南京东路街道', 'CH03', 'Y', '8', '31.2339', '121.4760', '2024-01-05 10:00:00', 'admin'),
	('C0003', 'S0003', '世纪联华(外滩店)', '黄浦区中山东一路18号', 'A01', 'A', 'KA', 'ALL', '孙经理', '021-63220003',
		'D001', 'L01', '外滩商圈', 'C0003.jpg', 'Y', '31', '310101013', '外滩街道', 'CH01', 'Y', '8', '31.2405', '121.4901', '2024-01-05 10:00:00', 'admin'),
	('C0004', 'S0004', '老王杂货店', '黄浦区西藏南路1200号', 'A01', 'C', 'GT', 'ALL', '王老板', '13900000004',
		'D001', null, '老西门', null, 'Y', '31', '310101015', '半淞园路街道', 'CH04', 'Y', '8', '31.2150', '121.4850', '2024-01-05 10:00:00', 'admin'),
	('C0005', 'S0005', '全家(天平路店)', '徐汇区天平路88号', 'A02', 'B', 'CVS', 'ALL', '赵店长', '021-64380005',
		'D001', 'L03', '徐家汇商圈', 'C0005.jpg', 'Y', '31', '310104003', '天平路街道', 'CH03', 'Y', '8', '31.2012', '121.4398', '2024-01-05 10:00:00', 'admin'),
	('C0006', 'S0006', '联华超市(湖南路店)', '徐汇区湖南路105号', 'A02', 'A', 'KA', 'ALL', '钱经理', '021-64380006',
		'D001', 'L01', '衡山路商圈', 'C0006.jpg', 'Y', '31', '310104004', '湖南路街道', 'CH02', 'Y', '8', '31.2118', '121.4420', '2024-01-05 10:00:00', 'admin'),
	('C0007', 'S0007', '静安寺食品商店', '静安区南京西路1686号', 'A03', 'B', 'GT', 'ALL', '吴老板', '021-62480007',
		'D001', null, '静安寺商圈', null, 'Y', '31', '310106014', '静安寺街道', 'CH04', 'Y', '8', '31.2240', '121.4470', '2024-01-05 10:00:00', 'admin'),
	('C0008', 'S0008', '好德便利(石门一路店)', '静安区石门一路251号', 'A03', 'B', 'CVS', 'ALL', '郑店长', '021-62480008',
		'D001', 'L02', '南京西路商圈', null, 'Y', '31', '310106013', '南京西路街道', 'CH03', 'Y', '4', '31.2301', '121.4629', '2024-01-05 10:00:00', 'admin'),
	('C0009', 'S0009', '永辉超市(西藏中路店)', '黄浦区西藏中路268号', 'A01', 'A', 'KA', 'ALL', '冯经理', '021-63220009',
		'D001', null, '人民广场商圈', null, 'Y', '31', '310101002', '南京东路街道', 'CH01', 'Y', '2', '31.2330', '121.4730', '2024-01-05 10:00:00', 'admin'),
	('C0010', 'S0010', '新开小卖部', '黄浦区蓬莱路40号', 'A01', 'C', 'GT', 'ALL', '何老板', '13900000010',
		'D001', null, '老西门', null, 'N', '31', '310101015', '半淞园路街道', 'CH04', 'Y', '4', '31.2170', '121.4810', '2024-01-05 10:00:00', 'admin'),
	('C0011', 'S0011', '陈记烟杂店', '徐汇区天平路201号', 'A02', 'C', 'GT', 'ALL', '陈老板', '13900000011',
		'D001', null, '徐家汇商圈', null, 'Y', '31', '310104003', '天平路街道', 'CH04', 'Y', '16', '31.2035', '121.4385', '2024-01-05 10:00:00', 'admin'),
	('C0012', 'S0012', '阿英便民超市', '徐汇区湖南路33号', 'A02', 'C', 'GT', 'ALL', '李阿英', '13900000012',
		'D001', null, '衡山路商圈', null, 'Y', '31', '310104004', '湖南路街道', 'CH02', 'Y', '12', '31.2105', '121.4451', '2024-01-05 10:00:00', 'admin'),
	('C0013', 'S0013', '家乐福(静安店)', '静安区南京西路1135号', 'A03', 'A', 'KA', 'ALL', '林经理', '021-62480013',
		'D001', null, '南京西路商圈', 'C0013.jpg', 'Y', '31', '310106013', '南京西路街道', 'CH01', 'Y', '16', '31.2285', '121.4580', '2024-01-05 10:00:00', 'admin'),
	('C0014', 'S0014', '全家(南京西路店)', '静安区南京西路1515号', 'A03', 'B', 'CVS', 'ALL', '罗店长', '021-62480014',
		'D001', 'L03', '静安寺商圈', null, 'Y', '31', '310106014', '静安寺街道', 'CH03', 'Y', '12', '31.2251', '121.4502', '2024-01-05 10:00:00', 'admin'),
	-- outside every PJP: the audit user finds it by region (VisitMainAct audit search)
	('C0015', 'S0015', '华联吉买盛(外滩店)', '黄浦区中山东二路88号', 'A01', 'A', 'KA', 'ALL', '蒋经理', '021-63220015',
		'D001', null, '外滩商圈', 'C0015.jpg', 'N', '31', '310101013', '外滩街道', 'CH01', 'Y', '8', '31.2370', '121.4920', '2024-01-05 10:00:00', 'admin');

-- weekly pattern (ISO weekday) of each route, repeated in all 4 weeks of the cycle unless it names a week
insert into pjp_template(dsr_code, store_code, week, day, visit_time, create_person, create_date, update_person,
	update_date)
	select p.dsr_code, p.store_code, CAST(w.X AS VARCHAR), p.day, p.visit_time, 'admin', '2024-01-02 09:00:00',
		'admin', '2024-01-02 09:00:00'
	from (values
		('S001', 'S0001', '1', '09:00'), ('S001', 'S0001', '4', '09:00'),
		('S001', 'S0002', '2', '09:00'), ('S001', 'S0002', '5', '09:00'),
		('S001', 'S0003', '3', '10:00'), ('S001', 'S0003', '6', '10:00'),
		('S001', 'S0004', '4', '11:00'), ('S001', 'S0004', '7', '11:00'),
		('S001', 'S0005', '5', '14:00'), ('S001', 'S0005', '1', '14:00'),
		('S001', 'S0006', '6', '15:00'), ('S001', 'S0006', '2', '15:00'),
		('S001', 'S0007', '7', '16:00'), ('S001', 'S0007', '3', '16:00'),
		('S001', 'S0008', '1', '17:00'),
		('V001', 'S0011', '1', '09:30'), ('V001', 'S0011', '3', '09:30'), ('V001', 'S0011', '5', '09:30'),
		('V001', 'S0011', '7', '09:30'),
		('V001', 'S0012', '2', '10:30'), ('V001', 'S0012', '4', '10:30'), ('V001', 'S0012', '6', '10:30'),
		('R001', 'S0013', '1', '09:00'), ('R001', 'S0013', '3', '09:00'), ('R001', 'S0013', '5', '09:00'),
		('R001', 'S0013', '7', '09:00'),
		('R001', 'S0014', '2', '13:00'), ('R001', 'S0014', '4', '13:00'), ('R001', 'S0014', '6', '13:00'),
		('A001', 'S0003', '1', '10:00'), ('A001', 'S0003', '3', '10:00'), ('A001', 'S0003', '5', '10:00'),
		('A001', 'S0003', '7', '10:00'),
		('A001', 'S0006', '2', '14:00'), ('A001', 'S0006', '4', '14:00'), ('A001', 'S0006', '6', '14:00')
	) p(dsr_code, store_code, day, visit_time), SYSTEM_RANGE(1, 4) w;
-- S0009 every second week (weeks 1 and 3, Wednesday)
insert into pjp_template(dsr_code, store_code, week, day, visit_time, create_person, create_date, update_person,
	update_date) values
	('S001', 'S0009', '1', '3', '17:00', 'admin', '2024-01-02 09:00:00', 'admin', '2024-01-02 09:00:00'),
	('S001', 'S0009', '3', '3', '17:00', 'admin', '2024-01-02 09:00:00', 'admin', '2024-01-02 09:00:00');

insert into pjp_validmap values ('Y');
insert into PjpNotice values ('S001', '本月PJP执行率目标 90%,请按路线拜访'), ('V001', '本月PJP执行率目标 90%,请按路线拜访');
insert into NormalReport values ('S0001'), ('S0003'), ('S0006');

-- category codes of 7 characters are the ones the pickers list, filtered by the brand name in them
insert into ProductCategory values ('PC01', 'D001', '洗护用品'), ('PC02', 'D001', '食品饮料'),
	('PC01001', 'D001', '清扬洗发水'), ('PC01002', 'D001', '多芬沐浴护肤'), ('PC02001', 'D001', '立顿茶饮'),
	('PC02002', 'D001', '家乐调味品');
insert into ProductBrand values ('PB01', 'D001', '清扬'), ('PB02', 'D001', '多芬'), ('PB03', 'D001', '立顿'),
	('PB04', 'D001', '家乐');
insert into Product(code, name, short_desc, barcode, brand, category, unit, bzhl, piece_price, case_price,
	promotion_flag, quantity_min_sale, dms_id) values
	('P0001', '清扬男士去屑洗发露活力运动薄荷型400ml', '清扬男士400ml', '6902088700011', 'PB01', 'PC01001', '瓶', '12', '39.90', '478.80', 'Y', '1', 'D001'),
	('P0002', '清扬女士多效水润养护洗发露200ml', '清扬女士200ml', '6902088700028', 'PB01', 'PC01001', '瓶', '24', '24.90', '597.60', 'N', '1', 'D001'),
	('P0003', '多芬滋养美肤沐浴乳730ml', '多芬沐浴乳730ml', '6902088700035', 'PB02', 'PC01002', '瓶', '12', '45.90', '550.80', 'N', '1', 'D001'),
	('P0004', '多芬柔肤乳霜香块100g', '多芬香块100g', '6902088700042', 'PB02', 'PC01002', '块', '48', '6.50', '312.00', 'Y', '4', 'D001'),
	('P0005', '立顿黄牌精选红茶100包', '立顿红茶100包', '6902088700059', 'PB03', 'PC02001', '盒', '24', '32.00', '768.00', 'N', '1', 'D001'),
	('P0006', '立顿奶茶原味10条装', '立顿奶茶10条', '6902088700066', 'PB03', 'PC02001', '盒', '24', '19.90', '477.60', 'N', '2', 'D001'),
	('P0007', '家乐鸡精调味料200g', '家乐鸡精200g', '6902088700073', 'PB04', 'PC02002', '袋', '50', '9.90', '495.00', 'Y', '5', 'D001'),
	('P0008', '家乐浓汤宝老母鸡汤4块装', '家乐浓汤宝4块', '6902088700080', 'PB04', 'PC02002', '盒', '24', '12.50', '300.00', 'N', '2', 'D001');

insert into ProductImage values ('65a0f1c2e4b0a1b2c3d40001', 'P0001'), ('65a0f1c2e4b0a1b2c3d40003', 'P0003'),
	('65a0f1c2e4b0a1b2c3d40005', 'P0005');

-- stock in pieces
insert into ProductStock values
	('D001', '480', 'P0001', 'CK01'), ('D001', '720', 'P0002', 'CK01'), ('D001', '360', 'P0003', 'CK01'),
	('D001', '960', 'P0004', 'CK01'), ('D001', '240', 'P0005', 'CK01'), ('D001', '480', 'P0006', 'CK01'),
	('D001', '1000', 'P0007', 'CK01'), ('D001', '0', 'P0008', 'CK01'),
	('D001', '36', 'P0001', 'CK02'), ('D001', '48', 'P0002', 'CK02'), ('D001', '24', 'P0003', 'CK02'),
	('D001', '96', 'P0004', 'CK02'), ('D001', '24', 'P0005', 'CK02'), ('D001', '48', 'P0006', 'CK02'),
	('D001', '100', 'P0007', 'CK02'), ('D001', '24', 'P0008', 'CK02');
insert into Storage values ('CK01', 'D001', '好邻居主仓库', 'Y'), ('CK02', 'D001', '车销库(沪A·12345)', 'Y'),
	('CK03', 'D001', '退货库', 'N');
insert into Organizations values ('O01', 'D001', 'Y', '好邻居销售一部'), ('O02', 'D001', 'N', '好邻居销售二部');
insert into PackageProduct values ('PK01', 'D001', '清扬多芬洗护组合', 'P0001'), ('PK01', 'D001', '清扬多芬洗护组合', 'P0003'),
	('PK02', 'D001', '立顿下午茶组合', 'P0005'), ('PK02', 'D001', '立顿下午茶组合', 'P0006');
insert into BasePackItem values ('BP01', 'P0001'), ('BP01', 'P0002'), ('BP02', 'P0003'), ('BP02', 'P0004'),
	('BP03', 'P0005'), ('BP03', 'P0006'), ('BP04', 'P0007'), ('BP04', 'P0008');
insert into BasePackUnTarget values ('BP04', 'C0002', 'N'), ('BP04', 'C0005', 'N'), ('BP01', 'C0001', 'OSA'),
	('BP02', 'C0001', 'NPD'), ('BP03', 'C0001', 'PROMOTION');
-- products a channel does NOT sell (OrderMainAct lists only products without a row for the store's channel)
insert into ChannelProductMapping values ('CH03', 'P0003'), ('CH03', 'P0005'), ('CH04', 'P0002'), ('CH04', 'P0008');
-- ASSORTMENT (distribution) and OSA (on-shelf) lists per store
insert into CustProductMapping select p.code, c.src_code from Customer c, Product p
	where c.type in ('CH01', 'CH02') or p.code in ('P0001', 'P0004', 'P0007');
insert into OsaAssortment select p.code, c.src_code from Customer c, Product p
	where p.code in ('P0001', 'P0003', 'P0005', 'P0007');
insert into FeverSaleProduct values ('C0001', 'D001', 'Y', 'P0001', '6'), ('C0001', 'D001', 'Y', 'P0007', '10'),
	('C0003', 'D001', 'Y', 'P0005', '4');
insert into VisitProductDetailLast values ('C0001', 'Y', 'D001', 'P0001'), ('C0001', 'Y', 'D001', 'P0003'),
	('C0001', 'N', 'D001', 'P0008'), ('C0002', 'Y', 'D001', 'P0006');

-- product hierarchy: 1 division, 2 sub-division, 3 category, 4 brand, 5 sub-brand, 6 sub-category, 7 SKU (= Product)
insert into CategoryTree(level, code, name, product_chinese, sub_division_code, category_code, brand_code,
	sub_brand_code, sub_category_code, bar_code, color, pack_size, variant, ul_flag, virtual_data) values
	('1', 'DIV4', 'HPC', '家庭及个人护理', null, null, null, null, null, null, null, null, null, 'Y', 'N'),
	('1', 'DIV3', 'FOODS', '食品', null, null, null, null, null, null, null, null, null, 'Y', 'N'),
	('2', 'SD1', 'HAIR', '护发', 'SD1', null, null, null, null, null, null, null, null, 'Y', 'N'),
	('2', 'SD2', 'SKIN CLEANSING', '个人清洁', 'SD2', null, null, null, null, null, null, null, null, 'Y', 'N'),
	('2', 'SD3', 'BEVERAGES', '饮料', 'SD3', null, null, null, null, null, null, null, null, 'Y', 'N'),
	('2', 'SD4', 'SAVOURY', '调味品', 'SD4', null, null, null, null, null, null, null, null, 'Y', 'N'),
	('3', 'CAT1', 'HAIR CARE', '洗发护发', 'SD1', 'CAT1', null, null, null, null, null, null, null, 'Y', 'N'),
	('3', 'CAT2', 'SKIN CLEANSING', '沐浴清洁', 'SD2', 'CAT2', null, null, null, null, null, null, null, 'Y', 'N'),
	('3', 'CAT3', 'TEA', '茶饮', 'SD3', 'CAT3', null, null, null, null, null, null, null, 'Y', 'N'),
	('3', 'CAT4', 'BOUILLON', '调味料', 'SD4', 'CAT4', null, null, null, null, null, null, null, 'Y', 'N'),
	('3', 'CATV', 'OTHERS', '其他(虚拟)', 'SD1', 'CATV', null, null, null, null, null, null, null, 'N', 'Y'),
	('4', 'BR1', 'CLEAR', '清扬', 'SD1', 'CAT1', 'BR1', null, null, null, null, null, null, 'Y', 'N'),
	('4', 'BR2', 'DOVE', '多芬', 'SD2', 'CAT2', 'BR2', null, null, null, null, null, null, 'Y', 'N'),
	('4', 'BR3', 'LIPTON', '立顿', 'SD3', 'CAT3', 'BR3', null, null, null, null, null, null, 'Y', 'N'),
	('4', 'BR4', 'KNORR', '家乐', 'SD4', 'CAT4', 'BR4', null, null, null, null, null, null, 'Y', 'N'),
	('5', 'SB1', 'CLEAR MEN', '清扬男士', 'SD1', 'CAT1', 'BR1', 'SB1', null, null, null, null, null, 'Y', 'N'),
	('5', 'SB2', 'CLEAR WOMEN', '清扬女士', 'SD1', 'CAT1', 'BR1', 'SB2', null, null, null, null, null, 'Y', 'N'),
	('5', 'SB3', 'DOVE BODY WASH', '多芬沐浴', 'SD2', 'CAT2', 'BR2', 'SB3', null, null, null, null, null, 'Y', 'N'),
	('5', 'SB4', 'DOVE BAR', '多芬香块', 'SD2', 'CAT2', 'BR2', 'SB4', null, null, null, null, null, 'Y', 'N'),
	('5', 'SB5', 'LIPTON YELLOW LABEL', '立顿黄牌', 'SD3', 'CAT3', 'BR3', 'SB5', null, null, null, null, null, 'Y', 'N'),
	('5', 'SB6', 'LIPTON MILK TEA', '立顿奶茶', 'SD3', 'CAT3', 'BR3', 'SB6', null, null, null, null, null, 'Y', 'N'),
	('5', 'SB7', 'KNORR CHICKEN POWDER', '家乐鸡精', 'SD4', 'CAT4', 'BR4', 'SB7', null, null, null, null, null, 'Y', 'N'),
	('5', 'SB8', 'KNORR STOCK POT', '家乐浓汤宝', 'SD4', 'CAT4', 'BR4', 'SB8', null, null, null, null, null, 'Y', 'N'),
	('6', 'SC1', 'SHAMPOO MEN', '男士洗发露', 'SD1', 'CAT1', 'BR1', 'SB1', 'SC1', null, null, null, null, 'Y', 'N'),
	('6', 'SC2', 'SHAMPOO WOMEN', '女士洗发露', 'SD1', 'CAT1', 'BR1', 'SB2', 'SC2', null, null, null, null, 'Y', 'N'),
	('6', 'SC3', 'BODY WASH', '沐浴乳', 'SD2', 'CAT2', 'BR2', 'SB3', 'SC3', null, null, null, null, 'Y', 'N'),
	('6', 'SC4', 'BAR SOAP', '香块', 'SD2', 'CAT2', 'BR2', 'SB4', 'SC4', null, null, null, null, 'Y', 'N'),
	('6', 'SC5', 'BLACK TEA BAGS', '红茶包', 'SD3', 'CAT3', 'BR3', 'SB5', 'SC5', null, null, null, null, 'Y', 'N'),
	('6', 'SC6', 'MILK TEA', '奶茶', 'SD3', 'CAT3', 'BR3', 'SB6', 'SC6', null, null, null, null, 'Y', 'N'),
	('6', 'SC7', 'CHICKEN POWDER', '鸡精', 'SD4', 'CAT4', 'BR4', 'SB7', 'SC7', null, null, null, null, 'Y', 'N'),
	('6', 'SC8', 'STOCK POT', '浓汤宝', 'SD4', 'CAT4', 'BR4', 'SB8', 'SC8', null, null, null, null, 'Y', 'N'),
	('7', 'P0001', 'CLEAR MEN ANTI-DANDRUFF 400ML', '清扬男士去屑洗发露400ml', 'SD1', 'CAT1', 'BR1', 'SB1', 'SC1', '6902088700011', '蓝', '400ml', '活力运动薄荷', 'Y', 'N'),
	('7', 'P0002', 'CLEAR WOMEN NOURISHING 200ML', '清扬女士多效水润洗发露200ml', 'SD1', 'CAT1', 'BR1', 'SB2', 'SC2', '6902088700028', '紫', '200ml', '多效水润', 'Y', 'N'),
	('7', 'P0003', 'DOVE BODY WASH 730ML', '多芬滋养美肤沐浴乳730ml', 'SD2', 'CAT2', 'BR2', 'SB3', 'SC3', '6902088700035', '白', '730ml', '滋养美肤', 'Y', 'N'),
	('7', 'P0004', 'DOVE BEAUTY BAR 100G', '多芬柔肤乳霜香块100g', 'SD2', 'CAT2', 'BR2', 'SB4', 'SC4', '6902088700042', '白', '100g', '柔肤乳霜', 'N', 'N'),
	('7', 'P0005', 'LIPTON YELLOW LABEL 100 BAGS', '立顿黄牌精选红茶100包', 'SD3', 'CAT3', 'BR3', 'SB5', 'SC5', '6902088700059', '黄', '100包', '精选红茶', 'Y', 'N'),
	('7', 'P0006', 'LIPTON MILK TEA ORIGINAL 10S', '立顿奶茶原味10条装', 'SD3', 'CAT3', 'BR3', 'SB6', 'SC6', '6902088700066', '红', '10条', '原味', 'N', 'N'),
	('7', 'P0007', 'KNORR CHICKEN POWDER 200G', '家乐鸡精调味料200g', 'SD4', 'CAT4', 'BR4', 'SB7', 'SC7', '6902088700073', '黄', '200g', '鸡精', 'Y', 'N'),
	('7', 'P0008', 'KNORR STOCK POT CHICKEN 4S', '家乐浓汤宝老母鸡汤4块装', 'SD4', 'CAT4', 'BR4', 'SB8', 'SC8', '6902088700080', '黄', '4块', '老母鸡汤', 'N', 'N');

-- collect kinds a DSR type may do ('$'-separated)
insert into RoleChannel values
	('OSA$ASSORTMENT$NORMAL$2ND DISPLAY', 'DSR'),
	('OSA$ASSORTMENT$NORMAL', 'VDSR'),
	('OSA$ASSORTMENT$NORMAL$2ND DISPLAY', 'RETEX'),
	('NORMAL$2ND DISPLAY', 'AUDIT');
insert into DisplayCollectKind values ('OSA', 'OSA货架检查'), ('ASSORTMENT', '分销检查'), ('NORMAL', '常规陈列检查'),
	('2ND DISPLAY', '二次陈列');

-- collect plans: collect_rate D daily / W weekly / M monthly; channel_code '<channel>_<chain name>' list, or
-- empty when the plan names its stores in DisplayCollectCustomer
insert into DisplayCollectHead(dc_head_id, dc_name, collect_kind, channel_code, collect_rate, content_des, srv_dms_id,
	startdate, enddate, keep_data, second_display, sort) values
	('DC001', 'OSA必备品货架检查', 'OSA', '', 'D', '检查必备SKU是否在架,缺货请拍照', 'D001', DAYS_FROM_TODAY(-30), DAYS_FROM_TODAY(60), 'N', 'N', '4'),
	('DC002', '重点SKU分销检查', 'ASSORTMENT', '', 'W', '检查门店分销清单内SKU', 'D001', DAYS_FROM_TODAY(-30), DAYS_FROM_TODAY(60), 'N', 'N', '3'),
	('DC003', '联华超市常规货架陈列', 'NORMAL', 'CH01_联华超市,CH02_联华超市', 'M', '货架排面与价签检查', 'D001', DAYS_FROM_TODAY(-15), DAYS_FROM_TODAY(45), 'Y', 'N', '2'),
	('DC004', '二次陈列采集', '2ND DISPLAY', '', 'W', '端架、堆头等二次陈列拍照', 'D001', DAYS_FROM_TODAY(-30), DAYS_FROM_TODAY(60), 'N', 'Y', '1');
-- dc_detail_type: 1 yes/no, 2 number, 3 text, 4 photos, 5 multiple choice, 6 single choice ('$'-separated options;
-- an OSA screen flags options starting 有货 / 接近缺货 / 缺货 / 未分销; a choice is stored as its index)
insert into DisplayCollectDetail(dc_detail_id, dc_head_id, category_code, dc_detail_content, dc_detail_type,
	dc_detail_option, default_content, required, pic_flag, mongo_id, collect_date, content_des, sort) values
	('DD0101', 'DC001', 'P0001', '清扬男士400ml是否在架', '6', '有货$缺货$未分销', '0', 'Y', 'N', null, null, '缺货需拍照', '1'),
	('DD0102', 'DC001', 'P0003', '多芬沐浴乳730ml是否在架', '6', '有货$缺货$未分销', '0', 'Y', 'N', null, null, null, '2'),
	('DD0103', 'DC001', 'P0005', '立顿红茶100包是否在架', '6', '有货$缺货$未分销', '0', 'Y', 'N', null, null, null, '3'),
	('DD0104', 'DC001', 'P0007', '家乐鸡精200g是否在架', '6', '有货$缺货$未分销', '0', 'Y', 'Y', '65a0f1c2e4b0a1b2c3d40107', null, '参考图片', '4'),
	('DD0105', 'DC001', 'P0001', '清扬男士400ml货架照片', '4', null, null, 'Y', 'N', null, null, null, '5'),
	('DD0201', 'DC002', 'P0001', '清扬男士400ml排面数', '2', null, '0', 'Y', 'N', null, null, null, '1'),
	('DD0202', 'DC002', 'P0004', '多芬香块是否有售', '1', null, null, 'Y', 'N', null, null, null, '2'),
	('DD0203', 'DC002', 'P0007', '家乐鸡精排面数', '2', null, '0', 'N', 'N', null, null, null, '3'),
	('DD0301', 'DC003', 'P0001', '清扬货架照片', '4', null, null, 'Y', 'Y', '65a0f1c2e4b0a1b2c3d40301', null, '拍摄整组货架', '1'),
	('DD0302', 'DC003', 'P0003', '多芬价签情况', '5', '价签齐全$价签缺失$价格错误$促销牌已挂', null, 'N', 'N', null, null, null, '2'),
	('DD0303', 'DC003', 'P0005', '立顿陈列位置说明', '3', null, null, 'N', 'N', null, null, null, '3'),
	('DD0304', 'DC003', 'P0002', '清扬女士200ml排面数', '2', null, null, 'N', 'N', null, null, null, '4'),
	('DD0401', 'DC004', null, '二次陈列照片', '4', null, null, 'Y', 'Y', null, null, null, '1');
-- stores of the plans that name their stores
insert into DisplayCollectCustomer select c.code, h.dc_head_id, 'D001', '', '' from Customer c, DisplayCollectHead h
	where h.dc_head_id in ('DC001', 'DC002', 'DC004') and c.code <> 'C0010';
insert into DisplayType values ('DT01', '货架两端的端架陈列', '端架', 'DT01.jpg', 'N'),
	('DT02', '地面独立堆头', '堆头', 'DT02.jpg', 'N'), ('DT03', '挂于货架的挂条/挂架', '挂架', 'DT03.jpg', 'N'),
	('DT99', '虚拟陈列', '其他', null, 'Y');
insert into LocationType values ('LT01', '主通道', 'N'), ('LT02', '收银台', 'N'), ('LT03', '入口', 'N'),
	('LT99', '其他', 'Y');

-- questionnaire QN01; answer_type as the app reads it: 1 yes/no, 2 text, 3 number, 4 photo, 5 multiple choice, 6 single choice ('$'-separated options)
insert into Question values
	('6', 'Q0101', DAYS_FROM_TODAY(-3), DAYS_FROM_TODAY(27), 'QN01', '有$没有', '竞品门店调研', '门店是否有竞品海飞丝促销活动?'),
	('5', 'Q0102', DAYS_FROM_TODAY(-3), DAYS_FROM_TODAY(27), 'QN01', '特价$买赠$堆头$试用装', '竞品门店调研', '竞品促销形式(可多选)'),
	('2', 'Q0103', DAYS_FROM_TODAY(-3), DAYS_FROM_TODAY(27), 'QN01', null, '竞品门店调研', '竞品主推SKU'),
	('3', 'Q0104', DAYS_FROM_TODAY(-3), DAYS_FROM_TODAY(27), 'QN01', null, '竞品门店调研', '竞品主推SKU价格(元)'),
	('4', 'Q0105', DAYS_FROM_TODAY(-3), DAYS_FROM_TODAY(27), 'QN01', null, '竞品门店调研', '请拍摄竞品陈列照片'),
	('1', 'Q0201', DAYS_FROM_TODAY(-1), DAYS_FROM_TODAY(13), 'QN02', null, '新品铺货检查', '门店是否已上架清扬男士400ml?');

insert into Announcement values
	('N001', '本月清扬男士400ml买一送一活动开始,请各位DSR在拜访时向门店说明活动细则并张贴海报。', DAYS_FROM_TODAY(-2),
		'65a0f1c2e4b0a1b2c3d4a001', '清扬男士促销活动通知', DAYS_FROM_TODAY(-2) || ' 09:00:00'),
	('N002', '系统将于本周六晚22:00至24:00升级,期间请勿同步数据。', DAYS_FROM_TODAY(-1), '65a0f1c2e4b0a1b2c3d4a002', '系统升级通知',
		DAYS_FROM_TODAY(-1) || ' 18:00:00');

-- flag 0: check in at once; 1: asks for a remark
insert into AttendanceType values ('01', '0', '正常上班'), ('02', '0', '外出拜访'), ('03', '1', '请假'),
	('04', '1', '其他');

insert into KpiAchievement(srv_dsr_code, achieve_target, achieve_actual, achieve_rate, achieve_colour, achieve_date,
	assortment_target, assortment_actual, assortment_rate, assortment_colour, assortment_date,
	category1_target, category1_actual, category1_rate, category1_colour, category1_date,
	category2_target, category2_actual, category2_rate, category2_colour, category2_date,
	category3_target, category3_actual, category3_rate, category3_colour, category3_date,
	collect_target, collect_actual, collect_rate, collect_colour, collect_date,
	eco_target, eco_actual, eco_rate, eco_colour, eco_date,
	foodssale_target, foodssale_actual, foodssale_rate, foodssale_colour, foodssale_date,
	hpcsale_target, hpcsale_actual, hpcsale_rate, hpcsale_colour, hpcsale_date,
	perfecttown_target, perfecttown_actual, perfecttown_rate, perfecttown_colour, perfecttown_date,
	pjp_target, pjp_actual, pjp_rate, pjp_colour, pjp_date)
	select s.staff_code, '120', '77', '0.643', 'yellow', DAYS_FROM_TODAY(-1),
		'20', '15', '0.75', 'yellow', DAYS_FROM_TODAY(-1),
		'60000', '41200', '0.687', 'yellow', DAYS_FROM_TODAY(-1),
		'50000', '38100', '0.762', 'green', DAYS_FROM_TODAY(-1),
		'40000', '17200', '0.43', 'red', DAYS_FROM_TODAY(-1),
		'120', '88', '0.733', 'yellow', DAYS_FROM_TODAY(-1),
		'14', '11', '0.786', 'green', DAYS_FROM_TODAY(-1),
		'60000', '35600', '0.593', 'red', DAYS_FROM_TODAY(-1),
		'90000', '60900', '0.677', 'yellow', DAYS_FROM_TODAY(-1),
		'5', '3', '0.6', 'red', DAYS_FROM_TODAY(-1),
		'62', '51', '0.823', 'green', DAYS_FROM_TODAY(-1)
	from Staff s where s.account_type = 'sales';
insert into KpiAchievementCategory values ('1', '洗发护发'), ('2', '沐浴清洁'), ('3', '食品');

insert into Subordinate values ('SD1$SD2$SD3$SD4', 'S001', '张伟', 'A001'), ('SD1$SD2$SD3$SD4', 'V001', '刘洋', 'A001'),
	('SD1$SD2$SD3$SD4', 'R001', '王芳', 'A001');
insert into SubordinateStore select distinct c.code, c.name, r.dsr_code, c.type from RoutePlan r
	join Customer c on c.code = r.cust_code;
insert into SubordinateKpiCensus values ('C0001', '联华超市(南京东路店)', '4', 'DC001', 'S001'),
	('C0002', '好德便利(福州路店)', '3', 'DC001', 'S001'), ('C0013', '家乐福(静安店)', '4', 'DC001', 'R001');

insert into SalaryCategory values ('001', MONTH_START(-1), '新品推广奖'), ('002', MONTH_START(-1), '全勤奖'),
	('001', MONTH_START(-2), '新品推广奖'), ('002', MONTH_START(-2), '全勤奖');
insert into SalaryExplain values ('salary', '按职级核定的月度基本工资'), ('Seniority_wage', '每满一年工龄加50元,最高500元'),
	('traffic', '交通补贴按出勤天数发放'), ('message', '通讯费每月固定200元'), ('factor', '奖金基数按职级核定'),
	('sales_bonus', '销售奖金=奖金基数×销售达成系数'), ('KPI2', 'KPI奖金按各项KPI达成计算'),
	('star_bonus', '星级门店勋章奖励'), ('GWcost', '6-9月高温费');
insert into DsrSalary(srv_dsr_code, month_code, salary, seniority_wage, traffic, message, bonus_all, factor,
	sales_bonus, kpi_bonus, kpi_name, kpi_target, kpi_actual, kpi_achieve, star_bonus, hht_penalty, other1, other2,
	other3, other4, gw_cost, gy_cost, qn_cost, carsales_allowance, year_bonus, lv_salary, own_sb, own_gjj, own_tax,
	com_sb, com_gjj, net, grass, sales_target_h, sales_actual_h, sales_achieve_h, sales_bonus_h, sales_target_f,
	sales_actual_f, sales_achieve_f, sales_bonus_f, sb_yanglao, sb_yiliao, sb_shiye, sb_gongshang, sb_shengyu,
	sb_qita, adj_reason)
	select s.staff_code, m.month_code, '4500', '150', '300', '200', '2380', '2000', '1600', '480', 'PJP执行率', '90',
		'86', '95.6', '100', '0', '200', '0', '0', '0', '0', '0', '0',
		case when s.dsr_type = 'VDSR' then '300' else '0' end, '0', '0', '756', '420', '142.5', '1512', '420',
		'6311.5', '7630', '90000', '61200', '68.0', '800', '60000', '43800', '73.0', '800', '400', '100', '25',
		'0', '0', '231', null
	from Staff s, (values (MONTH_START(-1)), (MONTH_START(-2))) m(month_code) where s.account_type = 'sales';
-- last month's slip may be appealed during this month; the month before is closed (one appeal answered)
insert into SalaryAppealWindow values (MONTH_START(-1), MONTH_START(0), MONTH_START(1)),
	(MONTH_START(-2), MONTH_START(-1), MONTH_START(0));
insert into SalaryAppeal values ('S001', MONTH_START(-2), 'traffic', '交通补贴', '300', '350', '出勤26天,交通补贴少算',
	MONTH_START(-1) || ' 10:20:00', '已处理', '核实出勤26天,次月补发50元');

insert into DoubleQuota values ('86', 'Y', 'S001', '0', 'N', '100', '12', 'Y');
-- one row per store and brand: store_name ends with the brand (clear / omo), which the screen strips off
insert into DoubleHeroCheck values
	('合格', '合格', '80', '100', '已提交未审计', '60', '50', '合格', '已提交未审计', 'S0001', '联华超市(南京东路店)clear', 'S001'),
	('合格', '合格', '80', '100', '已提交未审计', '60', '50', '合格', '合格', 'S0001', '联华超市(南京东路店)omo', 'S001'),
	('未提交', '未提交', '10', '60', '未提交', '0', '40', '未提交', '未提交', 'S0002', '好德便利(福州路店)clear', 'S001');
insert into double_dsr_reach values ('12', 'green', 'yellow', 'red', 'green', '张伟', 'Y', '9', '3', '4', '12', 'S001');
insert into double_store_reach values ('调味料', 'red', 'N', '0', '洗发护发', 'green', 'Y', '2', '茶饮', 'yellow', 'N',
	'1', '沐浴清洁', 'green', 'Y', '2', 'S0001', '联华超市(南京东路店)', 'S001');

-- reviewed requests of S001 (the phone shows refused ones for 1 month, approved ones for 3)
insert into CustomerAdd(cust_code, name, address, area, type, town_code, contact_person, phone, dms_id, dsr_code,
	company, collect_type, visit_rate, pjp_plan, linkage, c_xx, c_yy, h_xx, h_yy, image_name_h, image_name_c, update_time,
	update_user, flag, refuse_reason, src_code, srv_dsr_code, srv_time) values
	('Unaudited_S001_0001', '佳佳便利店', '黄浦区复兴东路100号', 'A01', 'CH03', '310101015', '沈老板', '13900000101',
		'D001', 'S001', 'ALL', '1', '4', 'Y', 'N', '31.2180', '121.4880', '31.2181', '121.4881', 'S001_h_0001.jpg',
		'S001_c_0001.jpg', DAYS_FROM_TODAY(-20) || ' 15:00:00', 'S001', '1', null, 'S0015', 'S001',
		DAYS_FROM_TODAY(-20) || ' 18:00:00'),
	('Unaudited_S001_0002', '路口小卖部', '黄浦区河南南路8号', 'A01', 'CH04', '310101015', '孙老板', '13900000102',
		'D001', 'S001', 'ALL', '1', '2', 'N', 'N', '31.2200', '121.4870', '31.2201', '121.4871', 'S001_h_0002.jpg',
		'S001_c_0002.jpg', DAYS_FROM_TODAY(-5) || ' 11:00:00', 'S001', '2', '门店照片不清晰,请重新拍摄', null, 'S001',
		DAYS_FROM_TODAY(-5) || ' 18:00:00'),
	-- an approved channel change of C0002 three months ago (custChannel: no other change before a year has passed)
	('C0002', '好德便利(福州路店)', '黄浦区福州路520号', 'A01', 'CH03', '310101002', '周店长', '021-63220002',
		'D001', 'S001', 'ALL', '2', '8', null, 'Y', '31.2339', '121.4760', '31.2339', '121.4760', 'C0002.jpg',
		'C0002_c.jpg', DAYS_FROM_TODAY(-90) || ' 10:00:00', 'S001', '1', null, 'S0002', 'S001',
		DAYS_FROM_TODAY(-89) || ' 18:00:00');

insert into ServerFile(file_name, mongo_id, title)
	select code || '.jpg', null, name from Product
	union all select photo_name, null, name from Customer where photo_name is not null
	union all select photo_name, null, name from DisplayType where photo_name is not null
	union all select null, mongo_id, prod_code from ProductImage
	union all select null, mongo_id, dc_detail_content from DisplayCollectDetail where mongo_id is not null
	union all select null, mongo_id, title from Announcement where mongo_id is not null;

-- ============================================================================================================
-- HOME sync-control list (type=detail). Uploads first (so the downloads that follow already see them).
-- STYLE null: the login / sync list; A1-A4 (visit search by province/city/county/town), AS (audit search),
-- AC (one store): the ad-hoc lists, their STATUS repeats the style so that downloadASC finds the row again.
-- ACCOUNT_TYPES null = every account type.
-- ============================================================================================================
insert into SyncControl(sort, style, account_types, sync_table_name, sync_flag, status, sync_sql, sync_del_sql,
	sync_increment_flag, filter_sql) values
	(10, null, null, 'Visit', 'U', 'N', 'select * from Visit where ifnull(flag,'''')<>''''', 'delete from Visit where ifnull(flag,'''')<>''''', 'N', null),
	(11, null, null, 'DisplayCollectFeedback', 'U', 'N', 'select * from DisplayCollectFeedback where flag=''Y''', 'delete from DisplayCollectFeedback where flag=''Y''', 'N', null),
	(12, null, null, 'SecondDisplayCollectFeedback', 'U', 'N', 'select * from SecondDisplayCollectFeedback where flag=''Y''', 'delete from SecondDisplayCollectFeedback where flag=''Y''', 'N', null),
	(13, null, null, 'OrderDetail', 'U', 'N', 'select * from OrderDetail where order_id in (select order_id from OrderHead where status=''2'')', 'delete from OrderDetail where order_id in (select order_id from OrderHead where status=''2'')', 'N', null),
	(14, null, null, 'OrderHead', 'U', 'N', 'select * from OrderHead where status=''2''', 'delete from OrderHead where status=''2''', 'N', null),
	(15, null, null, 'CustomerAdd', 'U', 'N', 'select * from CustomerAdd', '', 'N', null),
	(16, null, 'audit,retex', 'CustomerModified', 'U', 'N', 'select * from CustomerModified', '', 'N', null),
	(17, null, null, 'CustomerImageCollect', 'U', 'N', 'select * from CustomerImageCollect', '', 'N', null),
	(18, null, null, 'QuestionFeedback', 'U', 'N', 'select * from QuestionFeedback', '', 'N', null),
	(19, null, null, 'AnnouncementFeedback', 'U', 'N', 'select * from AnnouncementFeedback', '', 'N', null),
	(20, null, null, 'WorkAttendance', 'U', 'N', 'select * from WorkAttendance', '', 'N', null),
	(21, null, null, 'BasePointCollect', 'U', 'N', 'select * from BasePointCollect', '', 'N', null),
	(22, null, null, 'store_house_collect', 'U', 'N', 'select * from store_house_collect', '', 'N', null),
	(23, null, null, 'ProposalFeedback', 'U', 'N', 'select * from ProposalFeedback', '', 'N', null),
	(24, null, null, 'pjp_update', 'U', 'N', 'select * from pjp_update', '', 'N', null),
	(26, null, null, 'BrandProtection', 'U', 'N', 'select * from BrandProtection', '', 'N', null),
	(25, null, null, 'OperLog', 'U', 'N', 'select * from OperLog where log_type<>''SyncLog''', 'delete from OperLog where log_type<>''SyncLog''', 'N', null),
	(100, null, null, 'SysPara', 'D', 'N', '', '', 'N', null),
	(101, null, null, 'UserAccnt', 'D', 'N', '', '', 'N', 'code=''{dsr_code}'''),
	(102, null, null, 'Channel', 'D', 'N', '', '', 'N', null),
	(103, null, null, 'CustomerArea', 'D', 'N', '', '', 'N', null),
	(104, null, null, 'LinkageCustomer', 'D', 'N', '', '', 'N', null),
	(105, null, null, 'Customer', 'D', 'N', '', '', 'N', 'dms_id=''{dms_id}'' and valid=''Y'' and (src_code in (select store_code from pjp_template where dsr_code=''{dsr_code}'') or src_code not in (select store_code from pjp_template))'),
	(106, null, null, 'UserRouteCust', 'D', 'N', '', '', 'N', null),
	(107, null, null, 'pjp_template', 'D', 'N', '', '', 'N', null),
	(108, null, null, 'pjp_validmap', 'D', 'N', '', '', 'N', null),
	(109, null, null, 'PjpNotice', 'D', 'N', '', '', 'N', null),
	(110, null, null, 'NormalReport', 'D', 'N', '', '', 'N', null),
	(111, null, null, 'ChannelVisitRelation', 'D', 'N', '', '', 'N', null),
	(112, null, null, 'ProductCategory', 'D', 'N', '', '', 'N', null),
	(113, null, null, 'ProductBrand', 'D', 'N', '', '', 'N', null),
	(114, null, null, 'Product', 'D', 'N', '', '', 'N', null),
	(115, null, null, 'ProductImage', 'D', 'N', '', '', 'N', null),
	(116, null, null, 'ProductStock', 'D', 'N', '', '', 'N', null),
	(117, null, null, 'Storage', 'D', 'N', '', '', 'N', null),
	(118, null, null, 'Organizations', 'D', 'N', '', '', 'N', null),
	(119, null, null, 'PackageProduct', 'D', 'N', '', '', 'N', null),
	(120, null, null, 'BasePackItem', 'D', 'N', '', '', 'N', null),
	(121, null, null, 'BasePackUnTarget', 'D', 'N', '', '', 'N', null),
	(122, null, null, 'ChannelProductMapping', 'D', 'N', '', '', 'N', null),
	(123, null, null, 'CustProductMapping', 'D', 'N', '', '', 'N', null),
	(124, null, null, 'OsaAssortment', 'D', 'N', '', '', 'N', null),
	(125, null, null, 'FeverSaleProduct', 'D', 'N', '', '', 'N', null),
	(126, null, null, 'VisitProductDetailLast', 'D', 'N', '', '', 'N', null),
	(127, null, null, 'CategoryTree', 'D', 'N', '', '', 'N', null),
	(128, null, null, 'RoleChannel', 'D', 'N', '', '', 'N', null),
	(129, null, null, 'DisplayCollectKind', 'D', 'N', '', '', 'N', null),
	(130, null, null, 'DisplayCollectHead', 'D', 'N', '', '', 'N', 'srv_dms_id=''{dms_id}'' and enddate>=FORMATDATETIME(CURRENT_DATE,''yyyy-MM-dd'')'),
	(131, null, null, 'DisplayCollectDetail', 'D', 'N', '', '', 'N', 'dc_head_id in (select dc_head_id from DisplayCollectHead where srv_dms_id=''{dms_id}'' and enddate>=FORMATDATETIME(CURRENT_DATE,''yyyy-MM-dd''))'),
	(132, null, null, 'DisplayCollectCustomer', 'D', 'N', '', '', 'N', null),
	(133, null, null, 'DisplayType', 'D', 'N', '', '', 'N', null),
	(134, null, null, 'LocationType', 'D', 'N', '', '', 'N', null),
	(135, null, null, 'Question', 'D', 'N', '', '', 'N', 'qndate>=FORMATDATETIME(CURRENT_DATE,''yyyy-MM-dd'') and code not in (select code from QuestionFeedback where dsr_code=''{dsr_code}'')'),
	(136, null, null, 'Announcement', 'D', 'N', '', '', 'N', 'date>=FORMATDATETIME(DATEADD(DAY,-30,CURRENT_DATE),''yyyy-MM-dd'')'),
	(137, null, null, 'AttendanceType', 'D', 'N', '', '', 'N', null),
	(138, null, null, 'HistoryCustomerAdd', 'D', 'N', '', '', 'N', null),
	(139, null, null, 'KpiAchievement', 'D', 'N', '', '', 'N', null),
	(140, null, null, 'KpiAchievementCategory', 'D', 'N', '', '', 'N', null),
	(141, null, null, 'Subordinate', 'D', 'N', '', '', 'N', null),
	(142, null, null, 'SubordinateStore', 'D', 'N', '', '', 'N', 'dsr_code in (select subordinate_code from Subordinate where srv_dsr_code=''{dsr_code}'')'),
	(143, null, null, 'SubordinateKpiCensus', 'D', 'N', '', '', 'N', 'dsr_code in (select subordinate_code from Subordinate where srv_dsr_code=''{dsr_code}'')'),
	(144, null, null, 'SalaryCategory', 'D', 'N', '', '', 'N', null),
	(145, null, null, 'SalaryExplain', 'D', 'N', '', '', 'N', null),
	(146, null, null, 'DsrSalary', 'D', 'N', '', '', 'N', null),
	(147, null, null, 'DoubleQuota', 'D', 'N', '', '', 'N', null),
	(148, null, null, 'DoubleHeroCheck', 'D', 'N', '', '', 'N', null),
	(149, null, null, 'double_dsr_reach', 'D', 'N', '', '', 'N', null),
	(150, null, null, 'double_store_reach', 'D', 'N', '', '', 'N', null),
	(151, null, null, 'Merchant', 'D', 'N', '', '', 'N', null),
	-- ad-hoc store searches: {town_code} is a province, city, county or town code, {store_code} the search text
	(1, 'A1', null, 'Customer', 'D', 'A1', '', '', 'Y', 'valid=''Y'' and town_code in (select t.org_code from Area t left join Area c on c.org_code=t.parent_code left join Area ci on ci.org_code=c.parent_code left join Area p on p.org_code=ci.parent_code where ''{town_code}'' in (t.org_code, c.org_code, ci.org_code, p.org_code)) and (name like ''%{store_code}%'' or code like ''%{store_code}%'' or address1 like ''%{store_code}%'')'),
	(1, 'A2', null, 'Customer', 'D', 'A2', '', '', 'Y', 'valid=''Y'' and town_code in (select t.org_code from Area t left join Area c on c.org_code=t.parent_code left join Area ci on ci.org_code=c.parent_code where ''{town_code}'' in (t.org_code, c.org_code, ci.org_code)) and (name like ''%{store_code}%'' or code like ''%{store_code}%'' or address1 like ''%{store_code}%'')'),
	(1, 'A3', null, 'Customer', 'D', 'A3', '', '', 'Y', 'valid=''Y'' and town_code in (select t.org_code from Area t where ''{town_code}'' in (t.org_code, t.parent_code)) and (name like ''%{store_code}%'' or code like ''%{store_code}%'' or address1 like ''%{store_code}%'')'),
	(1, 'A4', null, 'Customer', 'D', 'A4', '', '', 'Y', 'valid=''Y'' and town_code=''{town_code}'' and (name like ''%{store_code}%'' or code like ''%{store_code}%'' or address1 like ''%{store_code}%'')'),
	(1, 'AS', null, 'Customer', 'D', 'AS', '', '', 'N', 'valid=''Y'' and town_code in (select t.org_code from Area t left join Area c on c.org_code=t.parent_code left join Area ci on ci.org_code=c.parent_code left join Area p on p.org_code=ci.parent_code where ''{town_code}'' in (t.org_code, c.org_code, ci.org_code, p.org_code)) and (name like ''%{store_code}%'' or code like ''%{store_code}%'' or address1 like ''%{store_code}%'')'),
	(1, 'AC', null, 'Customer', 'D', 'AC', '', '', 'Y', 'code=''{store_code}'' or src_code=''{store_code}''');

-- ============================================================================================================
-- DMS sync list (MobileSyncPolicy.txt / type=dmsOrder). Keep it ASCII (the phone decodes it in 1 KB pieces).
-- Uploads: SYNC_SQL runs on the phone, its columns in SYNC_COLUMN_NAMES order. Downloads: <Table>.txt in the zip,
-- rows of SOURCE_TABLE (default SYNC_TABLE_NAME) narrowed by FILTER_SQL; KEY_COLUMNS makes UPDATE statements.
-- ============================================================================================================
insert into DmsSyncPolicy(sort, sync_table_name, sync_flag, sync_sql, sync_column_names, sync_del_sql, source_table,
	filter_sql, key_columns) values
	(1, 'CustomerModified', 'U', 'select cust_code,address1,contact_person,phone1 from CustomerModified',
		'cust_code,address1,contact_person,phone1', '', null, null, null),
	(2, 'OrderDetail', 'U', 'select order_id,dms_id,prod_code,prod_unit,disc_case_amount,disc_piece_amount,disc_unit,case_amount,piece_amount,bzhl,quantity,disc_quantity,piece_price,case_price,sumprice,disc,update_user,update_time from OrderDetail where order_id in (select order_id from OrderHead where status=''2'')',
		'order_id,dms_id,prod_code,prod_unit,disc_case_amount,disc_piece_amount,disc_unit,case_amount,piece_amount,bzhl,quantity,disc_quantity,piece_price,case_price,sumprice,disc,update_user,update_time',
		'delete from OrderDetail where order_id in (select order_id from OrderHead where status=''2'')', null, null, null),
	(3, 'OrderHead', 'U', 'select order_id,order_date,dms_id,cust_code,visit_id,dsr_code,status,storage,totmoney,totamount,totdiscamount,totdisc,org,comments,update_user,update_time from OrderHead where status=''2''',
		'order_id,order_date,dms_id,cust_code,visit_id,dsr_code,status,storage,totmoney,totamount,totdiscamount,totdisc,org,comments,update_user,update_time',
		'delete from OrderHead where status=''2''', null, null, null),
	(10, 'UserAccnt', 'D', '', '', '', 'DmsUserAccnt', 'code=''{dsr_code}''', 'code'),
	(11, 'Storage', 'D', '', '', '', null, 'dms_id=''{dms_id}''', null),
	(12, 'ProductStock', 'D', '', '', '', null, 'dms_id=''{dms_id}''', null),
	(13, 'Organizations', 'D', '', '', '', null, 'dms_id=''{dms_id}''', null);
