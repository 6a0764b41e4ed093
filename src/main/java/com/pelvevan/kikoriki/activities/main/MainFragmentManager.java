/*
 * Opens, refreshes and removes the main screen's fragments inside MainActivity. Each fragment sits
 * in its own container under a fixed tag and is found again by that same tag. The show methods
 * build a new fragment through newInstance and replace whatever the container holds. close(tag)
 * sends a tag string to a private remover, which does nothing when no fragment with that tag is
 * attached. Several methods read the attached SectionFragment, so their result depends on
 * showSectionFragment having run; after clear() any call that reaches the activity throws a
 * NullPointerException.
 */
package com.pelvevan.kikoriki.activities.main;

import android.content.Intent;
import android.content.SharedPreferences;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.fragments.BigPopupFragment;
import com.pelvevan.kikoriki.fragments.FastMenuFragment;
import com.pelvevan.kikoriki.fragments.InfoFragment;
import com.pelvevan.kikoriki.fragments.LimitedFragment;
import com.pelvevan.kikoriki.fragments.RateDialogFragment;
import com.pelvevan.kikoriki.fragments.SectionFragment;
import com.pelvevan.kikoriki.fragments.SmallPopupFragment;
import com.pelvevan.kikoriki.fragments.SubscriptionExpiredFragment;
import com.pelvevan.kikoriki.fragments.SubscriptionFragment;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.Section;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;

import java.util.List;
import java.util.Map;

class MainFragmentManager {

	private static final String TAG = "MainFragmentManager";

	/**
	 * Supplies the support fragment manager and receives the visual callbacks (showWithAnimation,
	 * showRichMedia and the like); set to null by clear().
	 */
	private MainActivity mainActivity;

	public MainFragmentManager(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * When a section fragment is already attached, its start-animation flag is updated and the new
	 * fragment's flag may be forced off; when none is attached, isStartAnimation is passed on
	 * unchanged.
	 */
	void showSectionFragment(int regionArticleId, Section section, List<Integer> series, List<Integer> seasons,
			Map<Integer, List<Integer>> mapSeasons, boolean isStartAnimation, boolean isHideOtherSection,
			int appIndexingArticleId, int alphabetSize) {
		SectionFragment sectionFragment = getSectionFragment();
		if (sectionFragment != null) {
			// For example, with series [5, 7] and appIndexingArticleId 7, the new fragment is
			// built with isStartAnimation false, so a deep-linked series opens without the intro
			// animation.
			if (series.contains(appIndexingArticleId)) {
				isStartAnimation = false;
				sectionFragment.setIsStartAnimation(false);
			} else {
				sectionFragment.setIsStartAnimation(true);
			}
		}
		sectionFragment = SectionFragment.newInstance(regionArticleId, section, series, seasons,
				mapSeasons, isStartAnimation, isHideOtherSection, appIndexingArticleId, alphabetSize);
		// The tag "SectionFragment" is the key getSectionFragment searches for; renaming it here
		// alone would make every lookup return null.
		mainActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.sectionContainerId, sectionFragment, "SectionFragment").commit();
	}

	/**
	 * Uses the section of the attached fragment to choose between the mults and alphabet data, so
	 * both sets must be passed in every time.
	 */
	void updateSectionFragment(int regionArticleId, List<Integer> mults, List<Integer> alphabets,
							   List<Integer> multsPackages, List<Integer> alphabetsPackages,
							   Map<Integer, List<Integer>> multsMapPackages, Map<Integer, List<Integer>> alphabetsMapPackages) {
		SectionFragment sectionFragment = getSectionFragment();
		if (sectionFragment != null) {
			Section section = sectionFragment.getSection();
			List<Integer> series = Section.isMults(section) ? mults : alphabets;
			List<Integer> otherSeries = Section.isMults(section) ? alphabets : mults;
			List<Integer> packages = Section.isMults(section) ? multsPackages : alphabetsPackages;
			Map<Integer, List<Integer>> mapPackages = Section.isMults(section) ? multsMapPackages : alphabetsMapPackages;
			// An empty series list for the current section makes the activity close that section
			// instead of showing an empty one; otherSeries.isEmpty() tells the fragment whether
			// the other section has content, and the alphabet count is passed whichever section is
			// shown.
			if (series.isEmpty()) {
				mainActivity.closeEmptySection(section);
			} else {
				sectionFragment.update(regionArticleId, series, packages, mapPackages, otherSeries.isEmpty(),
						alphabets.size());
			}
		} else  {
			// With no section fragment attached, the activity is asked to show the series section
			// instead of updating one.
			mainActivity.showSeriesSection();
		}
	}

