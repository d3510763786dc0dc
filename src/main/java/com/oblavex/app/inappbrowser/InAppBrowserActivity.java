/*
 * Runs an in-app web browser: a WebView with an address and search bar, history buttons, fixed
 * shortcut buttons and an optional bottom bar for saving the current page. onCreate reads the
 * start URL and a controls flag from the launching Intent, then initViews wires every widget and
 * loads the first page, and setupWebClients installs the page callbacks. When a page finishes, its
 * host is checked through the REST client, and on success helper files are injected into the page.
 * Page JavaScript then calls back through the JsBridge registered as "Android" to enable saving
 * and to hand back the saved item, which gets the thumbnail captured at page finish.
 */
package com.oblavex.app.inappbrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlMetadataHelper;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.UtmParamSingleton;
import com.oblavex.app.common.widget.searchview.CustomAutoCompleteTextView;
import com.oblavex.app.domain.bean.GoogleSuggestions;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.KlServerAnalyticsData;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.loginregistration.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The query listener methods at the end are not attached to any view in this class; the bar wired
 * in initViews is a CustomAutoCompleteTextView with its own listeners.
 */
public class InAppBrowserActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

	private ProgressBar progressBar;

	private WebView webView;
	private JsBridge jsBridge;

	private TextView prevView;
	private TextView nextView;
	private Button oblavexItButton;
	private TextView messageView;
	private ImageButton refreshButton;
	/**
	 * Comes from the "showControls" Intent extra and defaults to false; initViews uses it to show
	 * or hide the history and save controls and the bottom bar.
	 */
	private boolean showControls;


	private LinearLayout defaultSuggestions;
	private ImageButton googleButton;
	private ImageButton appleButton;
	private ImageButton cnnButton;
	private ImageButton nytButton;
	private ImageButton clearButton;
	private CustomAutoCompleteTextView searchInput;
	private SuggestionAdapter suggestionAdapter;
	private OblavexRestClient restClient;

	private static final String TAG = InAppBrowserActivity.class.getSimpleName();
	private String initialUrl;

	private CheckBox imageOblavexCheck;

	/**
	 * Holds a JPEG snapshot of the last finished page as a base64 data URI. onPageFinished writes
	 * it and JsBridge.bookMarkAdded reads it, so a save picks up whichever page finished last. It
	 * is an empty string until the first page finishes.
	 */
	private String thumbnailData;
	private ImageButton backButton;
	/**
	 * The extra keys "webUrl" and "showControls" must match the keys onCreate reads back.
	 */
	public static void start(Context context, String url, boolean showControls) {
		Intent intent = new Intent(context, InAppBrowserActivity.class);
		intent.putExtra("webUrl", url);
		intent.putExtra("showControls", showControls);
		context.startActivity(intent);
	}

	/**
	 * GONE removes the back and refresh buttons from the layout, which gives the search bar their
	 * space while it is being edited.
	 */
	private void setNavVisible(boolean mode) {
		backButton.setVisibility(mode ? View.VISIBLE : View.GONE);
		refreshButton.setVisibility(mode ? View.VISIBLE : View.GONE);
	}
	/**
	 * Initialize all View component of the screen with basic functionality.
	 */
	private void initViews() {
		//webView
		webView = (WebView) findViewById(R.id.in_appBrowser);
		// Lets draw() render the whole document rather than only the visible part, which matters
		// when onPageFinished draws the page into a bitmap.
		webView.enableSlowWholeDocumentDraw();
		jsBridge = new JsBridge(this);

		// Page JavaScript reaches the @JavascriptInterface methods of JsBridge through the global
		// name "Android"; the other JsBridge methods are only called from Java.
		webView.addJavascriptInterface(jsBridge, "Android");
		webView.getSettings().setJavaScriptEnabled(true);

		backButton = (ImageButton) findViewById(R.id.imgBtnBack);
		refreshButton = (ImageButton) findViewById(R.id.imgBtnRefresh);
		prevView = (TextView) findViewById(R.id.txtViewPrev);
		nextView = (TextView) findViewById(R.id.txtViewNext);
		oblavexItButton = (Button) findViewById(R.id.btnOblavexIt);
		messageView = (TextView) findViewById(R.id.txtViewMsg);
		defaultSuggestions = (LinearLayout) findViewById(R.id.inapp_default_suggestions);
		appleButton = (ImageButton) findViewById(R.id.imgBtnApple);
		googleButton = (ImageButton) findViewById(R.id.imgBtnGoogle);
		cnnButton = (ImageButton) findViewById(R.id.imgBtnCnn);
		nytButton = (ImageButton) findViewById(R.id.imgBtnNyt);
		progressBar = (ProgressBar) findViewById(R.id.progressBarWebView);
		imageOblavexCheck = (CheckBox) findViewById(R.id.chkImageKloojjing);


		suggestionAdapter = new SuggestionAdapter(InAppBrowserActivity.this);
		searchInput = (CustomAutoCompleteTextView) findViewById(R.id.inAppSearchView);
		searchInput.setText(initialUrl);
		// With a threshold of 1, the suggestion dropdown can appear after a single typed
		// character.
		searchInput.setThreshold(1);
		searchInput.setAdapter(suggestionAdapter);
		clearButton =
				(ImageButton) findViewById(R.id.clear_search_text);

		// extras and query get their first values here, so code that reads them before initViews
		// runs sees null.
		extras = new HashMap<String, Object>();
		query = "";
		thumbnailData = "";
		defaultSuggestions.setVisibility(View.INVISIBLE);

		// Hidden controls are set INVISIBLE so they keep their layout space, but the bottom bar is
		// set GONE so it takes no space at all.
		if (showControls) {
			prevView.setVisibility(View.VISIBLE);
			nextView.setVisibility(View.VISIBLE);
			oblavexItButton.setVisibility(View.VISIBLE);
			imageOblavexCheck.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.viewLayoutBottom)).setVisibility(View.VISIBLE);
		} else {
			prevView.setVisibility(View.INVISIBLE);
			nextView.setVisibility(View.INVISIBLE);
			oblavexItButton.setVisibility(View.INVISIBLE);
			imageOblavexCheck.setVisibility(View.INVISIBLE);
			((RelativeLayout) findViewById(R.id.viewLayoutBottom)).setVisibility(View.GONE);
		}

		// disable the oblavexIt button
		oblavexItButton.setEnabled(false);
		// An alpha of 64 out of 255, about a quarter opacity, marks the save button as disabled.
		// Only JsBridge.enableOblavexControl restores 255 and re-enables it.
		oblavexItButton.getBackground().setAlpha(64);
		messageView.setVisibility(View.INVISIBLE);

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchInput.setText("");
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any exception from analytics or finish() is caught and shown as a toast, so a
				// failure there does not crash the activity.
				try{
					oblavexItButton.getBackground().setAlpha(255);
					KlAnalyticsData klAnalyticsData2 = new KlAnalyticsData();
					klAnalyticsData2.setAct("btn-inappbrowser-cancel");
					KlAnalytics.captureKlAnalytics(getApplicationContext(),
							klAnalyticsData2);
					finish();
				}catch (Exception e){
					Toast.makeText(getApplicationContext(), "Exception In App="+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				KlAnalyticsData klAnalyticsData2 = new KlAnalyticsData();
				klAnalyticsData2.setAct("btn-inappbrowser-refresh");
				KlAnalytics.captureKlAnalytics(getApplicationContext(),
						klAnalyticsData2);
				webView.reload();
			}
		});
		// Each of the four shortcut buttons follows the same steps: log its own analytics action,
		// put its fixed address in the bar, load it, then hide the shortcut row.
		appleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				KlAnalyticsData klAnalyticsData2 = new KlAnalyticsData();
				klAnalyticsData2.setAct("btn-inappbrowser-openapplelink");
				KlAnalytics.captureKlAnalytics(getApplicationContext(),
						klAnalyticsData2);
				searchInput.setText("https://www.apple.com");
				loadPage("https://www.apple.com");
				defaultSuggestions.setVisibility(View.INVISIBLE);
			}
		});
		googleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				KlAnalyticsData klAnalyticsData2 = new KlAnalyticsData();
				klAnalyticsData2.setAct("btn-inappbrowser-opengooglelink");
				KlAnalytics.captureKlAnalytics(getApplicationContext(),
						klAnalyticsData2);
				searchInput.setText("https://www.google.com");
				loadPage("https://www.google.com");
				defaultSuggestions.setVisibility(View.INVISIBLE);
			}
		});
		cnnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				KlAnalyticsData klAnalyticsData2 = new KlAnalyticsData();
				klAnalyticsData2.setAct("btn-inappbrowser-opencnnlink");
				KlAnalytics.captureKlAnalytics(getApplicationContext(),
						klAnalyticsData2);
				searchInput.setText("https://edition.cnn.com");
				loadPage("https://edition.cnn.com");
				defaultSuggestions.setVisibility(View.INVISIBLE);
			}
		});
		nytButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				KlAnalyticsData klAnalyticsData2 = new KlAnalyticsData();
				klAnalyticsData2.setAct("btn-inappbrowser-opennytlink");
				KlAnalytics.captureKlAnalytics(getApplicationContext(),
						klAnalyticsData2);
				searchInput.setText("https://www.nytimes.com");
				loadPage("https://www.nytimes.com");
				defaultSuggestions.setVisibility(View.INVISIBLE);
			}
		});

		prevView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				KlAnalyticsData klAnalyticsData2 = new KlAnalyticsData();
				klAnalyticsData2.setAct("btn-inappbrowser-goback");
				KlAnalytics.captureKlAnalytics(getApplicationContext(),
						klAnalyticsData2);
				// The visibility of both arrows is decided from the history state at click time.
				// When there is nothing to go back to, the back arrow is just hidden and no
				// navigation happens.
				if (webView.canGoBack()) {
					prevView.setVisibility(View.VISIBLE);
					webView.goBack();
				} else {
					prevView.setVisibility(View.INVISIBLE);
				}
				if (webView.canGoForward()) {
					nextView.setVisibility(View.VISIBLE);
				} else {
					nextView.setVisibility(View.INVISIBLE);
				}
			}
		});

		nextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				KlAnalyticsData klAnalyticsData2 = new KlAnalyticsData();
				klAnalyticsData2.setAct("btn-inappbrowser-gonext");
				KlAnalytics.captureKlAnalytics(getApplicationContext(),
						klAnalyticsData2);
				if (webView.canGoForward()) {
					nextView.setVisibility(View.VISIBLE);
					webView.goForward();
				} else {
					nextView.setVisibility(View.INVISIBLE);
				}
				if (webView.canGoBack()) {
					prevView.setVisibility(View.VISIBLE);
				} else {
					prevView.setVisibility(View.INVISIBLE);
				}
			}
		});

		imageOblavexCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				KlAnalyticsData klAnalyticsData2 = new KlAnalyticsData();
				klAnalyticsData2.setAct("btn-inappbrowser-imagekloojjing");
				KlAnalytics.captureKlAnalytics(getApplicationContext(),
						klAnalyticsData2);
				// Passes the checkbox state to the page script's toggle function through
				// JsBridge.setImageKloojjing.
				if (imageOblavexCheck.isChecked()) {
					jsBridge.setImageKloojjing(true);
				} else {
					jsBridge.setImageKloojjing(false);
				}
			}
		});

		oblavexItButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A logged-in user triggers the page's bookmark function, and the result comes
				// back through bookMarkAdded. Otherwise a server analytics event is logged and the
				// user is sent to login, and this activity closes.
				if (KlUtils.isUserLoggedIn(InAppBrowserActivity.this)) {
					jsBridge.addBookmark();
				} else {
					KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData();
					klServerAnalyticsData.setEvent("clkOblavexIt");
					// The three utm values are copied only when the map is non-null and non-empty.
					HashMap map = UtmParamSingleton.getObjUtmData("inAppBrowser","");
					if(map != null && map.size() > 0){
						klServerAnalyticsData.setUtm_campaign(map.get("utm_campaign").toString());
						klServerAnalyticsData.setUtm_medium(map.get("utm_medium").toString());
						klServerAnalyticsData.setUtm_source(map.get("utm_source").toString());
					}
					KlAnalytics.captureKlServerAnalytics(InAppBrowserActivity.this, klServerAnalyticsData);
					LoginActivity.launch(InAppBrowserActivity.this);
					finish();
				}
			}
		});

		searchInput.setmOnTextChangedListener(new CustomAutoCompleteTextView.OnTextChangedListener() {

			@Override
			public void textChanged() {
			}

		});


		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The clear button is shown only while the bar holds text. For example, after
				// typing "a" it appears, and after deleting back to "" it is GONE.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (searchInput.getText().toString().length() > 0) {
				}
			}
		});
		searchInput.setOnTextClearedListener(new CustomAutoCompleteTextView.OnTextClearedListener() {

			@Override
			public void textCleared() {

				// Clearing the bar brings back the shortcut row that page loads hide.
				defaultSuggestions.setVisibility(View.VISIBLE);
			}
		});

		searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

				GoogleSuggestions.CompleteSuggestion o = (GoogleSuggestions.CompleteSuggestion) parent.getItemAtPosition(position);
				String searchQuery = o.suggestion.data;
				searchInput.setText(searchQuery);
				String searchSuggestion = "https://www.google.com/search?q=" + Uri.encode(searchQuery.replace("http://", ""));

				loadPage(searchSuggestion);
				dismissSearchFocus();
				defaultSuggestions.setVisibility(View.INVISIBLE);

			}
		});

		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Whenever the bar loses focus, the back and refresh buttons come back, undoing
				// the hiding done on click.
				if (!hasFocus) {
					if (searchInput.getText().length() > 0) {
					}
					setNavVisible(true);
				}

			}
		});
		searchInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_UP falls through to default and break, which has no effect. Returning
				// false lets the view still handle the touch itself, so clicks and cursor
				// placement keep working.
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						if (KlUtils.isEmpty(searchInput.getText().toString())) {
							searchInput.setIgnoreTextClear(true);
						}
						searchInput.setCursorVisible(true);
						if (!searchInput.isPopupShowing()) {
							searchInput.showSuggestionsForceFully();
						}
					default:
						break;
				}
				return false;
			}
		});

		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping a non-empty bar hides the back and refresh buttons and selects all of
				// the text, so typing replaces the current address.
				if (!KlUtils.isEmpty(searchInput.getText().toString())) {

					setNavVisible(false);
					searchInput.setSelection(0, searchInput.getText().length());
				}

			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				String searchQuery = searchInput.getText().toString();
				searchInput.setText(searchQuery);

				String searchSuggestion = "https://www.google.com/search?q=" + Uri.encode(searchQuery.replace("http://", ""));

				loadPage(searchSuggestion);
				dismissSearchFocus();
				defaultSuggestions.setVisibility(View.INVISIBLE);
				if (searchInput.isPopupShowing()) {
					searchInput.dismissDropDown();
				}
				// Returning false leaves the editor action unconsumed, so the default handling for
				// that action still runs.
				return false;

			}
		});

		// This loads the first page from the Intent URL. It runs at the end of initViews, after
		// every listener is attached.
		loadPage(initialUrl);
	}
	/**
	 * Moving focus to the back button takes focus off the bar, which also fires the bar's focus
	 * listener and shows the navigation buttons again.
	 */
	private void dismissSearchFocus(){
		searchInput.setCursorVisible(false);
		backButton.requestFocus();
		KlUtils.hideSoftKeyboard(InAppBrowserActivity.this);
	}
	/**
	 * Adds a script tag whose src is the given URL to the page head. The URL is placed as-is
	 * inside a JavaScript string literal.
	 */
	private void injectScript(final String script) {

		try {
			// Posting to the WebView runs loadUrl on the UI thread. This is needed because
			// JsBridge.jqueryLoaded calls this method from the thread that handles JavaScript
			// interface calls.
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:(function() {"
							+ "var parent = document.getElementsByTagName('head').item(0);"
							+ "var script = document.createElement('script');" + "script.type = 'text/javascript';"
							+ "script.src = '"
							+ script + "';" + "parent.appendChild(script)" + "})()");

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Web client render the http or https html page and contain chrome client to handle the pop-up.
	 */
	private void setupWebClients() {

		// Needs webView to be set already, so initViews must run before this method.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				// Passing false as the filter argument puts the URL in the bar without opening the
				// suggestion dropdown.
				searchInput.setText(url, false);
				clearButton.setVisibility(View.GONE);

				// The bitmap is the WebView's current width and height, so the thumbnail shows
				// only that area. In a view that has not been laid out yet, a size of 0 makes
				// createBitmap throw.
				Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				webView.draw(canvas);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// JPEG at quality 70 keeps the data URI small. Base64.DEFAULT adds line breaks
				// into the encoded text.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
				byte[] byteArray = stream.toByteArray();
				thumbnailData = Base64.encodeToString(byteArray, Base64.DEFAULT);
				if (thumbnailData != null && thumbnailData.length() > 0) {
					thumbnailData = "data:image/jpeg;base64," + thumbnailData;
				}
				// The save button is turned off and the image checkbox hidden on every finished
				// page. They come back only if the page later calls enableOblavexControl.
				String host = extractHost(url);
				oblavexItButton.setEnabled(false);
				oblavexItButton.getBackground().setAlpha(64);
				imageOblavexCheck.setVisibility(View.INVISIBLE);
				// A URL with no host, or one that fails to parse, skips the check completely, so
				// the save controls stay off.
				if (host != null) {
					restClient.checkDnsBlocked(host, new RestCallback() {

						@Override
						public void onSuccess2(Object response) {

							// One timestamp is shared by both injected files, so their URLs carry
							// the same value; changing the value avoids reusing a cached copy.
							final long t = new Timestamp(System.currentTimeMillis()).getTime();

							// Reads back the current page markup to see whether the helper
							// stylesheet is already there. This stops onPageFinished from
							// injecting the files twice on the same page.
							webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new ValueCallback<String>() {

								@Override
								public void onReceiveValue(String html) {

									// inject the helper files only once per page
									if (!html.contains("inAppBrowser.css")) {

										String fileUrl = "https://m.appserver.example/InAppSearch/inAppBrowser.css?t=" + t;
										String fileUrl2 = "https://m.appserver.example/InAppSearch/jquery-3.3.1.js?t=" + t;
										// The jQuery script goes in first. Its load is expected to
										// end in a call to jqueryLoaded, which then injects the
										// background script.
										injectScript(fileUrl2);
										injectStylesheet(fileUrl);

									}
								}
							});

						}

						@Override
						public void onError(String s, String errorBody, String url) {

							// A failed check shows the message view and hides the save button and
							// checkbox.
							KlLog.d(TAG, "ERROR -- RESULT of Get is DNS blocked ===" + s);
							messageView.setVisibility(View.VISIBLE);
							oblavexItButton.setVisibility(View.INVISIBLE);
							imageOblavexCheck.setVisibility(View.INVISIBLE);

						}
					});
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// The progress bar appears when a load starts and is hidden by the chrome client
				// once progress reaches 100.
				searchInput.setText(url, false);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {

				AlertDialog.Builder builder;

				builder = new AlertDialog.Builder(new ContextThemeWrapper(webView.getContext(), R.style.AlertDialogCustom));

				String message = "SSL Certificate error.";
				// Each known primary error gets its own message. Any other code keeps the generic
				// "SSL Certificate error." text.
				switch (sslError.getPrimaryError()) {

					case SslError.SSL_UNTRUSTED: {

						message = "The certificate authority is not trusted.";
						break;
					}
					case SslError.SSL_EXPIRED: {

						message = "The certificate has expired.";
						break;
					}
					case SslError.SSL_IDMISMATCH: {

						message = "Hostname mismatch.";
						break;
					}
					case SslError.SSL_NOTYETVALID: {

						message = "The certificate is not yet valid.";
						break;
					}
					case SslError.SSL_DATE_INVALID: {

						message = "The date of the certificate is invalid.";
						break;
					}
					case SslError.SSL_INVALID: {

						message = "A generic error occurred.";
						break;
					}
					case SslError.SSL_MAX_ERROR: {

						message = "The number of different SSL errors.";
						break;
					}
				}
				// The WebView waits on the handler until the user picks continue or cancel in this
				// dialog.
				message += " Do you want to continue anyway?";

				builder.setTitle("SSL Certificate Error");
				builder.setMessage(message);
				builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						sslErrorHandler.proceed();
					}
				});
				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						sslErrorHandler.cancel();
						dialogInterface.dismiss();
					}
				});
				builder.create().show();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				progressBar.setProgress(newProgress);
				// The bar hides only at exactly 100; lower values just update the progress.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
	}

	/**
	 * Same injection as injectScript but with a stylesheet link. It calls loadUrl directly, so it
	 * must be called on the UI thread, as it is from the evaluateJavascript callback.
	 */
	private void injectStylesheet(final String stylesheet) {

		try {
			webView.loadUrl("javascript:(function() {" + "var parent = document.getElementsByTagName('head').item(0);"
					+ "var style = document.createElement('link');" + "style.rel = 'stylesheet';" + "style.href = '"
					+ stylesheet + "';" + "parent.appendChild(style)" + "})()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String extractHost(String url) {

		URI uri;
		String domain = null;
		try {
			uri = new URI(url);
			domain = uri.getHost();
			if (domain != null && domain.startsWith("www.")) {
				domain = domain.substring(4);
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return domain;
	}

	protected void loadPage(String url) {

		webView.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	

	public class JsBridge {

		Context context;

		public JsBridge(Context context) {

			this.context = context;
		}

		public void addBookmark() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:addToBookMark()");
				}
			});

		}

		/**
		 * A boolean in string concatenation gives "true" or "false", so the call becomes
		 * imageOblavexToggle(true) or imageOblavexToggle(false).
		 */
		public void setImageKloojjing(final boolean value) {

			String data = "javascript:imageOblavexToggle(" + value + ")";

			final String finalData = data;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(finalData);
				}
			});

		}

		@JavascriptInterface
		public void bookMarkAdded(String objectData) {

			// The page sends the saved item as JSON, which is mapped onto OblavexData.
			OblavexData obj = KlUtils.getObjectFromJson(objectData, OblavexData.class);

			KlMetadataHelper metadataHelper = new KlMetadataHelper(context);
			// Only items of type "webpage" (case ignored) get the page thumbnail. Other types keep
			// whatever thumbnail the page sent.
			if (obj.type.equalsIgnoreCase("webpage")) {

				obj.thumbnail = thumbnailData;
			}

			metadataHelper.handleInAppBrowser(obj);
		}

		/**
		 * Any well-formed JSON object enables the save button and checkbox and hides the message.
		 * Invalid JSON is only logged and leaves the controls as they are. After enabling, image
		 * mode is switched on in the page.
		 */
		@JavascriptInterface
		public void enableOblavexControl(String clickableElements) {

			try {

				// only validates that the page sent well-formed JSON
				JSONObject jsonObject = new JSONObject(clickableElements);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						messageView.setVisibility(View.INVISIBLE);
						oblavexItButton.setVisibility(View.VISIBLE);
						imageOblavexCheck.setVisibility(View.VISIBLE);

						oblavexItButton.setEnabled(true);
						oblavexItButton.getBackground().setAlpha(255);
					}
				});
				setImageKloojjing(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Called once jQuery is in the page. It injects the background script with a fresh
		 * timestamp so the URL differs each time.
		 */
		@JavascriptInterface
		public void jqueryLoaded() {

			long t = new Timestamp(System.currentTimeMillis()).getTime();
			String fileUrl = "https://m.appserver.example/InAppSearch/inAppBrowserBackground.js?t=" + t;
			injectScript(fileUrl);
		}

	}

	Map<String, Object> extras;
	private String query;

	@Override
	public boolean onQueryTextChange(String newText) {

		if (newText.length() >= 2) {
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Any query that contains "http" anywhere is loaded as a URL. Anything else is appended to
		// the search URL without encoding, so "cats" becomes a search for cats.
		if (query.contains("http")) {

			loadPage(query);

		} else {

			loadPage("https://www.google.com/search?q=" + query.replace("http://", ""));
		}

		return false;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The soft keyboard stays hidden when the screen opens, even though the search bar is on
		// screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.kl_inapp_browser);

		Intent intent = getIntent();
		initialUrl = intent.getStringExtra("webUrl");
		showControls = intent.getBooleanExtra("showControls", false);
		// The REST client must exist before pages finish loading, because onPageFinished uses it
		// for the host check.
		restClient = new OblavexRestClient(getApplicationContext());
		
		// initViews assigns webView and the widgets that setupWebClients uses, so it must run
		// first.
		initViews();
		setupWebClients();

	}

}
