/*
 * Feeds an auto-complete field with stock suggestions. The filter asks StockDB for a cursor
 * matching the typed text in upper case, and each row is a single TextView showing code and name.
 * Picking a suggestion puts only the code into the field.
 */
package com.weldera.jincaopan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.stroe.StockDB;

/**
 * 自动输入股票代码Adapter*/
public class AutoStockAdapter extends CursorAdapter implements Filterable {

	public AutoStockAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View item, Context context, Cursor c) {
		TextView text = (TextView) item;
		String code =  c.getString(c.getColumnIndex("code"));
		String name =  c.getString(c.getColumnIndex("name"));
		text.setText(code+" "+name);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView item = (TextView) inflater.inflate(R.layout.item_auto_code, null);
		// Every suggestion row gets the fixed height from the auto_height dimension.
		item.setHeight(context.getResources().getDimensionPixelOffset(R.dimen.auto_height));
		return item;
	}
	
	@Override
	public CharSequence convertToString(Cursor cursor) {
		// The accepted suggestion inserts just the code column, not the "code name" label shown in
		// the list.
		final int columnIndex = cursor.getColumnIndex("code");
		final String str = cursor.getString(columnIndex);
		return str;
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// The input is upper-cased before the query, so the lookup sees the same text whatever
		// case was typed.
		Cursor cursor = StockDB.cursorStock(constraint.toString().toUpperCase());
		return cursor;
	}

}
