/*
 * Builds the ordinary SQLite cursor for each query and logs the query text under the "SQL" tag
 * unless logging was turned off in the constructor.
 */
package br.com.lansatix.controlador.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

public class LansatixCursorFactory implements SQLiteDatabase.CursorFactory {
	
	private boolean debugQueries = true;

	public LansatixCursorFactory() {

	}
	
	public LansatixCursorFactory(boolean debugQueries) {
		this.debugQueries = debugQueries;
	}

	@Override
	public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
			String editTable, SQLiteQuery query) {
		// The no-argument constructor leaves this true, so queries are logged by default.
		if(debugQueries)
			Log.d("SQL", query.toString());
		return new SQLiteCursor(db, masterQuery, editTable, query);
	}

}
