/*
 * Opens the in-app web view on a search for the given term: the raw term is the screen title and
 * the URL-encoded term is the search word.
 */
package com.dallelio.checkitem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dallelio.easy.core.activity.WebViewActivity;

public class BaikeUtils {

	public static void showBaike(Context context, String baike) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", baike);
		intent.putExtra("url", "http://baike.baidu.com/search/word?word=" + Uri.encode(baike));
		context.startActivity(intent);
	}

}
