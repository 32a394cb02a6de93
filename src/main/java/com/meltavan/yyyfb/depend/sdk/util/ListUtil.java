package com.meltavan.yyyfb.depend.sdk.util;

import java.util.Collection;

public final class ListUtil {

    /**
     * 是否为空
     *
     * @param list list
     * @return list是null或空时返回true
     */
    public static boolean isNullOrEmpty(Collection list) {
        // Raw Collection, so any element type is accepted. Null counts as empty.
        return list == null || list.isEmpty();
    }

}
