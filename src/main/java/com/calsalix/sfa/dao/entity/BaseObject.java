/*
 * Contract for entities that convert themselves into full and key-only ContentValues.
 */
package com.calsalix.sfa.dao.entity;

import android.content.ContentValues;

//base object
public interface BaseObject {
	
	ContentValues toContentValues();
	
	ContentValues toPKContentValues();
}
