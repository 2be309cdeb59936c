/*
 * Looks up resource ids by name and type within the app's package through getIdentifier. A null or
 * empty name, and getIdentifier's 0 result for a missing resource, both become NOT_FOUND.
 * getResourceId searches images in drawable and then mipmap, and getString returns the text or
 * null.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按名称取资源 id; 找不到时返回 NOT_FOUND (-1), 对 "> -1" 和 "> 0" 的判断都不成立
 */
public class ResourceUtils {
    public static final int NOT_FOUND = -1;

    private static int getId(Context context, String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return NOT_FOUND;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? NOT_FOUND : id;
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getMipmapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    // 图片资源: 先找 drawable 再找 mipmap
    public static int getResourceId(Context context, String name) {
        int id = getDrawableId(context, name);
        // Example: "ic_home" present only as a mipmap gives NOT_FOUND from the drawable lookup, so
        // the mipmap id is returned; if both lookups fail, the result is NOT_FOUND.
        return id != NOT_FOUND ? id : getMipmapId(context, name);
    }

    // 字符串资源, 找不到时为 null
    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        return id == NOT_FOUND ? null : context.getString(id);
    }
}
