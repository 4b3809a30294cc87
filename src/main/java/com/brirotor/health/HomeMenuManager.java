/*
 * Keeps the fixed list of home-screen tiles in an eagerly created singleton. Each HomeMenu pairs
 * an id, icon, title and target activity with intent extras and a red-dot rule. The adapter reads
 * the list, uses createIntent to launch a tile, canShowRedDot when binding it, and makeShown after
 * a click. The last two share a SharedPreferences file keyed by title plus mode.
 */
package com.brirotor.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brirotor.health.tools.CalculatorListActivity;
import com.dallelio.checkitem.activity.CheckRecordListActivity;
import com.dallelio.checksheet.SheetListActivity;
import com.dallelio.community.CategoriesActivity;
import com.dallelio.community.ForumActivity;
import com.dallelio.diary.DiaryListActivity;
import com.dallelio.easy.commons.utils.EasyDateUtils;
import com.dallelio.foods.FoodCategoryActivity;
import com.dallelio.healthplan.YsPlanActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

public class HomeMenuManager {
	private static HomeMenuManager homeMenuManager = new HomeMenuManager();
	private List<HomeMenu> homeMenuList = new ArrayList<>();

	/**
	 * ALWAYS shows the dot, NEVER hides it, ONCE shows it until the first click, and DAY shows it
	 * until the tile is clicked on the current calendar day.
	 */
	public static enum RedDotMode {
		ALWAYS,
		NEVER,
		ONCE,
		DAY,
	}

	private HomeMenuManager() {
		init();
	}

	public static HomeMenuManager getInstance() {
		return homeMenuManager;
	}

	/**
	 * The order of insertion is the grid order. Ids are not sequential (8 comes before 5), and the
	 * adapter locates a tile by list position, never by id.
	 */
	private void init() {

		HomeMenu libraryMenu = new HomeMenu(1, R.drawable.library, "肾病知识", ForumActivity.class,
				RedDotMode.DAY);
		// The 1L literal makes createIntent store the forumId as a long extra. The Boolean stays a
		// boolean, and the title string goes through toString.
		libraryMenu.addArgument("forumId", 1L)
				.addArgument("canNotAddTopic", true)
				.addArgument("forumTitle", "知识库");
		homeMenuList.add(libraryMenu);

		homeMenuList.add(new HomeMenu(2, R.drawable.discussion, "K友圈", CategoriesActivity.class,
                RedDotMode.DAY));

		homeMenuList.add(new HomeMenu(3, R.drawable.record, "检查记录", CheckRecordListActivity.class));
		homeMenuList.add(new HomeMenu(4, R.drawable.check_sheet, "拍拍化验单",
				SheetListActivity.class, RedDotMode.ONCE));
		homeMenuList.add(new HomeMenu(8, R.drawable.foods, "食物百科", FoodCategoryActivity.class,
                RedDotMode.ONCE));
		homeMenuList.add(new HomeMenu(5, R.drawable.note, "康复笔记", DiaryListActivity.class));
		homeMenuList.add(new HomeMenu(6, R.drawable.plan, "养肾计划", YsPlanActivity.class));
		homeMenuList.add(new HomeMenu(7, R.drawable.calculator, "计算器", CalculatorListActivity.class));

	}

	/**
	 * Returns the live list itself, which the adapter keeps and indexes directly.
	 */
	public List<HomeMenu> getHomeMenuList() {
		return homeMenuList;
	}

	public class HomeMenu {
		public int id;
		public int imgDrawable;
		public String title;
		public RedDotMode redDotMode = RedDotMode.NEVER;
		public Class<? extends Activity> activityClass;
		public Map<String, Object> arguments = new HashMap<>();

		public HomeMenu(int id, int imgDrawable, String title, Class<? extends Activity> activityClass, RedDotMode redDotMode) {
			this.id = id;
			this.imgDrawable = imgDrawable;
			this.title = title;
			this.activityClass = activityClass;
			this.redDotMode = redDotMode;
		}

		public HomeMenu(int id, int imgDrawable, String title, Class<? extends Activity> activityClass) {
			this(id, imgDrawable, title, activityClass, RedDotMode.NEVER);
		}

		public HomeMenu addArgument(String name, Object value) {
			arguments.put(name, value);
			return this;
		}

		/**
		 * Long and Boolean values keep their types as extras; any other value is added as its
		 * toString() text.
		 */
		public Intent createIntent(Context context) {
			Intent intent = new Intent(context, this.activityClass);
			for (Map.Entry<String, Object> entry : arguments.entrySet()) {
				String name = entry.getKey();
				Object value = entry.getValue();
				if (value instanceof Long) {
					intent.putExtra(name, (Long) value);
				} else if (value instanceof Boolean) {
					intent.putExtra(name, (Boolean) value);
				} else {
					intent.putExtra(name, value.toString());
				}
			}
			return intent;
		}

		public boolean canShowRedDot(Context context) {
			boolean ret = true;

			SharedPreferences sharedPreferences = context.getSharedPreferences("home-menu-red-dot",
					Context.MODE_PRIVATE);
			// Example: title "K友圈" with mode DAY gives the key "K友圈-DAY". Renaming a tile or
			// changing its mode therefore starts with fresh red-dot state.
			String key = title + "-" + redDotMode;
			switch (redDotMode) {
			case ALWAYS:
				ret = true;
				break;
			case NEVER:
				ret = false;
				break;
			case ONCE:
				ret = !sharedPreferences.getBoolean(key, false);
				break;
			case DAY:
				// If parse throws, for instance when no date is stored yet, the catch leaves ret
				// at its initial true, so the dot shows.
				String dateString = sharedPreferences.getString(key, null);
				Date now = new Date();
				try {
					Date last = EasyDateUtils.parse(dateString, "yyyy-MM-dd");
					// DateUtils.isSameDay compares calendar days. A date stored yesterday gives
					// true; one stored earlier today gives false.
					ret = !DateUtils.isSameDay(now, last);
				} catch (Exception e) {
				}
				break;
			default:
				ret = false;
				break;
			}
			return ret;
		}

		public void makeShown(Context context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("home-menu-red-dot",
					Context.MODE_PRIVATE);
			String key = title + "-" + redDotMode;
			switch (redDotMode) {
			case ONCE:
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean(key, true);
				editor.apply();
				break;
			case DAY:
				editor = sharedPreferences.edit();
				// Stores today's date, which canShowRedDot later parses with the pattern
				// yyyy-MM-dd.
				editor.putString(key, EasyDateUtils.formatDate(new Date()));
				editor.apply();
				break;
			default:
				break;
			}
		}
	}
}
