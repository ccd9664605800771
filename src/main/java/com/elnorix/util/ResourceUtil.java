/*
 * Looks up resource ids by name at runtime in the calling context's own package, with one method
 * per resource type, so code can refer to resources without compiled constants. Each method
 * returns 0 when no resource of that type and name exists, which callers receive as an invalid id.
 */
package com.elnorix.util;

import android.content.Context;

public class ResourceUtil {

    public static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name,"array",context.getPackageName());
    }

    public static int getAttrId(Context context, String name) {
        return context.getResources().getIdentifier(name,"attr",context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name,"color",context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name,"drawable",context.getPackageName());
    }

    /**
     * Used for view ids; a name absent from the package gives 0, which matches no view.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name,"id",context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name,"layout",context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name,"string",context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name,"style",context.getPackageName());
    }

}
