package org.selrivo.db;

import android.content.ContentValues;
import android.content.Context;

public class DBUtil {

	public static void updateUserPass(Context context, long userIdx, String pass) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.COL_PASSWORD, pass);
		DBHelper helper = new DBHelper(context);
		helper.getWritableDatabase().update(DBHelper.TABLE_USER, values,
				DBHelper.COL_IDX + " = ?", new String[] { String.valueOf(userIdx) });
		helper.close();
	}
}
