/*
 * Builds an I18nManager from every JSON file in the i18n asset folder, each file a flat map from
 * label key to translated text.
 */
package com.brirotor.health.meta;

import android.content.Context;
import android.content.res.AssetManager;

import com.brirotor.health.R;
import com.brirotor.health.common.IOUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class I18nLoader {

  public I18nManager load(Context context) {
    Map<String, Map<String, String>> items = new HashMap<String, Map<String, String>>();
    AssetManager assetManager;
    try {
      assetManager = context.getAssets();
      String[] i18nFiles = assetManager.list("i18n");

      for (String f : i18nFiles) {
        // The part before the first dot becomes the locale key, so zh_CN.json is stored as zh_CN;
        // a name without a dot makes substring throw.
        items.put(f.substring(0, f.indexOf(".")), loadFile(assetManager, f));
      }
    }
    catch (IOException e) {
      // A listing failure still yields a manager, holding the files loaded so far.
      e.printStackTrace();
    }
    return new I18nManager(items, context.getString(R.string.default_locale));
  }

  private Map<String, String> loadFile(AssetManager assetManager, String file) {
    InputStream inputStream = null;
    try {
      inputStream = assetManager.open("i18n/" + file);
      Type type = new TypeToken<Map<String, String>>() {
      }.getType();
      // Gson reads the whole stream here, before the finally block closes it.
      return new Gson().fromJson(new InputStreamReader(inputStream), type);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      IOUtils.close(inputStream);
    }

    // Reached only after an IOException, so an unreadable file maps to no labels.
    return Collections.emptyMap();
  }
}
