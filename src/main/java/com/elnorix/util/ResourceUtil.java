package com.elnorix.util;

import android.content.Context;

public class ResourceUtil {

    public static int getArrayId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString,"array",context.getPackageName());
    }

    public static int getAttrId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString,"attr",context.getPackageName());
    }

    public static int getColorId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString,"color",context.getPackageName());
    }

    public static int getDrawableId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString,"drawable",context.getPackageName());
    }

    public static int getId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString,"id",context.getPackageName());
    }

    public static int getLayoutId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString,"layout",context.getPackageName());
    }

    public static int getStringId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString,"string",context.getPackageName());
    }

    public static int getStyleId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString,"style",context.getPackageName());
    }

}
