/*
 * Runs the app's single screen: a drawer holding a left-menu WebView, an action-bar WebView, a
 * drop-down "more" WebView and a container of content fragments kept in a stack of named
 * substacks. Startup goes onCreate → startContent, which builds the root fragment, and then
 * LoadJsonTask, whose response fills that fragment, runs any server nap actions, keeps one
 * deferred "gonext" action and renders the navbar and menu HTML. Action maps from the server,
 * pages or the premium helper all pass through Nap.run, which dispatches them to the *Action
 * methods. Those methods share the stack, currentContentId, both menu states, storageVars and the
 * global App.offlineOn flag. The activity calls each page's JavaScript through javascript: URLs on
 * the neg object.
 */
package net.zalsarix.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import net.zalsarix.billing.IabHelper;
import net.zalsarix.util.HFilesystem;
import net.zalsarix.util.HJSONfunctions;
import net.zalsarix.util.HLocation;
import net.zalsarix.util.HOffline;
import net.zalsarix.util.Helper;
import net.zalsarix.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SetJavaScriptEnabled covers the three WebViews that have JavaScript on, and RtlHardcoded covers
 * the drawer being opened and closed with Gravity.LEFT.
 */
@SuppressLint({ "SetJavaScriptEnabled", "RtlHardcoded" })
public class ActMain extends FragmentActivity
{
	public static final String LOG_TAG = "ActMain";

	protected static final int LOADER_PREMIUM_CONTENT = 0;
	
	// Menu states are tracked in fields rather than read from the views. The left state is set
	// only by the drawer listener once a slide settles, while the more state is set directly by
	// openMoreMenu and closeMoreMenu.
	public enum MenuState
	{
		OPENED,
		CLOSED
	}

	// Disposed and cleared in onDestroy when it is non-null.
	protected IabHelper mIabHelper;
	// Created in onCreate. It receives the buy and restore requests and gets first refusal on
	// activity results. Its callbacks feed nap actions back into Nap.run and switch the loading
	// indicator off.
	protected HlpPremium mPremiumHelper;

	public DrawerLayout drawer;

	public WebView leftMenu;
	public WebView actionBar;
	public WebView moreMenu;

	public MenuState leftMenuState;
	public MenuState moreMenuState;

	public FrameLayout fragmentLayout;

	public View splashLayout;

	public Animation outBottom;
	public Animation inFade;
	public Animation outFade;
	public Animation inTop;
	public Animation outTop;
	
	// Each entry is a substack that maps a name to a content fragment. Entries pushed by
	// startContent or by a goAction stack operation hold their fragment under "default", and
	// goAction with a "substack" key adds siblings to the top entry. Back removes a whole entry at
	// once and shows the "default" fragment of the entry below it.
	public Stack<HashMap<String, IntContent>> stack;
	// Fragment tag of the visible content. getFragmentByCurrent resolves it, and
	// moreMenuRefresh(content, id) compares against it. Every path that shows a different fragment
	// must update it, or later actions go to the wrong fragment.
	public String currentContentId;

	// One nap action map decoded from a response's "gonext" string. dismissSplashShowContentAction
	// runs it once and then clears it, but only while online. In offline mode it stays pending.
	public HashMap<String, Object> gonext;
	public Nap nap;
	// The single download in flight. startDownload cancels the previous task, so only the latest
	// response fills the current fragment.
	protected LoadJsonTask mDownloadTask;

	public View menuCurtain;
	public View aroundMore;
	
