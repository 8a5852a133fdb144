/*
 * Sends page-view hits to an analytics server through one shared AppMeasurement object. The first
 * getInstance call creates it from the given Activity's Application and sets the account, tracking
 * server, offline queueing and the churn metric names. Each static track method then sets page and
 * event variables on that shared object, sends them with track() and clears them, so the order
 * set, track, clear must be kept. All hits share a common set of fields built from the current
 * connection state and screen orientation, and each adds its own events, channel and title fields.
 */
package com.zenvotra.flashcards.utilities;

import android.app.Activity;

import com.zenvotra.flashcards.db.User;
import com.omniture.AppMeasurement;
import com.omniture.ChurnMeasurement;

public class OmnitureHelper {
	/**
	 * Churn settings object taken from AppMeasurement.churn and filled once in
	 * configureAppMeasurement.
	 */
	private ChurnMeasurement c;
	/**
	 * Shared measurement object whose variables every track method sets, sends and clears.
	 */
	private AppMeasurement s = null;
	/**
	 * Created lazily on first use; nothing resets it.
	 */
	private static OmnitureHelper instance = null;
	/**
	 * Protected, so outside the package and subclasses an instance comes only from getInstance.
	 */
	protected OmnitureHelper()
	{
	
	}
	/**
	 * The Activity matters only on the first call, when its Application backs the new
	 * AppMeasurement; later calls return the existing instance and ignore it.
	 */
	public static OmnitureHelper getInstance(Activity a)
	{
		if(instance == null)
		{
			instance = new OmnitureHelper();
			instance.configureAppMeasurement(a);
		}
		return instance;
	}
	
	
	
	/**
	 * Runs once per instance and must finish before any track call, since every track method uses
	 * s.
	 */
	private void configureAppMeasurement(Activity a)
	{
		//Basic Setup
		s = new AppMeasurement(a.getApplication());
		s.account = "OMNITURE_ACCOUNT_ID";
		s.trackingServer = "metrics.example";
		
		//NEW MOBILE SETTINGS
		s.trackOffline = true;
		// Offline queueing is on, with the limit and throttle delay passed to AppMeasurement as
		// set.
		s.offlineLimit = 100;
		s.offlineThrottleDelay = 500;
		
		//CHURN SETUP
		c = AppMeasurement.churn;
		// Maps churn metrics to events 1 to 5 and 7, eVar1 to eVar13 and prop1 to prop3; the track
		// methods below use event6, event8 to event15, eVar14 to eVar22 and prop4 to prop10, so
		// the two sets never overlap.
		c.appInstallEvent = "event1";
		c.appUpgradeEvent = "event2";
		c.dailyEngagedUserEvent = "event3";
		c.monthlyEngagedUserEvent = "event4";
		c.appLaunchEvent = "event5";
		c.appCrashEvent = "event7";
		c.appInstallDateEvar = "eVar1";
		c.appIdEvar = "eVar2";
		c.engagedDaysLifetimeEvar = "eVar3";
		c.daysSinceFirstUseEvar = "eVar4";
		c.daysSinceLastUseEvar = "eVar5";
		c.appLaunchNumberEvar = "eVar6";
		c.hourOfDayEvar = "eVar7";
		c.dayOfWeekEvar = "eVar8";
		c.appEnvironmentEvar = "eVar9";
		c.daysSinceLastUpgradeEvar = "eVar10";
		c.appLaunchNumberSinceLastUpgradeEvar ="eVar11";
		c.engagedDaysMonthEvar = "eVar12";
		c.engagedDaysLastUpgradeEvar = "eVar13";
		c.appIdProp = "prop1";
		c.appLaunchNumberProp = "prop2";
		c.appLaunchNumberSinceLastUpgradeProp = "prop3";
		//END OF NEW MOBILE SETUP
	}
	/**
	 * Lifecycle hooks forwarded to AppMeasurement; either may be the first call and so create the
	 * instance.
	 */
	public static void startActivity(Activity a)
	{	
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.startActivity(a);
	}
	public static void stopActivity(Activity a)
	{	
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.stopActivity();
	}
	
