/*
 * Turns the current cursor row of the HistoryOrderHead table into a HistoryOrderHead object. Every
 * column is read by name through COMapping, so a missing or unreadable column gives null or 0
 * instead of an exception.
 */
package com.calsalix.sfa.dao.orm;

import android.database.Cursor;

import com.calsalix.sfa.dao.entity.HistoryOrderHead;

public class HistoryOrderHeadMapping implements ORMapping {
	
	@Override
	public String getTableName() {
		return "HistoryOrderHead";
	}
	
	@Override
	public Object map(Cursor cursor) {
		
		COMapping mapper = new COMapping(cursor) ;
		
		HistoryOrderHead object = new HistoryOrderHead();
		
		object.setRowid(mapper.getInt("rowid"));
		object.setOrder_id(mapper.getString("order_id"));;
		object.setOrder_date(mapper.getDate("order_date"));
		object.setDms_id(mapper.getString("dms_id"));
		object.setCust_code(mapper.getString("cust_code"));
		object.setCust_name(mapper.getString("cust_name"));
		object.setVisit_id(mapper.getString("visit_id"));
		object.setDsr_code(mapper.getString("dsr_code"));
		object.setStatus(mapper.getString("status"));
		object.setStorage(mapper.getString("storage"));
		// The totals come from columns named without underscores (totmoney, totamount and totdisc)
		// and are read as Long; each is 0 if its column is absent.
		object.setTot_money(mapper.getLong("totmoney"));
		object.setTot_amount(mapper.getLong("totamount"));
		object.setTot_disc(mapper.getLong("totdisc"));
		
		object.setOrg(mapper.getString("org"));
		object.setComments(mapper.getString("comments"));
		
		object.setUpdate_user(mapper.getString("update_user"));
		object.setUpdate_time(mapper.getDate("update_time"));
		
		return object;
	}
}
