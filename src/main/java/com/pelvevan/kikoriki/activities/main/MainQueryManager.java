/*
 * Reads the content provider to build the article ids the main screen shows for the current
 * region. The region is chosen by country code. Its child sections are found by sectionType, their
 * seasons ("packages") by type "season", and the series under those seasons by parent_id. Each
 * list is loaded on first access and kept in a field. reset() drops these cached values except
 * regions, and resetRegions() drops regions on its own. Every query runs synchronously through
 * mainActivity's ContentResolver, so nothing may be called after clear().
 */
package com.pelvevan.kikoriki.activities.main;

import android.database.Cursor;

import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.providers.tables.Countries;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.kikoriki.utils.SmesharikiUtils;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MainQueryManager {

	private static final String TAG = "MainQueryManager";
	private static final String REGION_TYPE = "region";

	private MainActivity mainActivity;

	/**
	 * Lazy caches; null means not loaded yet and triggers a query on the next getter call.
	 */
	private ArrayList<Integer> mults;
	private ArrayList<Integer> alphabets;
	private ArrayList<Integer> multSeasons;
	private ArrayList<Integer> alphabetSeasons;
	private Map<Integer, List<Integer>> mapMultsPackages;
	private Map<Integer, List<Integer>> mapAlphabetsPackages;
	private List<ArticleItem> regions;
	private ArrayList<Integer> subscriptions;
	private String language;
	private ArticleItem currentRegion;

	public MainQueryManager(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	boolean containsInMults(int articleId) {
		return getMults().contains(articleId);
	}

	boolean containsInAlphabets(int articleId) {
		return getAlphabets().contains(articleId);
	}

	ArrayList<Integer> getMults() {
		if (this.mults == null) {
			// getSeries queries the seasons again instead of reusing multSeasons, so the two
			// caches are filled independently.
			this.mults = getSeries("mults");
		}
		return this.mults;
	}

	ArrayList<Integer> getAlphabets() {
		if (this.alphabets == null) {
			this.alphabets = getSeries("alphabet");
		}
		return this.alphabets;
	}

	ArrayList<Integer> getMultsPackages() {
		if (this.multSeasons == null) {
			this.multSeasons = getPackages("mults");
		}
		return this.multSeasons;
	}

	ArrayList<Integer> getAlphabetsPackages() {
		if (this.alphabetSeasons == null) {
			this.alphabetSeasons = getPackages("alphabet");
		}
		return this.alphabetSeasons;
	}

	Map<Integer, List<Integer>> getMapMultsPackages() {
		if (this.mapMultsPackages == null) {
			this.mapMultsPackages = getMapPackages("mults");
		}
		return this.mapMultsPackages;
	}

	Map<Integer, List<Integer>> getMapAlphabetsPackages() {
		if (this.mapAlphabetsPackages == null) {
			this.mapAlphabetsPackages = getMapPackages("alphabet");
		}
		return this.mapAlphabetsPackages;
	}

	/**
	 * The first region whose countries include the upper-cased language wins and the loop stops.
	 * Otherwise the last region listing "RU" is used, or null when none does. For example, with
	 * language "en" and regions A (RU) and B (EN, US), A is kept as the default and then B is
	 * returned. A null result is not cached, so the search runs again on the next call.
	 */
	ArticleItem getCurrentRegion() {
		if (this.currentRegion == null) {
			List<ArticleItem> regions = getRegions();
			ArticleItem defaultRegion = null;
			ArticleItem languageRegion = null;
			String currentLanguage = getLanguage().toUpperCase();
			for (ArticleItem region : regions) {
				List<String> countries = new ArrayList<>();
				String selection = "article_id = " + region.getArticleId();
				// One countries query runs per region until a match is found.
				Cursor cursor = mainActivity.getContentResolver().query(Countries.CONTENT_URI, Countries.ALL_COLUMNS, selection, null, null);
				while (cursor.moveToNext()) {
					String country = cursor.getString(cursor.getColumnIndex("country"));
					countries.add(country);
				}
				cursor.close();
				if (countries.contains(currentLanguage)) {
					languageRegion = region;
					break;
				} else if (countries.contains("RU")) {
					defaultRegion = region;
				}
			}
			if (languageRegion == null) {
				languageRegion = defaultRegion;
			}
			this.currentRegion = languageRegion;
		}
		return this.currentRegion;
	}

	/**
	 * Checks only the mults section: true when any product row has status bought and a parent_id
	 * that is one of the mult series or mult season ids.
	 */
	boolean getAnyBoughts() {
		boolean anyBoughts = false;
		List<Integer> series = getMults();
		List<Integer> packages = getMultsPackages();
		List<Integer> articleIds = new ArrayList<>();
		articleIds.addAll(series);
		articleIds.addAll(packages);
		String union = Utils.union(articleIds);
		// When Utils.union returns null, the literal "()" is put in its place after IN.
		union = union == null ? "()" : union;
		String selection = "status = " + Product.ProductStatus.PRODUCT_STATUS_BUYED.ordinal()
				+ " AND parent_id"
				+ " IN " + union;
		Cursor cursor = mainActivity.getContentResolver().query(Product.CONTENT_URI,
				new String[]{"parent_id"}, selection, null, null);
		if (cursor.getCount() > 0) {
			anyBoughts = true;
		}
		cursor.close();
		return anyBoughts;
	}

	ArrayList<Integer> getSubscriptions() {
		if (this.subscriptions == null) {
			this.subscriptions = new ArrayList<>();
			// If no region or subscription section is found, getSubscriptionArticleId gives -1 and
			// the query filters on parent_id = -1.
			String selection = "parent_id = "
					+ getSubscriptionArticleId() + " AND type"
					+ " = ?";
			Cursor cursor = mainActivity.getContentResolver().query(Article.CONTENT_URI,
					new String[]{"article_id"}, selection,
					new String[]{"subscription"}, null);
			while (cursor.moveToNext()) {
				this.subscriptions.add(cursor.getInt(cursor.getColumnIndex("article_id")));
			}
			cursor.close();
		}
		return this.subscriptions;
	}

	/**
	 * Returns the series under all seasons of the given section as a single list, sorted by
	 * main_order across all seasons; the list is empty when union yields null.
	 */
	ArrayList<Integer> getSeries(String sectionType) {
		ArrayList<Integer> series;
		List<Integer> seasons = getPackages(sectionType);
		String union = Utils.union(seasons);
		if (union == null) {
			series = new ArrayList<>();
		} else {
			series = new ArrayList<>();
			String selection = "parent_id IN " + union;
			Cursor cursor = mainActivity.getContentResolver().query(Article.CONTENT_URI,
					new String[]{"article_id"}, selection, null,
					"main_order");
			while (cursor.moveToNext()) {
				int articleId = cursor.getInt(cursor
						.getColumnIndex("article_id"));
				series.add(articleId);
			}
			cursor.close();
		}
		return series;
	}

	/**
	 * Regions are kept here; only resetRegions() clears them.
	 */
	void reset() {
		this.mults = null;
		this.alphabets = null;
		this.multSeasons = null;
		this.alphabetSeasons = null;
		this.mapMultsPackages = null;
		this.mapAlphabetsPackages = null;
		this.subscriptions = null;
		this.language = null;
		this.currentRegion = null;
	}

	void resetRegions() {
		this.regions = null;
	}

	void clear() {
		this.mainActivity = null;
	}

	/**
	 * Maps each season id to its series ids in main_order; a season with no series gets no entry.
	 */
	private Map<Integer, List<Integer>> getMapPackages(String sectionType) {
		Map<Integer, List<Integer>> map;
		List<Integer> seasons = getPackages(sectionType);
		String union = Utils.union(seasons);
		if (union == null) {
			map = new HashMap<>();
		} else {
			map = new HashMap<>();
			String selection = "parent_id IN " + union;
			Cursor cursor = mainActivity.getContentResolver().query(Article.CONTENT_URI,
					new String[]{"article_id", "parent_id"}, selection,
					null, "main_order");
			while (cursor.moveToNext()) {
				int articleId = cursor.getInt(cursor.getColumnIndex("article_id"));
				int parentArticleId = cursor.getInt(cursor.getColumnIndex("parent_id"));
				// The list is created on the first series of a season and put back each time,
				// which is harmless because the same list object is stored.
				List<Integer> series = map.get(parentArticleId);
				if (series == null) {
					series = new ArrayList<>();
				}
				series.add(articleId);
				map.put(parentArticleId, series);
			}
			cursor.close();
		}
		return map;
	}

	/**
	 * Not cached here; each call runs a query, and a missing section id of -1 gives an empty list.
	 */
	private ArrayList<Integer> getPackages(String sectionType) {
		ArrayList<Integer> seasons = new ArrayList<>();
		String selection = "parent_id = "
				+ getSectionArticleId(sectionType) + " AND type"
				+ " = ?";
		Cursor cursor = mainActivity.getContentResolver().query(Article.CONTENT_URI,
				new String[]{"article_id"}, selection, new String[]{"season"},
				"main_order");
		while (cursor.moveToNext()) {
			int articleId = cursor.getInt(cursor.getColumnIndex("article_id"));
			seasons.add(articleId);
		}
		cursor.close();
		return seasons;
	}

	/**
	 * The same query as getSectionArticleId with sectionType "subscriptions"; only the first
	 * matching row is used.
	 */
	private int getSubscriptionArticleId() {
		int id = -1;
		ArticleItem region = getCurrentRegion();
		if (region != null) {
			String selection = "parent_id"
					+ " = " + region.getArticleId() + " AND "
					+ "sectionType = ?";
			Cursor cursor = mainActivity.getContentResolver().query(Article.CONTENT_URI,
					new String[]{"article_id"}, selection,
					new String[]{"subscriptions"}, null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("article_id"));
			}
			cursor.close();
		}
		return id;
	}

	private int getSectionArticleId(String sectionType) {
		int id = -1;
		ArticleItem region = getCurrentRegion();
		if (region != null) {
			String selection = "parent_id"
					+ " = " + region.getArticleId() + " AND "
					+ "sectionType = ?";
			Cursor cursor = mainActivity.getContentResolver().query(Article.CONTENT_URI,
					new String[]{"article_id"}, selection, new String[]{sectionType},
					null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("article_id"));
			}
			cursor.close();
		}
		return id;
	}

	private List<ArticleItem> getRegions() {
		if (this.regions == null) {
			this.regions = new ArrayList<>();
			// Regions are the top-level articles (parent_id 0) of type "region"; only their
			// article ids are filled in.
			String selection = "parent_id = 0 AND type = ?";
			Cursor cursor = mainActivity.getContentResolver().query(Article.CONTENT_URI, new String[]{"article_id"},
					selection, new String[]{REGION_TYPE}, null);
			while (cursor.moveToNext()) {
				ArticleItem articleItem = new ArticleItem();
				articleItem.setArticleId(cursor.getInt(cursor.getColumnIndex("article_id")));
				this.regions.add(articleItem);
			}
			cursor.close();
		}
		return this.regions;
	}

	String getLanguage() {
		if (this.language == null) {
			// On the first call after construction or reset() the language is fetched and saved
			// back through SmesharikiUtils.
			this.language = SmesharikiUtils.getLanguage();
			SmesharikiUtils.saveLanguage(this.language);
		}
		return this.language;
	}

}