	private static String deviceConnstatus(Activity a)
	{
		// Reports online only when Helpers.isDeviceConnected returns true.
		String connstatus = "offline";
		
		if(Helpers.isDeviceConnected(a))
		{
			connstatus = "online";
		}
		return connstatus;
	}
	private static String deviceOrientation(Activity a)
	{
		// Any orientation other than landscape, including square or undefined, reports portrait.
		String orientation = "portrait";
		
		if(a.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
		{
			orientation = "landscape";
		}
		
		return orientation;
	}
	
	public static void trackHome(Activity a)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		// Every hit carries event6 plus prop4/eVar15 as page name, prop5/eVar18 as connection
		// status, prop6 as orientation and eVar19 as android; other methods add their own events
		// or fields.
		oh.s.events = "event6";
		oh.s.prop4 = oh.s.eVar15 = "home";
		// Only the home hit sends the user agent and the user id, and eVar16 stays unset when the
		// id equals that fixed value.
		oh.s.eVar14 = oh.s.userAgent;
		if(!User.getUserId(a).equals("-7890"))
		{
			oh.s.eVar16 = User.getUserId(a);
		}
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		// Clearing after each hit keeps this page's variables off the next hit, since s is shared
		// by all track methods.
		oh.s.clearVars();
	}
	public static void trackLogin(Activity a)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6";
		oh.s.prop4 = oh.s.eVar15 = "log in";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackLoginSuccess(Activity a)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6,event13";
		// Here the user name, not a page label, becomes the page name.
		oh.s.prop4 = oh.s.eVar15 = User.getUserName(a);
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackDecks(Activity a)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6";
		oh.s.prop4 = oh.s.eVar15 = "my decks";
		// Section pages set channel; the home, login, login success and quiz start, retry and exit
		// hits leave it unset.
		oh.s.channel = "my decks";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackInfo(Activity a)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6";
		oh.s.prop4 = oh.s.eVar15 = "info";
		oh.s.channel = "Info";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackAbout(Activity a)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6";
		oh.s.prop4 = oh.s.eVar15 = "about";
		oh.s.channel = "About";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackContactUs(Activity a)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6";
		oh.s.prop4 = oh.s.eVar15 = "contact us";
		oh.s.channel = "Contact Us";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackSearch(Activity a, String searchQuery)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6,event12";
		oh.s.prop4 = oh.s.eVar15 = "search";
		// The search text goes out unchanged in prop10 and eVar22 as well as marking the hit with
		// event12.
		oh.s.prop10 = oh.s.eVar22 = searchQuery;
		oh.s.channel = "Search";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackDeck(Activity a, String deckTitle)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6,event8";
		// The deck title fills both the page name and prop7/eVar17.
		oh.s.prop4 = oh.s.eVar15 = deckTitle;
		oh.s.prop7 = oh.s.eVar17 = deckTitle;
		oh.s.channel = "decks";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	public static void trackChapter(Activity a, String chapterTitle)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6,event9";
		oh.s.prop4 = oh.s.eVar15 = chapterTitle;
		oh.s.prop8 = oh.s.eVar20 = chapterTitle;
		oh.s.channel = "Chapters";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackQuestion(Activity a, String chapterTitle, String questionNumber)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6";
		// Example: chapter Cells and question 3 give the page name Cells>Q3; trackAnswer uses >A
		// in the same way.
		oh.s.prop4 = oh.s.eVar15 = chapterTitle+">Q"+questionNumber;
		oh.s.prop8 = oh.s.eVar20 = chapterTitle;
		oh.s.channel = "Quizzes";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	public static void trackAnswer(Activity a, String chapterTitle, String answerNumber)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6";
		oh.s.prop4 = oh.s.eVar15 = chapterTitle+">A"+answerNumber;
		oh.s.prop8 = oh.s.eVar20 = chapterTitle;
		oh.s.channel = "Quizzes";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	public static void trackResults(Activity a, String chapterTitle, String score)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6,event11";
		// Example: chapter Cells with score 8/10 gives the page name Cells>8/10.
		oh.s.prop4 = oh.s.eVar15 = chapterTitle+">"+score;
		oh.s.prop8 = oh.s.eVar20 = chapterTitle;
		oh.s.channel = "Quizzes";
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackRetryQuiz(Activity a, String chapterTitle)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6,event15";
		oh.s.prop4 = oh.s.eVar15 =  chapterTitle;
		oh.s.prop8 = oh.s.eVar20 = chapterTitle;
		// Start, retry and exit hits repeat the chapter title in prop4/eVar15, prop8/eVar20 and
		// prop9/eVar21 and differ only in their second event.
		oh.s.prop9 = oh.s.eVar21 = chapterTitle;
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackQuizExit(Activity a, String chapterTitle)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6,event14";
		oh.s.prop4 = oh.s.eVar15 =  chapterTitle;
		oh.s.prop8 = oh.s.eVar20 = chapterTitle;
		oh.s.prop9 = oh.s.eVar21 = chapterTitle;
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
	
	public static void trackQuizStart(Activity a, String chapterTitle)
	{
		OmnitureHelper oh = OmnitureHelper.getInstance(a);
		oh.s.events = "event6,event10";
		oh.s.prop4 = oh.s.eVar15 = chapterTitle;
		oh.s.prop8 = oh.s.eVar20 = chapterTitle;
		oh.s.prop9 = oh.s.eVar21 = chapterTitle;
		oh.s.prop5 = oh.s.eVar18 = deviceConnstatus(a);
		oh.s.prop6 = deviceOrientation(a);
		oh.s.eVar19 = "android";
		oh.s.track();
		oh.s.clearVars();
	}
}
