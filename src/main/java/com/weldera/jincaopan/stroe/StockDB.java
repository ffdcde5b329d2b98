/*
 * Looks up stocks whose code starts with a typed prefix in the bundled StockList.db, which it
 * opens through AssetsDatabaseManager. matchStock copies each row into a StockBean and closes its
 * cursor. cursorStock also matches sname and returns the open cursor for the caller to read and
 * close.
 */
package com.weldera.jincaopan.stroe;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldera.jincaopan.bean.StockBean;

import java.util.ArrayList;

public class StockDB
{
    public static ArrayList<StockBean> matchStock(String s)
    {
        ArrayList<StockBean> beans = new ArrayList<StockBean>();

        AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();

        // With no manager, matchStock returns an empty list rather than null.
        if (mg != null)
        {
            SQLiteDatabase db = mg.getDatabase("StockList.db");

            // The trailing % makes this a prefix match: s = "600" matches "600519", and an empty s
            // matches every row.
            Cursor cursor = db
                    .rawQuery(
                            "select code as _id,code,name from stocklist where code like ? ",
                            new String[] { s + "%" });

            while (cursor.moveToNext())
            {
                String strcode = cursor.getString(cursor
                        .getColumnIndex("code"));

                String strname = cursor.getString(cursor
                        .getColumnIndex("name"));

                StockBean bean = new StockBean();

                bean.setCode(strcode);

                bean.setName(strname);

                beans.add(bean);
            }
            cursor.close();
        }

        return beans;
    }

    public static Cursor cursorStock(String s)
    {
        // The cursor stays null when no manager exists, so callers must check for null as well as
        // close it.
        Cursor cursor = null;
        AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();

        if (mg != null)
        {
            SQLiteDatabase db = mg.getDatabase("StockList.db");

            // Aliasing code as _id gives the rows the _id column that Android's CursorAdapter
            // requires.
            cursor = db
                    .rawQuery(
                            "select code as _id,code,name from stocklist where code like ? or sname like ? ",
                            new String[] { s + "%", s + "%" });
        }

        return cursor;
    }
}
