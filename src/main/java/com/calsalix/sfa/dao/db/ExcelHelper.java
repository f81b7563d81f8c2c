/*
 * Moves data between Excel .xls workbooks, through the jxl library, and either string grids or
 * SQLite query results. The grid writer fills one sheet named sheet. The table exporter builds one
 * filtered select per table and hands that map to createExcel2, which runs each query and writes
 * one sheet per key under a column-name header row. readExcel loads the first sheet back into a
 * grid. The writers log any exception under tag and return false.
 */
package com.calsalix.sfa.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelHelper {

	private static String tag = "ExcelHelper";

	/**
	 * 创建Excel.
	 */
	public static boolean createExcel(String filePath, String[][] content) {
		boolean ret = false;
		try {
			// 打开文件
			WritableWorkbook book = Workbook.createWorkbook(new File(filePath));
			// 生成名为“sheet”的工作表，参数0表示这是第一页
			WritableSheet sheet = book.createSheet("sheet", 0);
			// jxl's Label takes (column, row, text), so content {{"a","b"},{"c"}} fills A1=a, B1=b
			// and A2=c, and rows may differ in length.
			for (int i = 0; i < content.length; i++) {
				for (int j = 0; j < content[i].length; j++) {
					// 在Label对象的子对象中指明单元格的位置和内容
					Label label = new Label(j, i, content[i][j]);
					// 将定义好的单元格添加到工作表中
					sheet.addCell(label);
				}
			}
			// 写入Excel工作表
			book.write();

			// 关闭Excel工作薄对象
			book.close();

			ret = true;
		} catch (Exception e) {
			// Any jxl or I/O failure, or a null content array, ends here and is reported only as
			// false.
			Log.w(tag, "exception to createExcel - " + e.getMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * 从数据库导出excel.
	 */
	public static boolean createExcel(Context ctx, String filePath,
			List<String> tableNameList, String update_time) {
		// Keyed by table name, so a name repeated in tableNameList yields one query and one sheet.
		Map<String, String> selectSqlMap = new HashMap<String, String>();
		for (String tableName : tableNameList) {
			// A null update_time becomes the text null through String.valueOf rather than being
			// left out of the filter.
			StringBuilder selectSql_sb = new StringBuilder();
			// 转义单引号，防止拼接进SQL字面量时被截断
			selectSql_sb.append("select * from ").append(tableName).append(
					" where update_time > '").append(
					String.valueOf(update_time).replace("'", "''")).append("'");

			selectSqlMap.put(tableName, selectSql_sb.toString());
		}

		return createExcel2(ctx, filePath, selectSqlMap);
	}

	/**
	 * 从数据库导出excel.
	 */
	public static boolean createExcel2(Context ctx, String filePath,
			Map<String, String> selectSqlMap) {
		boolean ret = false;
		try {
			File file = new File(filePath);
			String path = file.getParent();
			file = null;

			// 打开文件
			WritableWorkbook book = Workbook.createWorkbook(new File(filePath));
			// 从数据库获取
			DatabaseHelper dbHelper = new DatabaseHelper(ctx, 0);

			Set<String> keys = selectSqlMap.keySet();
			// 向每一页里写数据
			int i = 0;
			// Sheet order follows the map's key iteration, which for the HashMap built by
			// createExcel need not match tableNameList.
			for (String sheetName : keys) {
				// 每个表生成一个以表名命名的工作表
				WritableSheet sheet = book.createSheet(sheetName, i++);

				// 查询该表的数据
				Cursor tableCursor = dbHelper.rawQuery(
						selectSqlMap.get(sheetName), null);

				// A null cursor or an empty result still leaves an empty sheet named after the
				// key.
				if (tableCursor != null) {
					if (tableCursor.moveToFirst()) {
						// 创建title
						for (int j = 0; j < tableCursor.getColumnCount(); j++) {
							// 在Label对象的子对象中指明单元格的位置和内容
							Label label = new Label(j, 0, tableCursor
									.getColumnName(j));
							// 将定义好的单元格添加到工作表中
							sheet.addCell(label);
						}

						// 创建内容
						for (int j = 0; j < tableCursor.getCount(); j++) {
							// Cursor row j goes to sheet row j + 1, below the header in row 0,
							// with every value read as text through getString.
							for (int k = 0; k < tableCursor.getColumnCount(); k++) {
								// 在Label对象的子对象中指明单元格的位置和内容
								Label label = new Label(k, j + 1, tableCursor
										.getString(k));
								// 将定义好的单元格添加到工作表中
								sheet.addCell(label);
							}

							tableCursor.moveToNext();
						}

						tableCursor.close();
						tableCursor = null;
					}
				}
			}

			// 写入Excel工作表
			book.write();

			// 关闭Excel工作薄对象
			book.close();

			dbHelper.close();
			dbHelper = null;

			ret = true;
		} catch (Exception e) {
			Log.w(tag, "exception to createExcel2 - " + e.getMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * 读取excel.
	 */
	public static String[][] readExcel(String filePath) {
		// Stays null if opening the workbook fails, so callers must check before indexing.
		String[][] ret = null;
		try {
			Workbook book = Workbook.getWorkbook(new File(filePath));
			Sheet sheet = book.getSheet(0);
			// getRows and getColumns give the used extent, so the grid is rows by cols, and
			// getCell takes (column, row).
			int rows = sheet.getRows();
			int cols = sheet.getColumns();

			ret = new String[rows][cols];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					String data = sheet.getCell(j, i).getContents();
					ret[i][j] = data;
				}
			}

			book.close();
		} catch (Exception e) {
			Log.w(tag, "exception to readExcel - " + e.getMessage());
		}

		return ret;
	}

}
