/*
 * Stand-in for LitePal's chained query: where, order and limit, then find.
 */
package com.meltavan.yyyfb.depend.sdk.litepal;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FluentQuery {
    private String[] conditions = new String[0];
    private String order;
    private String limit;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = LitePal.database(modelClass).query(modelClass.getSimpleName(), null,
                LitePal.clause(conditions), LitePal.arguments(conditions), null, null, order, limit)) {
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                for (Field field : LitePal.fields(modelClass)) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    // Fields other than String and int are read as long, so a boolean or double
                    // field fails here, unlike LitePal, which maps such types.
                    field.set(model, field.getType() == String.class ? cursor.getString(index)
                            : field.getType() == int.class ? (Object) cursor.getInt(index) : (Object) cursor.getLong(index));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