	// Variable definitions from the latest "storagevar" action that targets menu or navbar. They
	// are applied by App.storageParse when the menu and navbar HTML are rendered, and by the
	// storage receiver to group updates by target.
	protected HashMap<String, Object> storageVars;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedStateInstance)
	{
		super.onCreate(savedStateInstance);

		// These are reset before the layout and startContent run, because
		// LoadJsonTask.onPostExecute may later set gonext and the receiver returns early while
		// storageVars is null.
		mDownloadTask = null;
		gonext = null;
		storageVars = new HashMap<String, Object>();

		Log.v(LOG_TAG, "onCreate: " + savedStateInstance);

		setContentView(R.layout.main);

		splashLayout = findViewById(R.id.splash);

		App.storagePremiumUserTimeaccessFilter();
		
		// Load animation
		outBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		inFade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		outFade = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		inTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		outTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);

		// Drawer
		drawer = (DrawerLayout) findViewById(R.id.drawer);
		// The drawer can also be opened by swiping, so the left-menu state and the page events
		// come from slide offsets rather than from openLeftMenu or closeLeftMenu. For an opening
		// swipe, the first offset such as 0.1 fires onBeforeMenuShow once, the later fractional
		// offsets fire nothing, and offset 1 sets OPENED and fires onAfterMenuShow.
		drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener()
		{
			// Set by the first fractional offset and cleared when the slide settles at 0 or 1, so
			// each slide sends the "before" event only once.
			boolean leftMenuSlide = false;
			@Override
			public void onDrawerSlide (View drawerView, float slideOffset)
			{
				super.onDrawerSlide(drawerView, slideOffset);
				if (slideOffset == 0)
				{
					leftMenuSlide = false;
					leftMenuState = MenuState.CLOSED;
					Log.v(LOG_TAG, "onAfterMenuHide");
					actionBar.loadUrl("javascript:neg.onAfterMenuHide()");
				}
				else if (slideOffset == 1)
				{
					leftMenuSlide = false;
					leftMenuState = MenuState.OPENED;
					Log.v(LOG_TAG, "onAfterMenuShow");
					actionBar.loadUrl("javascript:neg.onAfterMenuShow()");
				}
				else 
				{
					if (!leftMenuSlide)
					{
						leftMenuSlide = true;
						// The direction is inferred from the last settled state: a slide that
						// starts while the menu is OPENED must be a closing slide.
						if (leftMenuState == MenuState.OPENED)
						{
							Log.v(LOG_TAG, "onBeforeMenuHide");
							actionBar.loadUrl("javascript:neg.onBeforeMenuHide()");
						}
						else
						{
							Log.v(LOG_TAG, "onBeforeMenuShow");
							actionBar.loadUrl("javascript:neg.onBeforeMenuShow()");
						}
					}
				}

			}
		});
		// ARGB value with alpha 0x88, a translucent black drawn over the content while the drawer
		// is open.
		drawer.setScrimColor(0x88000000);

		// Left menu
		leftMenuState = MenuState.CLOSED;
		leftMenu = (WebView) findViewById(R.id.leftMenu);
		leftMenu.setBackgroundColor(Color.TRANSPARENT);
		leftMenu.setHorizontalScrollBarEnabled(false);
		leftMenu.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// JavaScript is required because the activity drives the menu page through javascript:
		// URLs and the page reports its height through the bridge.
		leftMenu.getSettings().setJavaScriptEnabled(true);
		leftMenu.getSettings().setUseWideViewPort(false);

		// Define menu sizes
		leftMenu.getLayoutParams().width = App.MENU_WIDTH;
		
		leftMenu.setWebChromeClient(new WebChromeClient());
		leftMenu.setTag("leftMenu");
		// The menu page reaches LeftMenuJavaScriptInterface.height as the JavaScript global
		// "Android" and uses it to size this WebView.
		leftMenu.addJavascriptInterface(new LeftMenuJavaScriptInterface(), "Android");

		// View.setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ScrollView leftMenuConteiner = (ScrollView) findViewById(R.id.leftMenuConteiner);
			leftMenuConteiner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Action bar
		actionBar = (WebView) findViewById(R.id.actionBar);
		actionBar.setBackgroundColor(Color.TRANSPARENT);
		actionBar.getSettings().setJavaScriptEnabled(true);
		actionBar.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		actionBar.setVerticalScrollBarEnabled(false);
		actionBar.setWebChromeClient(new WebChromeClient());
		actionBar.setTag("actionBar");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			actionBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// More menu
		moreMenuState = MenuState.CLOSED;
		moreMenu = (WebView) findViewById(R.id.moreMenu);
		moreMenu.setBackgroundColor(Color.TRANSPARENT);
		moreMenu.setVerticalScrollBarEnabled(false);
		moreMenu.getSettings().setJavaScriptEnabled(true);
		moreMenu.getSettings().setUseWideViewPort(false);
		moreMenu.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		moreMenu.setWebChromeClient(new WebChromeClient());
		moreMenu.setTag("moreMenu");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			moreMenu.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		aroundMore = findViewById(R.id.aroundMoreMenu);

		// LayoutAlgorithm.TEXT_AUTOSIZING is available only from API 19.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			leftMenu.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			actionBar.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			moreMenu.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}

		// Close menu / more menu on click
		menuCurtain = findViewById(R.id.menuCurtain);
		// The curtain lies under an open menu. A tap on it closes whichever menus are open.
		menuCurtain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (leftMenuState == MenuState.OPENED)
				{
					closeLeftMenu();
				}
				if (moreMenuState == MenuState.OPENED)
				{
					closeMoreMenu();
				}
			}
		});

		// Init nap
		nap = new Nap();
		// A single client built around the nap serves all three WebViews.
		AppWebClient webClient = new AppWebClient(nap, null);
		leftMenu.setWebViewClient(webClient);
		actionBar.setWebViewClient(webClient);
		moreMenu.setWebViewClient(webClient);

		// Fragment
		fragmentLayout = (FrameLayout) findViewById(R.id.fragmentContainer);
		// The stack must exist before startContent, which clears it and pushes the root substack.
		stack = new Stack<HashMap<String, IntContent>>();

		// Content starts only when the layout in use has a fragment container.
		if (fragmentLayout != null)
		{
			startContent(getIntent());
		}
		
		// Premium helper
		mPremiumHelper = new HlpPremium(this, new HlpPremium.PremiumOperationListener()
		{
			@Override
			public void onNapMessage(HashMap<String, Object> message)
			{
				Log.v(LOG_TAG, "onNapMessage");
				nap.run(message, null);
			}

			@Override
			public void onBackendError()
			{
				Log.v(LOG_TAG, "onBackendError");
			}

			@Override
			public void onOperationFinished()
			{
				nap.disableLoading();
			}
		});

		// User info is enabled before the restore starts.
		mPremiumHelper.enableUserInfo();
		mPremiumHelper.initWithRestoreFull();
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		Log.v(LOG_TAG, "onSaveInstanceState: " + outState);
	}
	
	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onRestoreInstanceState: " + savedInstanceState);
	}
	
	// A new intent restarts content only when online and only if it carries "gonext". The menus
	// are closed, the splash is shown again until dismissSplashShowContentAction hides it, and
	// every fragment is removed before startContent builds a fresh root.
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		Log.v(LOG_TAG, "onNewIntent");
		
		if (App.offlineOn == false && intent.hasExtra("gonext"))
		{
			if (moreMenuState == MenuState.OPENED)
			{
				closeMoreMenu();
			}
			if (leftMenuState == MenuState.OPENED)
			{
				closeLeftMenu();
			}
			
			splashLayout.setVisibility(View.VISIBLE);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			clearStack(transaction);
			transaction.commit();
			
			startContent(intent);
		}
	}

	// Returns the "gonext" extra, or null when the intent has none, as with the empty intents used
	// for offline restarts.
	protected String processIntent(Intent intent)
	{
		Log.v(LOG_TAG, "processIntent");
		String nextUri = intent.getStringExtra("gonext");
		return nextUri;
	}

	// Location updates are dropped while paused and resumed in onResume.
	@Override
	protected void onPause()
    {
		super.onPause();
		Log.v(LOG_TAG, "onPause");
		HLocation.disconnect(App.context);
	}

	@Override
	protected void onResume()
    {
		super.onResume();
		Log.v(LOG_TAG, "onResume");
		HLocation.connect(App.context);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Kept in a global so other code can check whether this window has focus.
		App.HAS_FOCUS = hasFocus;
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onStart()
	{
		Log.v(LOG_TAG, "onStart");
	    super.onStart();
		App.gaReportActivity(this, "start");
		// The receiver is registered only between onStart and onStop. Storage broadcasts sent
		// while the activity is stopped are not seen.
		LocalBroadcastManager.getInstance(this).registerReceiver(mStorageReceiver,
				new IntentFilter("net.zalsarix.tv.storage"));
	}
	
	@Override
	public void onStop()
	{
		Log.v(LOG_TAG, "onStop");
		super.onStop();
		App.gaReportActivity(this, "stop");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mStorageReceiver);
	}
	
	@Override
	public void onDestroy()
	{
		Log.v(LOG_TAG, "onDestroy");
	    super.onDestroy();

	    if (mIabHelper != null)
	    {
	    	mIabHelper.dispose();
	    }
	    mIabHelper = null;
	}

	// Back closes the more menu first, then the left menu, then pops one stack entry, and only at
	// the root asks before finishing. A pop removes every fragment of the top substack, including
	// its siblings, and shows the "default" fragment of the entry below.
	// executePendingTransactions applies the change at once, so go() runs on a fragment that is
	// already shown.
	@Override
	public void onBackPressed()
	{
		// Menues closed first
		if (moreMenuState == MenuState.OPENED)
		{
			closeMoreMenu();
		}
		else if (leftMenuState == MenuState.OPENED)
		{
			closeLeftMenu();
		}
		else
		{
			// The loading indicator is turned off before the pop, so a spinner left by the page
			// being left does not stay on.
			disableLoadingAction();
			if (stack.size() > 1)
			{
				HashMap<String, IntContent> actSubstack = stack.pop();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				for (Object val : actSubstack.values())
				{
					transaction.remove((Fragment) val);
				}

				IntContent currentContent = stack.peek().get("default");
				currentContentId = ((Fragment) currentContent).getTag();
				transaction.show((Fragment) currentContent);
				transaction.commit();
				getSupportFragmentManager().executePendingTransactions();
				currentContent.go();
			}
			else
			{
				AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.close_question)
				.setNegativeButton(R.string.common_no, null)
				.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						ActMain.this.finish();
					}
				})
				.create();
				ad.show();
			}
		}
		// The drawer is locked shut on every level above the root. Popping from 3 entries to 2
		// stays locked, and popping from 2 to 1 unlocks it.
		if (stack.size() > 1)
		{
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		else
		{
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	// Builds the root FrgContent with a fixed go map ("/mobile", stack "clear", logo "1") and a
	// godone map that asks for a refresh button. Removing the old fragments, pushing the new root
	// and replacing the container happen in one transaction. The download then requests "/mobile",
	// with a gonext extra of "abc" giving "/mobile?gonext=abc".
	public void startContent(Intent intent)
	{
		HashMap<String, Object> go = new HashMap<String, Object>();
		go.put("uri", "/mobile");
		go.put("title", "");
		go.put("logo", "1");
		go.put("stack", "clear");
		HashMap<String, Object> godone = new HashMap<String, Object>();
		godone.put("right", "refresh");

		FrgContent currentContent = new FrgContent();
		currentContent.setTitle("start");
		currentContent.setData("go", go);
		currentContent.setData("godone", godone);
		currentContent.setNap(nap);
		HashMap<String, IntContent> substack = new HashMap<String, IntContent>();
		substack.put("default", currentContent);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		clearStack(transaction);
		stack.push(substack);

		// The new tag becomes currentContentId, which is how LoadJsonTask.onPostExecute and
		// dismissSplashShowContentAction find this fragment.
		currentContentId = App.generateUniqueId();
		transaction.replace(R.id.fragmentContainer, currentContent, currentContentId).commit();

		String uri = (String) go.get("uri");
		
		String gonext = processIntent(intent);
		if (gonext != null)
		{
			uri += "?gonext=" + gonext;
		}
		startDownload(uri);
	}

	// Only one menu is open at a time. leftMenuState changes later, through the drawer listener.
	public void openLeftMenu()
	{
		if (moreMenuState == MenuState.OPENED)
		{
			closeMoreMenu();
		}
		drawer.openDrawer(Gravity.LEFT);
	}

	// The page is told before the drawer starts closing. leftMenuState becomes CLOSED only when
	// the drawer listener sees offset 0.
	public void closeLeftMenu()
	{
		actionBar.loadUrl("javascript:neg.onBeforeMenuHide()");
		drawer.closeDrawer(Gravity.LEFT);
	}

	// Returns early when the more menu is already open, so its animation does not replay. The
	// curtain is brought to the front before the more-menu container, which leaves the menu above
	// the curtain that catches outside taps.
	public void openMoreMenu()
	{
		Log.v(LOG_TAG, "openMoreMenu");
		if (leftMenuState == MenuState.OPENED)
		{
			closeLeftMenu();
		}
		if (moreMenuState == MenuState.OPENED)
		{
			Log.v(LOG_TAG, "more menu already opened, return");
			return;
		}
		actionBar.loadUrl("javascript:neg.onBeforeMoreShow()");

		moreMenuState = MenuState.OPENED;
		menuCurtain.setVisibility(View.VISIBLE);
		menuCurtain.bringToFront();
		menuCurtain.startAnimation(inFade);
		aroundMore.setVisibility(View.VISIBLE);
		aroundMore.bringToFront();
		aroundMore.startAnimation(inTop);
		
		actionBar.loadUrl("javascript:neg.onAfterMoreShow()");
	}

	// Does nothing when the more menu is already closed. Otherwise it sends the before and after
	// hide events around the state change and animations.
	public void closeMoreMenu()
	{
		Log.v(LOG_TAG, "closeMoreMenu");
		if (moreMenuState != MenuState.CLOSED)
		{
			actionBar.loadUrl("javascript:neg.onBeforeMoreHide()");
			moreMenuState = MenuState.CLOSED;
			menuCurtain.setVisibility(View.GONE);
			menuCurtain.startAnimation(outFade);
			aroundMore.startAnimation(outTop);
			aroundMore.setVisibility(View.GONE);
			
			actionBar.loadUrl("javascript:neg.onAfterMoreHide()");
		}
	}
	
	// Pops every substack and queues removal of each fragment in the given transaction. The caller
	// must commit the transaction. The stack is emptied at once, even though the fragments stay
	// until the commit runs.
	public void clearStack(FragmentTransaction transaction)
	{
		while (stack.empty() == false) {
			HashMap<String, IntContent> substack = stack.pop();
			for (Object val : substack.values())
			{
				transaction.remove((Fragment) val);
			}
		}
		stack.clear();
	}
	
	// Falls back to the current fragment when id is null or no fragment carries that tag. An
	// action from an origin whose fragment has gone therefore reaches the visible one. It may
	// still return null when currentContentId is null or its fragment is not found.
	public Fragment getFragmentByTagOrCurrent(String id)
	{
		Log.v(LOG_TAG, "getFragmentByTagOrCurrent: " + id);
		Fragment f = null;
		
		if (id == null)
		{
			f = getFragmentByCurrent();
		}
		else
		{
			f = getSupportFragmentManager().findFragmentByTag(id);
			if (f == null)
			{
				f = getFragmentByCurrent();
			}
		}
		return f;
	}
	
	// Returns null before any content has been given a tag.
	public Fragment getFragmentByCurrent()
	{
		Log.v(LOG_TAG, "getFragmentByCurrent: " + currentContentId);
		Fragment f = null;
		if (currentContentId == null)
		{
			return null;
		}
		else
		{
			f = getSupportFragmentManager().findFragmentByTag(currentContentId);
			return f;
		}
	}
	
	// cancel(true) also asks to interrupt the running background work of the previous task.
	public void startDownload(String url)
	{
		Log.v(LOG_TAG, "startDownload " + url);
		if (mDownloadTask != null)
		{
			mDownloadTask.cancel(true);
		}
		mDownloadTask = new LoadJsonTask();
		mDownloadTask.execute(url);
	}

	// Navigates according to a go map. Without "stack", a "substack" key switches to a sibling in
	// the top entry or creates it, and a map with neither changes no fragment. With "stack", the
	// controller picks the fragment type, or starts the video or YouTube activity and returns at
	// once. "push", "clear" and "replace" then decide what happens to the stack. After either
	// branch the optional background colour and the drawer lock are applied.
	@SuppressWarnings("unchecked")
	public void goAction(HashMap<String, Object> map)
	{
		if (moreMenuState == MenuState.OPENED)
		{
			closeMoreMenu();
		}
		if (leftMenuState == MenuState.OPENED)
		{
			closeLeftMenu();
		}

		// Open controller
		String controller = "content";
		if (map.containsKey("controller"))
		{
			controller = (String) map.get("controller");
		}
		
		Log.v(LOG_TAG, "map: " + map);
		
		if (!map.containsKey("stack"))
		{
			if (map.containsKey("substack"))
			{
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				HashMap<String, IntContent> substack = stack.peek();
				// For example, {"substack":"tab2"} creates "tab2" the first time, with FrgMap for
				// controller "map" and FrgContent otherwise. Later calls hide the current fragment
				// and show the existing "tab2" fragment.
				if (substack.containsKey(map.get("substack")))
				{
					Fragment currentContent = getFragmentByCurrent();
					transaction.hide(currentContent);
					transaction.show((Fragment) substack.get(map.get("substack")));
					currentContentId = ((Fragment) substack.get(map.get("substack"))).getTag();
				}
				else
				{
					IntContent newContent = null;
					if (!controller.equals("map"))
					{
						newContent = new FrgContent();
					}
					else
					{
						newContent = new FrgMap();
					}
					transaction.add(R.id.fragmentContainer, (Fragment) newContent, App.generateUniqueId());

					substack.put((String)map.get("substack"), newContent);
					newContent.setTitle((String) map.get("uri"));
					newContent.setData("go", map);
					newContent.setNap(nap);
					newContent.go();

					// Set active id to new created fragment
					currentContentId = ((Fragment) newContent).getTag();
				}
				transaction.commit();
			}
		}
		else
		{
			IntContent newContent;

			// Check for native controllers (otherwise FrgContent)
			if (controller.equals("longpolling"))
			{
				newContent = new FrgLongpolling();
			} else if (controller.equals("video")) {
				// Video and YouTube open their own activities and return, so they leave the stack,
				// the background colour and the drawer lock untouched.
				Intent i = new Intent(this, ActVideo.class);
				i.putExtra("uri", (String) map.get("uri"));
				startActivity(i);
				return;
			} else if (controller.equals("youtube")) {
				Intent i = new Intent(this, ActYouTube.class);
				i.putExtra("id", (String) map.get("id"));
				startActivity(i);
				return;
			} else if (controller.equals("thumb")) {
				newContent = new FrgThumb();
			} else if (controller.equals("offline")) {
				newContent = new FrgOffline();
			} else if (controller.equals("premium")) {
				newContent = new FrgPremium();
			} else if (controller.equals("map")) {
				newContent = new FrgMap();
			} else {
				newContent = new FrgContent();
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			
			String stackOperation = (String) map.get("stack");
			// For any other stack value the new fragment is never added and an empty transaction
			// is committed.
			if (stackOperation.equals("push") || stackOperation.equals("clear") || stackOperation.equals("replace"))
			{
				if (stackOperation.equals("clear"))
				{
					clearStack(transaction);
				}
				else if (stackOperation.equals("replace"))
				{
					// "replace" drops only the top substack. "clear" drops them all. "push" keeps
					// them and uses slide animations.
					if (stack.empty() == false)
					{
						HashMap<String, IntContent> substack = stack.pop();
						for (Object val : substack.values())
						{
							transaction.remove((Fragment) val);
						}
					}
				}
				else
				{
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				
				// Hide current fragment
				IntContent currentContent = (IntContent) getFragmentByTagOrCurrent(null);
				transaction.hide((Fragment) currentContent);

				// Add new and push to stack
				transaction.add(R.id.fragmentContainer, (Fragment) newContent, App.generateUniqueId());
				HashMap<String, IntContent> substack = new HashMap<String, IntContent>();
				substack.put("default", newContent);
				stack.push(substack);

				// Set title, data and load content
				currentContent = newContent;
				currentContent.setTitle((String) map.get("uri"));
				currentContent.setData("go", map);
				currentContent.setNap(nap);
				// go() is called before the transaction is committed.
				currentContent.go();

				// Set active id to new created fragment
				currentContentId = ((Fragment) newContent).getTag();
			}
			// A transaction committed after the activity has started finishing is skipped.
			if (!isFinishing())
			{
				transaction.commit();
			}
		}
		
		if (map.containsKey("bgcolor"))
		{
			if (map.get("bgcolor") != null)
			{
				// WHITE serves as both the fallback and the "no change" marker. "#ff0000" is
				// applied, while "#ffffff" or an unparsable string such as "nonsense" leaves the
				// background as it was.
				int color = Color.WHITE;
				try
				{
					color = Color.parseColor((String) map.get("bgcolor"));
				}
				catch (IllegalArgumentException e)
				{
					Log.e(LOG_TAG, "e: " + e.getMessage());
				}
				
				if (color != Color.WHITE)
				{
					fragmentLayout.setBackgroundColor(color);
				}
			}
		}

		if (stack.size() > 1)
		{
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		else
		{
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

	}
	
	// When offline, the action bar first receives the offline status. Then the current fragment
	// loads its content, a pending gonext action runs once while online, and the splash slides out
	// only if it is still visible.
	public void dismissSplashShowContentAction()
	{
		if (App.offlineOn)
		{
			HashMap<String, Object> status = ((App) getApplication()).getOfflineStatus();
			
			try
			{
				JSONObject json = (JSONObject) HJSONfunctions.toJSON(status);
				actionBar.loadUrl("javascript:neg.offlinestatus(" + json + ")");
			}
			catch (JSONException e)
			{
				Log.e(LOG_TAG, "dismissSplashShowContentAction - " + e.getMessage());
			}
		}
		
		// Go offline or go to content
		IntContent currentContent = (IntContent) getFragmentByCurrent();
		// Throws if no current fragment is found, so this must run after startContent has added
		// the root fragment.
		currentContent.go();

		// Gonext?
		if (gonext != null && !App.offlineOn)
		{
			Log.v(LOG_TAG, "gonext: " + gonext);
			nap.run(gonext, null);
			gonext = null;
		}

		// Hide splash screen after navbar + menu + starts loading content
		if (splashLayout != null && splashLayout.getVisibility() == View.VISIBLE)
		{
			splashLayout.startAnimation(outBottom);
			splashLayout.setVisibility(View.GONE);
		}
	}
	
	public void refreshAction(String origin)
	{
		IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
		if (content != null)
		{
			content.refresh();
		}
	}
	
	// Replaces the fragment's go map before refreshing, so the reload uses the new uri and
	// parameters.
	public void loadAction(HashMap<String, Object> map, String origin)
	{
		Log.v(LOG_TAG, "loadAction: " + map + " origin:" + origin);
		IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
		if (content != null)
		{
			content.setData("go", map);
			content.refresh();
		}
	}

	// The loading indicator lives in the action-bar page and is driven through neg.loading.
	public void enableLoadingAction()
	{
		Log.d(LOG_TAG, "enableLoadingAction (actionBar): javascript:neg.loading(true)");
		actionBar.loadUrl("javascript:neg.loading(true)");
	}
	
	public void disableLoadingAction()
	{
		Log.d(LOG_TAG, "disableLoadingAction (actionBar): javascript:neg.loading(false)");
		actionBar.loadUrl("javascript:neg.loading(false)");
	}
	
	public void toggleMoreAction()
	{
		if (moreMenuState == MenuState.CLOSED)
		{
			openMoreMenu();
		}
		else
		{
			closeMoreMenu();
		}
	}

	public void toggleMenuAction()
	{
		if (leftMenuState == MenuState.CLOSED)
		{
			openLeftMenu();
		}
		else
		{
			closeLeftMenu();
		}
	}
	public void alertAction(HashMap<String, Object> map, String origin)
	{
		IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
		if (content != null)
		{
			content.showAlert(map);
		}
	}
	
	// The three offline actions act only when the resolved fragment is an FrgOffline. They are
	// ignored for any other fragment and when no fragment is resolved.
	public void offlineDownloadAction(HashMap<String, Object> map, String origin)
	{
		IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
		if (content != null && content instanceof FrgOffline)
		{
			((FrgOffline) content).offlineDownload((String) map.get("uri"));
		}
	}
	
	public void offlineDownloadCancelAction(String origin)
	{
		IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
		if (content != null && content instanceof FrgOffline)
		{
			((FrgOffline) content).offlineDownloadCancel();
		}
	}
	
	public void offlineClearAction(String origin)
	{
		IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
		if (content != null && content instanceof FrgOffline)
		{
			((FrgOffline) content).offlineClear();
		}
	}
	
	public void offlineOnAction(HashMap<String, Object> map)
	{
		offlineOnAction(map, true);
	}
	// Sets "on" in the App offline status and the global flag. With restart "1", content is
	// rebuilt from the root, which then loads from the offline cache because LoadJsonTask checks
	// App.offlineOn. Otherwise the action bar is told, unless notifyActionBar is false, and an
	// FrgOffline on screen receives the new status. The map must contain "restart".
	public void offlineOnAction(HashMap<String, Object> map, boolean notifyActionBar)
	{
		HashMap<String, Object> status = ((App) getApplication()).getOfflineStatus();
		status.put("on", 1);
		((App) getApplication()).setOfflineStatus(status);
		App.offlineOn = true;
		
		if (map.get("restart").equals("1"))
		{
			startContent(new Intent());
		}
		else
		{
			if (notifyActionBar)
			{
				try
				{
					JSONObject json = (JSONObject) HJSONfunctions.toJSON(status);
					actionBar.loadUrl("javascript:neg.offlinestatus(" + json + ")");
				}
				catch (JSONException e)
				{
					Log.e(LOG_TAG, "offlineOnAction - " + e.getMessage());
				}
			}
			
			IntContent currentContent = (IntContent) getFragmentByCurrent();
			if (currentContent instanceof FrgOffline)
			{
				((FrgOffline) currentContent).changeOfflineStatus(status);
			}
		}
	}
	// Mirror of offlineOnAction with "on" set to 0. The action bar is always told when there is no
	// restart.
	public void offlineOffAction(HashMap<String, Object> map)
	{
		HashMap<String, Object> status = ((App) getApplication()).getOfflineStatus();
		status.put("on", 0);
		((App) getApplication()).setOfflineStatus(status);
		App.offlineOn = false;

		if (map.get("restart").equals("1"))
		{
			startContent(new Intent());
		}
		else
		{
			try
			{
				JSONObject json = (JSONObject) HJSONfunctions.toJSON(status);
				actionBar.loadUrl("javascript:neg.offlinestatus(" + json + ")");
			}
			catch (JSONException e)
			{
				Log.e(LOG_TAG, "offlineOnAction - " + e.getMessage());
			}
			IntContent currentContent = (IntContent) getFragmentByCurrent();
			if (currentContent instanceof FrgOffline)
			{
				((FrgOffline) currentContent).changeOfflineStatus(status);
			}
		}
	}
	
	// One go map is sent to both the navbar and menu pages. A null param is ignored.
	public void jsGoAction(HashMap<String, Object> param)
	{
		if (param != null)
		{
			JSONObject json = new JSONObject(param);
			Log.d(LOG_TAG, "jsGoAction (actionBar, leftMenu): javascript:neg.go(" + json.toString() + ")");
			actionBar.loadUrl("javascript:neg.go(" + json.toString() + ")");
			leftMenu.loadUrl("javascript:neg.go(" + json.toString() + ")");
		}
	}
	public void actionBarGoDoneAction(HashMap<String, Object> param)
	{
		if (param != null)
		{
			JSONObject json = new JSONObject(param);
			Log.d(LOG_TAG, "actionBarGoDoneAction: javascript:neg.godone(" + json.toString() + ")");
			actionBar.loadUrl("javascript:neg.godone(" + json.toString() + ")");
		}
	}
	public void menuGoAction(HashMap<String, Object> param)
	{
		if (param != null)
		{
			JSONObject json = new JSONObject(param);
			leftMenu.loadUrl("javascript:neg.go(" + json.toString() + ")");
		}
	}
	public void menuGoDoneAction(HashMap<String, Object> param)
	{
		if (param != null)
		{
			JSONObject json = new JSONObject(param);
			leftMenu.loadUrl("javascript:neg.godone(" + json.toString() + ")");
		}
	}
	
	// Storage variables that target "navbar" are substituted into the HTML before it is shown.
	// Offline pages load with no base URL, while online pages resolve relative links against the
	// app host.
	public void actionBarRefresh(String content)
	{
		String s = App.storageParse(storageVars, "navbar", content);

		if (App.offlineOn == true)
		{
			actionBar.loadDataWithBaseURL(null, s,  "text/html", "UTF-8", null);
		}
		else
		{
			actionBar.loadDataWithBaseURL("http://app-host.example", s, "text/html", "UTF-8", null);
		}
	}
	
	public void leftMenuRefresh(String content)
	{
		// The same substitution as for the navbar, using variables that target "menu".
		String s = App.storageParse(storageVars, "menu", content);

		if (App.offlineOn == true)
		{
			leftMenu.loadDataWithBaseURL(null, s,  "text/html", "UTF-8", null);
		}
		else
		{
			leftMenu.loadDataWithBaseURL("http://app-host.example", s, "text/html", "UTF-8", null);
		}
	}
	
	// The more-menu HTML is shown as given, with no storage substitution.
	public void moreMenuRefresh(String content)
	{
		if (App.offlineOn == true)
		{
			moreMenu.loadDataWithBaseURL(null, content,  "text/html", "UTF-8", null);
		}
		else
		{
			moreMenu.loadDataWithBaseURL("http://app-host.example", content, "text/html", "UTF-8", null);
		}
	}
	// Only a response belonging to the visible fragment may replace the more menu, so a fragment
	// that is not on screen cannot overwrite it.
	public void moreMenuRefresh(String content, String id)
	{
		Log.v(LOG_TAG, "currentContentId: " + currentContentId);
		Log.v(LOG_TAG, "id: " + id);
		if (currentContentId.equals(id))
		{
			moreMenuRefresh(content);
		}
	}
	
	// Unlike the receiver, this sends the group without replacing null values.
	public void moreMenuStorageUpdate(HashMap<String, Object> group)
	{
		try
		{
			JSONObject json = (JSONObject) HJSONfunctions.toJSON(group);
			moreMenu.loadUrl("javascript:neg.storageupdate(" + json + ");");
			Log.v(LOG_TAG, "moreMenuStorageUpdate: javascript:neg.storageupdate(" + json + ");");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// "content" runs script in the origin fragment. "navbar", "menu" and "more" load the URI built
	// by Helper.prepareRunJsUri into that WebView and skip it when the helper returns null. Any
	// other target is ignored.
	public void runJsAction(HashMap<String, Object> param, String origin)
	{
		String target = (String) param.get("target");
		if (target.equals("content"))
		{
			IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
			if (content != null)
			{
				content.runJs(param);
			}
		}
		else if (target.equals("navbar"))
		{
			String uri = Helper.prepareRunJsUri(param);
			if (uri != null)
			{
				actionBar.loadUrl(uri);
			}
		}
		else if (target.equals("menu"))
		{
			String uri = Helper.prepareRunJsUri(param);
			if (uri != null)
			{
				leftMenu.loadUrl(uri);
			}
		}
		else if (target.equals("more"))
		{
			String uri = Helper.prepareRunJsUri(param);
			if (uri != null)
			{
				moreMenu.loadUrl(uri);
			}
		}
	}
	
	// Unlike the other premium actions, a null origin is ignored here instead of falling back to
	// the current fragment.
	public void premiumThingContentAction(HashMap<String, Object> param, String origin)
	{
		Log.v(LOG_TAG, "premiumThingContentAction. origin: " + origin);
		if (origin != null)
		{
			Fragment f = getFragmentByTagOrCurrent(origin);
			if (f != null)
			{
				if (f instanceof FrgPremium)
				{
					((FrgPremium) f).premiumThingContent(param);
				}
			}
		}
	}
	public void premiumThingListAction(HashMap<String, Object> param, String origin)
	{
		IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
		if (content != null)
		{
			if (content instanceof FrgPremium)
			{
				((FrgPremium) content).premiumThingList(param);
			}
		}
	}
	public void premiumThingDownloadAction(HashMap<String, Object> param, String origin)
	{
		IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
		if (content != null)
		{
			if (content instanceof FrgPremium)
			{
				((FrgPremium) content).premiumThingDownload((String) param.get("uri"));
			}
		}
	}
	public void premiumThingRemoveAction(HashMap<String, Object> param, String origin)
	{
		IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
		if (content != null)
		{
			if (content instanceof FrgPremium)
			{
				((FrgPremium) content).premiumThingRemove(param);
			}
		}
	}
	
	// Loading stays on until the premium helper reports onOperationFinished.
	public void premiumBuyAction(HashMap<String, Object> param)
	{
		Log.v(LOG_TAG, "premiumBuyAction. param: " + param);
		nap.enableLoading();
		mPremiumHelper.buy(param);
	}
	
	public void premiumRestoreTransactionAction(HashMap<String, Object> param)
	{
		Log.v(LOG_TAG, "premiumRestoreTransactionAction. param: " + param);
		nap.enableLoading();
		mPremiumHelper.restoreTransaction();
	}
	
	public void premiumRestoreSerialAction(HashMap<String, Object> param)
	{
		Log.v(LOG_TAG, "premiumRestoreSerialAction. param: " + param);
		nap.enableLoading();
		mPremiumHelper.restoreSerial(param);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v(LOG_TAG, "onActivityResult. requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

		if (!mPremiumHelper.onActivityResult(requestCode, resultCode, data))
		{
			// if the callback was not handled by the HlpPremium, then pass it onto
			// the standard activity processing
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// Appends the cached offline version as a query parameter, or 0 when no cache is marked as
	// existing. "/mobile" becomes "/mobile?offlinev=7" when the stored status has exists "1" and v
	// "7".
	@SuppressWarnings("unchecked")
	protected String addOfflineParamToUri(String uri)
	{
		uri += "?offlinev=";
		HashMap<String, Object> offlineCacheStatus = (HashMap<String, Object>) App.storageGet("offlineCacheStatus");
		if (offlineCacheStatus != null && offlineCacheStatus.get("exists").equals("1"))
		{
			uri += (String) offlineCacheStatus.get("v");
		}
		else
		{
			uri += "0";
		}
		return uri;
	}
	
	// Handles only "set" messages that carry "vars", and only once storageVars exists. The vars
	// are grouped by target using storageVars, and the menu and navbar groups are pushed to their
	// pages through neg.storageupdate.
	protected BroadcastReceiver mStorageReceiver = new BroadcastReceiver()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.v(LOG_TAG, "msg:" + intent.getExtras());

			if (!intent.getStringExtra("message").equals("set"))
			{
				return;
			}
			if (!intent.hasExtra("vars"))
			{
				return;
			}
			if (storageVars == null)
			{
				return;
			}
			
			HashMap<String, Object> groupedVars = App.storageGroupVarsByTarget(storageVars, (HashMap<String, Object>) intent.getExtras().get("vars"));
				
			if (groupedVars.containsKey("menu"))
			{
				HashMap<String, Object> group = (HashMap<String, Object>) groupedVars.get("menu");
				if (group != null)
				{
					// Null values are replaced by empty strings so each key still reaches the
					// page. Putting a key that already exists is not a structural change, so it
					// does not disturb the key iteration.
					for (String key : group.keySet())
					{
						Object value = group.get(key);
						if (value == null)
						{
							group.put(key, "");
						}
					}
				}
				try {
					final JSONObject json = (JSONObject) HJSONfunctions.toJSON(group);

					// WebView calls must happen on the UI thread, so the update is posted there
					// when the broadcast arrives on another thread.
					if (Looper.myLooper() == Looper.getMainLooper())
					{
						leftMenu.loadUrl("javascript:neg.storageupdate(" + json + ");");
					}
					else
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								leftMenu.loadUrl("javascript:neg.storageupdate(" + json + ");");
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (groupedVars.containsKey("navbar"))
			{
				HashMap<String, Object> group = (HashMap<String, Object>) groupedVars.get("navbar");
				if (group != null)
				{
					// Same empty-string replacement as for the menu group.
					for (String key : group.keySet())
					{
						Object value = group.get(key);
						if (value == null)
						{
							group.put(key, "");
						}
					}
				}
				try {
					final JSONObject json = (JSONObject) HJSONfunctions.toJSON(group);

					if (Looper.myLooper() == Looper.getMainLooper())
					{
						actionBar.loadUrl("javascript:neg.storageupdate(" + json + ");");
					}
					else
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								actionBar.loadUrl("javascript:neg.storageupdate(" + json + ");");
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	// JavaScript bridge methods run off the UI thread, so the height is applied through
	// runOnUiThread. The page passes the height as a decimal string.
	public class LeftMenuJavaScriptInterface
	{
		@JavascriptInterface
		public void height(final String height)
		{
			Log.v(LOG_TAG, "left menu height from js: " + height);
			runOnUiThread(new Runnable() {
		        public void run() {
		        	setLeftMenuHeight(Integer.parseInt(height));
		        }
		    });
		}
	}

	// Last applied height in pixels, kept so an unchanged height triggers no relayout.
	private int leftMenuHeight = 0;
	public void setLeftMenuHeight(int height)
	{
		// Converts density-independent units to pixels at densityDpi/160. A height of 300 becomes
		// 900 px at 480 dpi and 450 px at 240 dpi.
		int px = (int)(height * (getResources().getDisplayMetrics().densityDpi / 160f));
			
		if (px != leftMenuHeight)
		{
			Log.v(LOG_TAG, "setLeftMenuHeight px: " + px);
			leftMenuHeight = px;
			// The cast requires the left menu's parent to be a LinearLayout.
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) leftMenu.getLayoutParams();
			lp.height = px;
			leftMenu.setLayoutParams(lp);
		}
	}

	// Downloads the start JSON through ApiBackend. Only the first parameter is used, as a path
	// that the offline cache reads under the app host and the online API resolves through
	// App.buildUri.
	public class LoadJsonTask extends ApiBackend
	{
		@Override
		protected HashMap<String, Object> doInBackground(String... params)
		{
			Log.v("ApiBackend", "do in background with offline");
			if (App.offlineOn)
			{
				return getJsonFromOffline("http://app-host.example" + params[0]);
			}
			else
			{
				return getJsonFromApi(App.buildUri(params[0]));
			}
		}

		/**
		 * A null response shows the retry, offline or quit dialog unless the activity is
		 * finishing. Otherwise the response's content and godone go to the current fragment, each
		 * nap action runs with that fragment's tag as origin, and the first action decoded from
		 * "gonext" is kept for dismissSplashShowContentAction. Finally the navbar and menu are
		 * rendered with the current storageVars.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HashMap<String, Object> response)
		{
			if (response == null)
			{
				Log.v("ApiBackend", "response null");
				if (ActMain.this != null && !ActMain.this.isFinishing())
				{
					showErrorDialog();
				}
			}
			else
			{
				IntContent currentContent = (IntContent) getFragmentByCurrent();
				currentContent.setData("content", response.get("content"));
				currentContent.setData("godone", response.get("godone"));

				if (response.containsKey("nap"))
				{
					ArrayList<HashMap<String, Object>> napRaw = (ArrayList<HashMap<String, Object>>) response.get("nap");
					for (int i = 0; i < napRaw.size(); i++)
					{
						HashMap<String, Object> map = napRaw.get(i);
						nap.run(map, null, ((Fragment) currentContent).getTag());
					}
				}

				if (response.containsKey("gonext"))
				{
					String s = (String) response.get("gonext");
					if (!s.equals(""))
					{
						ArrayList<HashMap<String, Object>> tmp = nap.decode(s);
						if (tmp.size() > 0)
						{
							gonext = tmp.get(0);
						}
					}
				}

				actionBarRefresh((String)response.get("navbar"));
				leftMenuRefresh((String) response.get("menu"));
			}
		}

		/**
		 * The neutral button switches to offline mode without a restart, skipping the action-bar
		 * update, and then reloads "/mobile", which now reads from the offline cache.
		 */
		@Override
		public void onDialogNeutral()
		{
			Log.v("ApiBackend", "onDialogNeutral");
			
			// start in offline mode
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("restart", "0");
			offlineOnAction(map, false);

			String uri = "/mobile";

			startDownload(uri);
		}

		@Override
		public void onDialogPositive()
		{
			// reload
			String uri = "/mobile";

			startDownload(uri);
		}

		@Override
		public void onDialogNegative()
		{
			finish();
		}

		/**
		 * Returns true only when the cache is marked as existing, names an offline-mode view and
		 * that view is found. The view then becomes the current fragment's content and godone.
		 */
		@SuppressWarnings("unchecked")
		protected boolean enableOfflineMode()
        {
			boolean result = false;
			HashMap<String, Object> status = (HashMap<String, Object>) App.storageGet("offlineCacheStatus");
			if (status == null || !(status.containsKey("exists")) || !status.get("exists").equals("1"))
			{
				Log.e("ApiBackend", "no offline");
			}
			else
			{
				if (!status.containsKey("uri_offlinemode"))
				{
					Log.e("ApiBackend", "no offline uri in status");
				}
				else
				{
					String uri = "http://app-host.example" + status.get("uri_offlinemode");
					HashMap<String, Object> content = getJsonFromOffline(uri);
					if (content == null)
					{
						Log.e("ApiBackend", "no offline view in cache");
					}
					else
					{
						IntContent currentContent = (IntContent) getFragmentByCurrent();
						currentContent.setData("content", content.get("content"));
						currentContent.setData("godone", content.get("godone"));
						
						result = true;
					}
				}
			}
			return result;
        }

		/**
		 * Both the menu and the navbar must be found in the cache before either is rendered, so
		 * they are never refreshed one without the other.
		 */
		@SuppressWarnings("unchecked")
        protected boolean loadOfflineCache()
        {
        	boolean result = false;
        	HashMap<String, Object> status = (HashMap<String, Object>) App.storageGet("offlineCacheStatus");
			if (status == null || !(status.containsKey("exists")) || !status.get("exists").equals("1"))
			{
				Log.e("ApiBackend", "no offline");
			}
			else
			{
				String uri;
				if (!status.containsKey("uri_menu"))
				{
					Log.e("ApiBackend", "no menu uri in status");
				}
				else
				{
					uri = "http://app-host.example" + status.get("uri_menu");
					HashMap<String, Object> menu = getJsonFromOffline(uri);
					if (menu == null)
					{
						Log.e("ApiBackend", "no menu in offline cache");
					}
					else
					{
						if (!status.containsKey("uri_navbar"))
						{
							Log.e("ApiBackend", "no navbar uri in status");
						}
						else
						{
							uri = "http://app-host.example" + status.get("uri_navbar");
							HashMap<String, Object> navbar = getJsonFromOffline(uri);
							if (navbar == null)
							{
								Log.e("ApiBackend", "no navbar in offline cache");
							}
							else
							{
								leftMenuRefresh((String) menu.get("content"));
								actionBarRefresh((String) navbar.get("content"));
								
								result = true;
							}
						}
					}
				}
			}
			return result;
		}
		
		/**
		 * Installs a server-sent offline cache. The base64 "data" is saved as a zip in the cleaned
		 * temp dir and unpacked, and the "__manifest" entries are checked and prepared. The temp
		 * dir is then moved into the local offline dir, and only after that is
		 * offline_cache_status stored with exists "1", so the cache is marked as existing only
		 * once its files have been moved. Each failure returns false.
		 */
		@SuppressWarnings("unchecked")
		protected boolean proceedCache(HashMap<String, Object> offline)
		{
			Log.v("ApiBackend", "proceedCache");

			if (!offline.containsKey("data"))
			{
				return false;
			}

			byte[] offlineCache = Base64.decode((String) offline.get("data"), Base64.DEFAULT);
			if (offlineCache == null)
			{
				Log.e("ApiBackend", "Base64.decode error");
				return false;
			}
			else
			{
				Log.v("ApiBackend", "offlineCache: " + offlineCache);
				File offlineTmpDir = HFilesystem.getDirectory(ActMain.this, "offline_tmp");
				File offlineDir = HFilesystem.getDirectory(ActMain.this, "offline");

				// The temp dir is emptied first, so createNewFile can succeed and old files cannot
				// mix with the new cache.
				HOffline.cleanOfflineTmpDir();

				File zip = new File(offlineTmpDir, "cache.zip");
				try
				{
					if (zip.createNewFile() == false)
					{
						Log.e("ApiBackend", "createNewFile error");
						return false;
					}
					else
					{
						HOffline.saveFile(zip, offlineCache);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return false;
				}

				try
				{
					HOffline.unzipFile(zip, offlineTmpDir);
					zip.delete();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Log.e("ApiBackend", "unzipping failed");
					return false;
				}

				File manifest = new File(offlineTmpDir, "__manifest");
				if (!manifest.exists())
				{
					Log.e("ApiBackend", "no manifest file " + manifest);
					return false;
				}

				String content = HOffline.getFile(manifest);
				if (content == null)
				{
					Log.e("ApiBackend", "no manifest file content");
					return false;
				}

				try
				{
					// The manifest is a JSON array of items whose "sum" names a file inside the
					// temp dir and whose "type" says what it holds. A missing item of type "file"
					// only logs a warning, while any other missing type aborts.
					JSONArray fileList = new JSONArray(content);
					for (int i = 0; i < fileList.length(); i++)
					{
						JSONObject item = fileList.getJSONObject(i);
						File f = new File(offlineTmpDir, item.getString("sum"));
						if (!isInsideDirectory(offlineTmpDir, f))
						{
							Log.e("ApiBackend", "file outside offline dir " + f);
							return false;
						}
						if (!f.exists())
						{
							if (item.get("type").equals("file"))
							{
								Log.w("ApiBackend", "missing file " + f);
							}
							else
							{
								Log.e("ApiBackend", "missing file " + f);
								return false;
							}
						}
						else
						{
							// Prepare content, css, js files
							if (item.get("type").equals("content") || item.get("type").equals("css") || item.get("type").equals("js"))
							{
								boolean success = HOffline.replaceUriInFile(f, (String) item.get("type"), "neg://offline", "file://" + offlineDir.getPath());
								if (!success)
								{
									Log.e("ApiBackend", "uri replace error on file: " + f + " item: " + item);
									return false;
								}
							}
						}
					}
				}
				catch (JSONException e)
				{
					Log.e("ApiBackend", "extract manifest to json");
					return false;
				}

				/**
				 * Store files in tmp directory in offline directory
				 */
				if (!HOffline.moveTmpDirToLocalDir())
				{
					Log.e("ApiBackend", "move files from tmp to normal dir");
					return false;
				}

				HashMap<String, Object> vars = new HashMap<String, Object>();

				/**
				 * Store content status
				 */
				if (!offline.containsKey("offline_cache_status"))
				{
					Log.e("ApiBackend", "no offline_cache_status");
					return false;
				}

				HashMap<String, Object> offlineCacheStatus = (HashMap<String, Object>) offline.get("offline_cache_status");
				offlineCacheStatus.put("exists", "1");
				vars.put("offlineCacheStatus", offlineCacheStatus);
				App.storageSet(vars);
			}

			return true;
		}

		/**
		 * Canonical paths resolve ".." and symbolic links before the prefix test, and the trailing
		 * separator stops a sibling such as "offline_tmp2" from passing. With dir /d/offline_tmp,
		 * a sum of "../x" resolves to /d/x and fails. A path equal to dir itself also fails, and
		 * an IOException counts as outside.
		 */
		private boolean isInsideDirectory(File dir, File f)
		{
			try
			{
				String base = dir.getCanonicalPath() + File.separator;
				return f.getCanonicalPath().startsWith(base);
			}
			catch (IOException e)
			{
				return false;
			}
		}

		/**
		 * The dialog is built by ApiBackend from the offline status, and its buttons lead to the
		 * onDialog* methods above.
		 */
		protected void showErrorDialog()
		{
			HashMap<String, Object> status = ((App) getApplication()).getOfflineStatus();
			AlertDialog dialog = buildDialog(new AlertDialog.Builder(ActMain.this), status);
			dialog.show();
		}
	}

	// Binds the controller's native hooks to this activity and turns action maps into calls on the
	// *Action methods.
	public class Nap extends NapController
	{
		public final String LOG_TAG = "NAP";

		// Native
		public void enableLoading()
		{
			enableLoadingAction();
		}

		public void disableLoading()
		{
			disableLoadingAction();
		}

		public void dismissSplashShowContent()
		{
			dismissSplashShowContentAction();
		}
		
		public void jsGo(HashMap<String, Object> param)
		{
			jsGoAction(param);
		}

		public void actionBarGoDone(HashMap<String, Object> param)
		{
			actionBarGoDoneAction(param);
		}
		
		public void menuGo(HashMap<String, Object> param)
		{
			menuGoAction(param);
		}
		
		public void menuGoDone(HashMap<String, Object> param)
		{
			menuGoDoneAction(param);
		}
		
		public void offlineOn(HashMap<String, Object> param)
		{
			offlineOnAction(param);
		}
		
		/**
		 * The more menu is closed first so it is not left open when the user returns.
		 */
		public void mailTo(String uri)
		{
			closeMoreMenu();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		}

		/**
		 * Only http and https URIs are opened. getScheme keeps the scheme as written, so "HTTP"
		 * does not match, and anything else is dropped without notice.
		 */
		public void httpBrowser(String uri)
		{
			closeMoreMenu();
			Uri mUri = Uri.parse(uri);
			String scheme = mUri.getScheme();
			if (scheme != null && (scheme.equals("http") || scheme.equals("https")))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
				startActivity(intent);
			}
		}

		/**
		 * ACTION_DIAL only opens the dialer with the number filled in.
		 */
		public void tel(String uri)
		{
			closeMoreMenu();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
			startActivity(intent);
		}

		public void showContent()
		{
			Log.v(LOG_TAG, "showContent");
			IntContent currentContent = (IntContent) getFragmentByCurrent();
			currentContent.showContent();
		}

		/**
		 * Actions run without an origin go to the current fragment.
		 */
		public boolean run(HashMap<String, Object> map, View v)
		{
			return run(map, v, null);
		}

		/**
		 * Maps without "action" do nothing. The origin is a fragment tag that routes fragment
		 * actions to that fragment, and v is the view that sent the map, or null for native or
		 * server sources. Every path returns false.
		 */
		@SuppressWarnings("unchecked")
		public boolean run(HashMap<String, Object> map, View v, String origin)
		{
			Log.v(LOG_TAG, "run on origin: " + origin);
			if (map.containsKey("action"))
			{
				Log.v(LOG_TAG, "action: " + map.get("action"));
				Log.v(LOG_TAG, "param: " + map.get("param"));
				String action = (String) map.get("action");
				HashMap<String, Object> param = new HashMap<String, Object>();

				// Use an empty param map if none is given
				if (map.containsKey("param"))
				{
					param = (HashMap<String, Object>) map.get("param");
				}

				/**
				 * CALL ACTIONS
				 */
				if (action.equals("menu"))
				{
					toggleMenuAction();
				}
				else if (action.equals("go"))
				{
					goAction(param);
				}
				else if (action.equals("more"))
				{
					toggleMoreAction();
				}
				else if (action.equals("refresh"))
				{
					refreshAction(origin);
				}
				else if (action.equals("load"))
				{
					loadAction(param, origin);
				}
				else if (action.equals("back"))
				{
					onBackPressed();
				}
				else if (action.equals("httpbrowser"))
				{
					httpBrowser(((String)param.get("uri")));
				}
				else if (action.equals("alert"))
				{
					alertAction(param, origin);
				}
				else if (action.equals("runjs"))
				{
					runJsAction(param, origin);
				}
				else if (action.equals("loading"))
				{
					// a command from the server (no view) applies; one from a page only while it shows
					if (v == null || v.isShown())
					{
						// A "loading" param of "1" switches the indicator on, and any other value
						// switches it off.
						if ((param.get("loading")).equals("1"))
						{
							enableLoadingAction();
						}
						else
						{
							disableLoadingAction();
						}
					}
				}
				else if (action.equals("offlinedownload"))
				{
					offlineDownloadAction(param, origin);
				}
				else if (action.equals("offlinedownloadcancel"))
				{
					offlineDownloadCancelAction(origin);
				}
				else if (action.equals("offlineclear"))
				{
					offlineClearAction(origin);
				}
				else if (action.equals("offlineon"))
				{
					offlineOnAction(param);
				}
				else if (action.equals("offlineoff"))
				{
					offlineOffAction(param);
				}
				else if (action.equals("premiumthingcontent"))
				{
					premiumThingContentAction(param, origin);
				}
				else if (action.equals("premiumthinglist"))
				{
					premiumThingListAction(param, origin);
				}
				else if (action.equals("premiumthingdownload"))
				{
					premiumThingDownloadAction(param, origin);
				}
				else if (action.equals("premiumthingremove"))
				{
					premiumThingRemoveAction(param, origin);
				}
				else if (action.equals("premiumbuy"))
				{
					premiumBuyAction(param);
				}
				else if (action.equals("premiumrestoretransaction"))
				{
					premiumRestoreTransactionAction(param);
				}
				else if (action.equals("premiumrestoreserial"))
				{
					premiumRestoreSerialAction(param);
				}
				else if (action.equals("storageget"))
				{
					Log.v(LOG_TAG, "storageget: " + param);
					// "key" must be a list of names. The values are returned through
					// neg.storagegetreturn, but only when the request came from a WebView.
					if (param.containsKey("key"))
					{
						HashMap<String, Object> mReturn = new HashMap<String, Object>();
						ArrayList<String> aGet = (ArrayList<String>) param.get("key");
						for (int i = 0; i < aGet.size(); i++)
						{
							String key = aGet.get(i);
							mReturn.put(key, App.storageGet(key));
						}
						// Return as json array
						try {
							JSONObject json = (JSONObject) HJSONfunctions.toJSON(mReturn);
							Log.v(LOG_TAG, "storagegetreturn: " + json);
							if (v instanceof WebView)
							{
								((WebView) v).loadUrl("javascript:neg.storagegetreturn(" + json + ")");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					return false;
				}
				else if (action.equals("storageset"))
				{
					App.storageSet(param);
				}
				else if (action.equals("storageadd"))
				{
					App.storageAdd(param);
				}
				else if (action.equals("storagevar"))
				{
					Log.v(LOG_TAG, "param: " + param);
					// A variable with no "target" counts as content. For
					// {"a":{"target":["navbar"]},"b":{}}, "a" sets menuAndActionBar and "b" sets
					// contentAndMore, so the fragment receives both variables and storageVars
					// becomes the whole map. Whenever a menu or navbar target is present, the
					// whole param replaces storageVars, variables with other targets included.
					boolean contentAndMore = false, menuAndActionBar = false;
					for (String key : param.keySet())
					{
						HashMap<String, Object> varItem = (HashMap<String, Object>) param.get(key);
						ArrayList<String> target = new ArrayList<String>();
						if (varItem.containsKey("target"))
						{
							target = (ArrayList<String>) varItem.get("target");
						}
						else
						{
							target.add("content");
						}

						for (int i = 0; i < target.size(); i++)
						{
							String t = target.get(i);
							if (t.equals("content") || t.equals("more"))
							{
								contentAndMore = true;
							}
							else if (t.equals("menu") || t.equals("navbar"))
							{
								menuAndActionBar = true;
							}
						}
					}

					if (contentAndMore)
					{
						IntContent content = (IntContent) getFragmentByTagOrCurrent(origin);
						if (content != null)
						{
							content.storageVar(param);
						}
					}

					if (menuAndActionBar)
					{
						storageVars = param;
					}
					return false;
				}
				else if (action.equals("premiumusertimeaccess"))
				{
					App.storagePremiumUserTimeaccess(param);
				}
				else if (action.equals("formattach"))
				{
					// The form is attached to the current fragment, not to the origin.
					IntContent currentContent = (IntContent) getFragmentByCurrent();
					currentContent.formattach(param);
				}
				else if (action.equals("premiumthingopen"))
				{
					Log.v(LOG_TAG, "premiumuthingopen: " + param);
				}
				else if (action.equals("toast"))
				{
					String text = (String) param.get("text");
					if (text != null && !text.equals(""))
					{
						Toast.makeText(ActMain.this, text, Toast.LENGTH_SHORT).show();
					}
				}				
				else
				{
					Log.v(LOG_TAG, "unsupported action");
				}
			}
			return false;
		}

		/**
		 * Each list element maps names to values. A String value becomes the action, and a map
		 * value, or null, which becomes an empty map, is run with that action added and no view.
		 * The action carries over between elements in iteration order. A map seen before any
		 * string is run with an empty action, which is logged as unsupported.
		 */
		@Override
		public void processNap(ArrayList<HashMap<String, Object>> data)
		{
			int size = data.size();
			String action = "";
			for (int i = 0; i < size; i++)
			{
				for (String key : data.get(i).keySet())
				{
					if (data.get(i).get(key) instanceof String)
					{
						action = (String) data.get(i).get(key);
					}
					else
					{
						@SuppressWarnings("unchecked")
						HashMap<String, Object> params = (HashMap<String, Object>) data.get(i).get(key);
						if (params == null)
						{
							params = new HashMap<String, Object>();
						}
						params.put("action", action);
						run(params, null);
					}
				}
			}
		}
	}
}
