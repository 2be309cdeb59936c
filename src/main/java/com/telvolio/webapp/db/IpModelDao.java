/*
 * Writes and reads ad filter rules in the rules table through the given database handle, mapping
 * each row's content and type columns to an AdFilterRule.
 */
package com.telvolio.webapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvolio.webapp.db.entity.AdFilterRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告过滤规则的存取
 */
public class IpModelDao {
    static final String TABLE = "ad_filter_rule";
    private SQLiteDatabase db;

    IpModelDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void insert(AdFilterRule rule) {
        // Values are passed as bound arguments, not pasted into the SQL text.
        db.execSQL("INSERT INTO " + TABLE + " (content, type) VALUES (?, ?)",
                new Object[]{rule.getContent(), rule.getType()});
    }

    public List<AdFilterRule> queryAll() {
        List<AdFilterRule> rules = new ArrayList<AdFilterRule>();
        // Reads every row with no filter or ordering clause.
        Cursor cursor = db.rawQuery("SELECT content, type FROM " + TABLE, new String[0]);
        try {
            while (cursor.moveToNext()) {
                AdFilterRule rule = new AdFilterRule();
                // Column 0 is content, filled through setHost; column 1 is type, filled through
                // setMatch.
                rule.setHost(cursor.getString(0));
                rule.setMatch(cursor.getInt(1));
                rules.add(rule);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return rules;
    }
}
