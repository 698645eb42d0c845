/*
 * Base class for data-access objects. It binds a Context to the BriteDatabase and SqlBrite
 * instances that DBHelper holds for that context. It offers a query helper that returns an
 * observable, and a content-resolver wrapper that delivers on the IO scheduler.
 */
package com.dalviza.melribex.db;

import android.content.Context;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.QueryObservable;
import com.squareup.sqlbrite.SqlBrite;

import rx.schedulers.Schedulers;

public class AbstractDao {

    private Context context;
    public BriteDatabase database;
    private SqlBrite sqlBrite;

    public AbstractDao(Context c) {
        context = c;
        database = DBHelper.getInstance(context).briteDatabase;
        sqlBrite = DBHelper.getInstance(context).sqlBrite;
    }

    public final BriteContentResolver createContentResolver() {
        return this.sqlBrite.wrapContentProvider(this.context.getContentResolver(), Schedulers.io());
    }

    /**
     * Only the creation of the observable is synchronized. In SqlBrite the query itself runs when
     * the observable is subscribed.
     */
    public final synchronized QueryObservable query(String table, String sql, String... args) {
        return this.database.createQuery(table, sql, args);
    }

}