	/**
	 * The limited, subscription and expired fragments share subscriptionContainerId, so replacing
	 * here removes whichever of those is currently shown.
	 */
	void showLimitedFragment() {
		LimitedFragment limitedFragment = LimitedFragment.newInstance();
		mainActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.subscriptionContainerId, limitedFragment,
						"LimitedFragment").commit();
	}

	/**
	 * A null region does nothing; the fade animations set here are the same ones closeInfoFragment
	 * uses on removal.
	 */
	void showInfoFragment(ArticleItem region) {
		if (region != null) {
			InfoFragment infoFragment = InfoFragment.newInstance(region.getArticleId());
			mainActivity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
					.replace(R.id.infoContainerId, infoFragment, "InfoFragment").commit();
		}
	}

	void showExpiredFragment() {
		SubscriptionExpiredFragment subscriptionExpiredFragment = getSubscriptionExpiredFragment();
		// Creates the fragment only when none with this tag is attached, so repeated calls do not
		// replace a visible expired screen with a new one.
		if (subscriptionExpiredFragment == null) {
			subscriptionExpiredFragment = SubscriptionExpiredFragment.newInstance();
			mainActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.subscriptionContainerId, subscriptionExpiredFragment,
							"SubscriptionExpiredFragment").commit();
		}
	}

	/**
	 * Refreshes the attached info fragment in place; it is not created if missing.
	 */
	void updateInfoFragment(ArticleItem region) {
		if (region != null) {
			InfoFragment infoFragment = getInfoFragment();
			if (infoFragment != null) {
				infoFragment.update(region.getArticleId());
			}
		}
	}

	void showBigPopupFragment(Intent intent) {
		// -1 means the extra is absent; alphabet_size falls back to 0 when not supplied.
		int serieArticleId = intent.getIntExtra("serie_article_id", -1);
		if (serieArticleId == -1) {
			Logger.e(TAG, "showBigPopupFragment serieArticleId not found");
		} else {
			int alphabetSize = intent.getIntExtra("alphabet_size", 0);
			// The activity's animation state is switched on before the popup is added, and
			// closeBigPopupFragment switches it back off.
			mainActivity.showWithAnimation(true);
			BigPopupFragment bigPopupFragment = BigPopupFragment.newInstance(serieArticleId, alphabetSize);
			mainActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.popupShowContainerId, bigPopupFragment, "BigPopupFragment").commit();
		}
	}

	void showSmallPopupFragment(Intent intent) {
		int serieArticleId = intent.getIntExtra("serie_article_id", -1);
		int packageArticleId = intent.getIntExtra("package_article_id", -1);
		// Both ids are needed; in addition, when no section fragment is attached nothing is shown
		// and nothing is logged, because the popup takes its section from that fragment.
		if (serieArticleId != -1 && packageArticleId != -1) {
			int alphabetSize = intent.getIntExtra("alphabet_size", 0);
			SectionFragment sectionFragment = getSectionFragment();
			if (sectionFragment != null) {
				mainActivity.showWithAnimation(true);
				Section section = sectionFragment.getSection();
				SmallPopupFragment smallPopupFragment = SmallPopupFragment.newInstance(serieArticleId, packageArticleId,
						section, alphabetSize);
				mainActivity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.popupShowContainerId, smallPopupFragment, "SmallPopupFragment").commit();
			}
		} else {
			Logger.e(TAG, "showSmallPopupFragment serieArticleId or packageArticleId not found");
		}
	}

	void showSubscriptionFragment(boolean anyBoughts, int alphabetCount) {
		SubscriptionFragment subscriptionFragment = SubscriptionFragment.newInstance(anyBoughts, alphabetCount);
		mainActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.subscriptionContainerId, subscriptionFragment, "TestSubscriptionFragment").commit();
	}

	void showFastMenuFragment(ArticleItem region) {
		if (region != null) {
			SectionFragment sectionFragment = getSectionFragment();
			// Without a section fragment the menu gets -1 as package id and 0 as alphabet size.
			int packageArticleId = sectionFragment == null ? -1 : sectionFragment.getCurrentPackageId();
			int alphabetSize = sectionFragment == null ? 0 : sectionFragment.getAlphabetSize();
			FastMenuFragment fastMenuFragment = FastMenuFragment.newInstance(region.getArticleId(),
					packageArticleId, alphabetSize);
			mainActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fastMenuContainerId, fastMenuFragment, "FastMenuFragment").commit();
		}
	}

	/**
	 * Once "finish_shows" is true, nothing is counted or shown. Otherwise the stored count starts
	 * at 0 and the dialog appears when it is 4 or more, i.e. on the fifth call and each later one.
	 * For example, a stored 4 shows the dialog and saves 5. apply() writes in the background.
	 */
	void showRateDialog() {
		boolean finishShows = SharedPreferencesSingleton.getInstance().getBoolean("finish_shows", false);
		if (finishShows) {
			Logger.i(TAG, "Finish show rate dialog");
		} else {
			int countLaunches = SharedPreferencesSingleton.getInstance().getInt("count_launch", 0);
			if (countLaunches >= 4) {
				RateDialogFragment rateDialogFragment = RateDialogFragment.newInstance();
				// Uses the framework fragment manager, unlike the support manager every other
				// fragment here goes through.
				rateDialogFragment.show(mainActivity.getFragmentManager(),
						"RateDialogFragment");
			}
			countLaunches++;
			SharedPreferences.Editor editor = SharedPreferencesSingleton.getInstance().edit();
			editor.putInt("count_launch", countLaunches);
			editor.apply();
		}
	}

	/**
	 * Tags are compared ignoring case; an unknown tag, including "SectionFragment", is ignored.
	 */
	void close(String tag) {
		if ("InfoFragment".equalsIgnoreCase(tag)) {
			closeInfoFragment();
		} else if ("BigPopupFragment".equalsIgnoreCase(tag)) {
			closeBigPopupFragment();
		} else if ("SmallPopupFragment".equalsIgnoreCase(tag)) {
			closeSmallPopupFragment();
		} else if ("TestSubscriptionFragment".equalsIgnoreCase(tag)) {
			closeSubscriptionFragment();
		} else if ("FastMenuFragment".equalsIgnoreCase(tag)) {
			closeFastMenuFragment();
		} else if ("LimitedFragment".equalsIgnoreCase(tag)) {
			closeLimitedFragment();
		} else if ("SubscriptionExpiredFragment".equalsIgnoreCase(tag)) {
			closeExpiredFragment();
		}
	}

	boolean isBoughtAll() {
		SectionFragment sectionFragment = getSectionFragment();
		// false when no section fragment is attached.
		return sectionFragment != null && sectionFragment.isBoughtAll();
	}

	void clear() {
		mainActivity = null;
	}

	private void closeInfoFragment() {
		InfoFragment infoFragment = getInfoFragment();
		if (infoFragment != null) {
			mainActivity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
					.remove(infoFragment).commit();
			// The rich media is shown again only after an info fragment has actually been removed.
			mainActivity.showRichMedia();
		}
	}

	private void closeLimitedFragment() {
		LimitedFragment limitedFragment = getLimitedFragment();
		if (limitedFragment != null) {
			mainActivity.getSupportFragmentManager().beginTransaction()
					.remove(limitedFragment).commit();
		}
	}

	private void closeExpiredFragment() {
		SubscriptionExpiredFragment subscriptionExpiredFragment = getSubscriptionExpiredFragment();
		if (subscriptionExpiredFragment != null) {
			// The activity is updated before the transaction is queued, while the expired fragment
			// is still attached.
			mainActivity.updateAfterExpiredSubscription();
			mainActivity.getSupportFragmentManager().beginTransaction()
					.remove(subscriptionExpiredFragment).commit();
		}
	}

	private void closeBigPopupFragment() {
		BigPopupFragment bigPopupFragment = getBigPopupFragment();
		if (bigPopupFragment != null) {
			mainActivity.showWithAnimation(false);
			mainActivity.getSupportFragmentManager().beginTransaction()
					.remove(bigPopupFragment).commit();
		}
	}

	private void closeSmallPopupFragment() {
		SmallPopupFragment smallPopupFragment = getSmallPopupFragment();
		if (smallPopupFragment != null) {
			// Undoes showWithAnimation(true) from showSmallPopupFragment; unlike the big popup,
			// closing this one also brings rich media back.
			mainActivity.showWithAnimation(false);
			mainActivity.getSupportFragmentManager().beginTransaction()
					.remove(smallPopupFragment).commit();
			mainActivity.showRichMedia();
		}
	}

	private void closeSubscriptionFragment() {
		SubscriptionFragment subscriptionFragment = getSubscriptionFragment();
		if (subscriptionFragment != null) {
			mainActivity.getSupportFragmentManager().beginTransaction()
					.remove(subscriptionFragment).commit();
		}
	}

	private void closeFastMenuFragment() {
		FastMenuFragment fastMenuFragment = getFastMenuFragment();
		if (fastMenuFragment != null) {
			mainActivity.getSupportFragmentManager().beginTransaction()
					.remove(fastMenuFragment).commit();
		}
	}

	/**
	 * These lookups return null when nothing carries the tag; the cast assumes each tag is only
	 * ever used with its own fragment class.
	 */
	private SectionFragment getSectionFragment() {
		return (SectionFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("SectionFragment");
	}

	private BigPopupFragment getBigPopupFragment() {
		return (BigPopupFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("BigPopupFragment");
	}

	private SmallPopupFragment getSmallPopupFragment() {
		return (SmallPopupFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("SmallPopupFragment");
	}

	private InfoFragment getInfoFragment() {
		return (InfoFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("InfoFragment");
	}

	private SubscriptionFragment getSubscriptionFragment() {
		return (SubscriptionFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("TestSubscriptionFragment");
	}

	private FastMenuFragment getFastMenuFragment() {
		return (FastMenuFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("FastMenuFragment");
	}

	private LimitedFragment getLimitedFragment() {
		return (LimitedFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("LimitedFragment");
	}

	private SubscriptionExpiredFragment getSubscriptionExpiredFragment() {
		return (SubscriptionExpiredFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("SubscriptionExpiredFragment");
	}

}
