package io.nivad.iab.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.ixnotix.instasmartfull.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stored accounts, one row of table ACCOUNTS each. The current account is the row with the
 * highest SORT; switching account gives a row a new, higher SORT. Called from the UI thread,
 * workers and timers, so every method is synchronized. Column names come from COLUMNS only;
 * values are bound as parameters.
 */
public class FuncDatabases
{
    private static final List<String> COLUMNS = Arrays.asList("USERID", "USERNAME", "FULL_NAME", "PIC", "FOLLOWERS", "FOLLOWINGS", "POSTS", "BIO", "COIN_FOLLOW", "COIN_OTHER", "TIMER_BLOCK", "SORT");

    private static Helper helper;
    private static Context helperContext;

    private static class Helper extends SQLiteOpenHelper
    {
        Helper(Context context)
        {
            super(context, "Accounts.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("CREATE TABLE ACCOUNTS (id INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, USERNAME TEXT, FULL_NAME TEXT, PIC TEXT, FOLLOWERS TEXT, FOLLOWINGS TEXT, POSTS TEXT, BIO TEXT, COIN_FOLLOW TEXT, COIN_OTHER TEXT, TIMER_BLOCK TEXT, SORT INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    /**
     * Opens the database of the running Application (a new Application context, as in a fresh
     * process, gets its own helper).
     */
    private static SQLiteDatabase Db()
    {
        if (helper == null || helperContext != Application.context)
        {
            if (helper != null)
            {
                helper.close();
            }
            helperContext = Application.context;
            helper = new Helper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    private static String Column(String column)
    {
        if (!COLUMNS.contains(column))
        {
            throw new IllegalArgumentException("Unknown column " + column);
        }
        return column;
    }

    private static ACCOUNTS Read(Cursor c)
    {
        return new ACCOUNTS(c.getInt(c.getColumnIndexOrThrow("id")),
                c.getString(c.getColumnIndexOrThrow("USERID")),
                c.getString(c.getColumnIndexOrThrow("USERNAME")),
                c.getString(c.getColumnIndexOrThrow("FULL_NAME")),
                c.getString(c.getColumnIndexOrThrow("PIC")),
                c.getString(c.getColumnIndexOrThrow("FOLLOWERS")),
                c.getString(c.getColumnIndexOrThrow("FOLLOWINGS")),
                c.getString(c.getColumnIndexOrThrow("POSTS")),
                c.getString(c.getColumnIndexOrThrow("BIO")),
                c.getString(c.getColumnIndexOrThrow("COIN_FOLLOW")),
                c.getString(c.getColumnIndexOrThrow("COIN_OTHER")),
                c.getString(c.getColumnIndexOrThrow("TIMER_BLOCK")));
    }

    /**
     * The current account, or an empty ACCOUNTS ("" texts, "0" numbers) when none is stored.
     */
    public static synchronized ACCOUNTS GetLastUser()
    {
        Cursor c = Db().rawQuery("SELECT * FROM ACCOUNTS ORDER BY SORT DESC, id DESC LIMIT 1", null);
        try
        {
            return c.moveToFirst() ? Read(c) : new ACCOUNTS();
        }
        finally
        {
            c.close();
        }
    }

    /**
     * All accounts, the current one first.
     */
    public static synchronized List<ACCOUNTS> GetAllUser()
    {
        List<ACCOUNTS> list = new ArrayList<>();
        Cursor c = Db().rawQuery("SELECT * FROM ACCOUNTS ORDER BY SORT DESC, id DESC", null);
        try
        {
            while (c.moveToNext())
            {
                list.add(Read(c));
            }
        }
        finally
        {
            c.close();
        }
        return list;
    }

    public static synchronized int GetAllUserSize()
    {
        Cursor c = Db().rawQuery("SELECT COUNT(*) FROM ACCOUNTS", null);
        try
        {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
        finally
        {
            c.close();
        }
    }

    /**
     * A SORT above every stored one.
     */
    public static synchronized int CreateSortAccount()
    {
        Cursor c = Db().rawQuery("SELECT IFNULL(MAX(SORT), 0) + 1 FROM ACCOUNTS", null);
        try
        {
            return c.moveToFirst() ? c.getInt(0) : 1;
        }
        finally
        {
            c.close();
        }
    }

    /**
     * Writes one column of the current account.
     */
    public static synchronized void Update(String column, String value)
    {
        Db().execSQL("UPDATE ACCOUNTS SET " + Column(column) + " = ? WHERE id = (SELECT id FROM ACCOUNTS ORDER BY SORT DESC, id DESC LIMIT 1)", new Object[]{value});
    }

    /**
     * Writes one column of the account with this id (getId()).
     */
    public static synchronized void Update(int id, String column, String value)
    {
        Db().execSQL("UPDATE ACCOUNTS SET " + Column(column) + " = ? WHERE id = ?", new Object[]{value, id});
    }

    /**
     * Stores a signed-in account as the current one (highest SORT), replacing a stored row of the
     * same USERID.
     */
    public static synchronized void AddAccount(ACCOUNTS account)
    {
        SQLiteDatabase db = Db();
        db.delete("ACCOUNTS", "USERID = ?", new String[]{account.getUSERID()});
        ContentValues values = new ContentValues();
        values.put("USERID", account.getUSERID());
        values.put("USERNAME", account.getUSERNAME());
        values.put("FULL_NAME", account.getFULL_NAME());
        values.put("PIC", account.getPIC());
        values.put("FOLLOWERS", account.getFOLLOWERS());
        values.put("FOLLOWINGS", account.getFOLLOWINGS());
        values.put("POSTS", account.getPOSTS());
        values.put("BIO", account.getBIO());
        values.put("COIN_FOLLOW", account.getCOIN_FOLLOW());
        values.put("COIN_OTHER", account.getCOIN_OTHER());
        values.put("TIMER_BLOCK", account.getTIMER_BLOCK());
        values.put("SORT", CreateSortAccount());
        db.insert("ACCOUNTS", null, values);
    }

    /**
     * Removes the current account; the one with the next highest SORT becomes current.
     */
    public static synchronized void DeleteAccount()
    {
        Db().execSQL("DELETE FROM ACCOUNTS WHERE id = (SELECT id FROM ACCOUNTS ORDER BY SORT DESC, id DESC LIMIT 1)");
    }
}
