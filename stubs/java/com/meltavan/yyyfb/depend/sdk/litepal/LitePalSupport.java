/*
 * Stand-in for LitePal's entity base class: save inserts every field; updateAll writes only the
 * fields that differ from their defaults (non-null, non-zero), as LitePal does.
 */
package com.meltavan.yyyfb.depend.sdk.litepal;

import android.content.ContentValues;

import java.lang.reflect.Field;

public class LitePalSupport {

    public boolean save() {
        // The generated row id is not written back to this object, unlike LitePal's save, which
        // sets the saved model's id.
        return LitePal.database(getClass()).insert(getClass().getSimpleName(), null, values(false)) != -1;
    }

    public int updateAll(String... conditions) {
        return LitePal.database(getClass()).update(getClass().getSimpleName(), values(true),
                LitePal.clause(conditions), LitePal.arguments(conditions));
    }

    private ContentValues values(boolean changedOnly) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.fields(getClass())) {
                Object value = field.get(this);
                if (changedOnly && (value == null || value instanceof Number && ((Number) value).longValue() == 0)) {
                    continue;
                }
                if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
