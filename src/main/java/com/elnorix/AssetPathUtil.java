package com.elnorix;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;

public class AssetPathUtil {
	public static String getGameDwPath(Context context, String assetName) {
		AssetManager am = context.getAssets();

		String[] dir = new String[0];
		try {
			dir = am.list("shansu");
		} catch (IOException e) {
			e.printStackTrace();
		}
		String assetpath = "";
		for (String m : dir) {

            // assetName must include the folder prefix, so "shansu/a.png" matches the listed entry
            // "a.png".
            if (("shansu/" + m).equals(assetName)) {

				assetpath = "file:///android_asset/shansu/" + m;
			}
		}
		return assetpath;
	}
}
