package com.calsalix.sfa.dao.orm;

import android.database.Cursor;

/**
 * Cursor 游标与Orm 对像映射接口
 *
 */
public interface ORMapping {
	/**
	 * 表名
	 * @return
	 */
	public String getTableName() ;
	
	/**
	 * Builds one object from the cursor's current row. Callers must cast the result to the entity
	 * type.
	 */
	public Object map(Cursor cursor) ;
}
