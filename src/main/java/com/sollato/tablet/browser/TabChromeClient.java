/*
 * Chrome client for a tab's main web view that routes page events to the owning Tab and its
 * TabController. Progress, title and icon updates feed the tab's page info and loading state.
 * Window requests either build the tab's sub window or a child tab, asking the user first unless a
 * gesture caused them. Custom view, geolocation and file chooser requests from a tab that is not
 * active are ignored or answered with null.
 */
package com.sollato.tablet.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;

class TabChromeClient extends WebChromeClient {
	final Tab tab;

		TabChromeClient(Tab tab) {
			this.tab = tab;
		}
		
		@Override
		public void onRequestFocus(WebView view) {
			// A page asking for focus in a background tab brings that tab to the front.
			if(!tab.active) {
				tab.switchToWebView();
				tab.tabController.switchToTab(tab);
			}
		}

		@Override
		public void onCloseWindow(WebView window) {
			// Only a tab opened by another tab may be closed by script. When it is showing, its
			// parent is switched in first so a tab stays on screen.
			if (tab.parentTab != null) {
				// JS has indicated that the current tab should be closed.
				if (tab.active)
					tab.tabController.switchToTab(tab.parentTab);
				tab.tabController.closeTab(tab);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			tab.setProgress(newProgress);
			// Reaching 100 syncs cookies and clears the loading flag; the controller is told of
			// progress only for the active tab while its UI is idle.
			if(newProgress == 100) {
				CookieSyncManager.getInstance().sync();
				tab.setLoading(false);
			}
			if(tab.active && tab.tabController.isUiIdle()) {
				tab.tabController.onPageProgress(tab);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			tab.pageInfo.title = title;
			tab.tabController.onTitleReceived(tab, title);
			tab.notifyTabUpdated();
			// A finished load of a non-internal page stops here; earlier titles and internal pages
			// get the day or night script from the current setting.
			if(view.getProgress() == 100 && !BrowserUtils.isInternalUrl(view.getUrl()))
				return;
			tab.loadHomepage(BrowserSettings.getInstance().isDnMode());
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			tab.pageInfo.favicon = icon;
			tab.tabController.onThumbnailReady(tab, view, icon);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Uses the activity's current requested orientation when the page gives none.
			onShowCustomView(view,
	                             tab.activity.getRequestedOrientation(),
	                             callback);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
                CustomViewCallback callback) {
			if (tab.active)
				tab.tabController.showCustomView(view, requestedOrientation, callback);
		}

		@Override
		public void onHideCustomView() {
			if (tab.active)
				tab.tabController.hideCustomView();
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,  
                long quota, long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			BrowserSettings.getInstance().
				getCacheManager().onExceededDatabaseQuota(
					url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage,
                long quota, WebStorage.QuotaUpdater quotaUpdater) {
			BrowserSettings.getInstance().
				getCacheManager().onReachedAppCacheQuota(requiredStorage, quota, quotaUpdater);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
			if (tab.active) tab.getGeolocationPrompt().show(origin, callback);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			if (tab.active && tab.geolocationPrompt != null) tab.geolocationPrompt.hide();
		}

		final void handleNewWindow(boolean subwindow, Message msg) {
			// Hands a new WebView to the page's transport message and sends it back. A sub window
			// request reuses an existing sub window; otherwise a new tab becomes a child unless
			// the controller returned this same tab. With no new tab, the message is still sent
			// without a view.
			final WebView.WebViewTransport t = (WebView.WebViewTransport) msg.obj;
			if (t != null) {
				if (subwindow) {
					tab.createSubWindow();
					tab.tabController.attachSubWindow(tab);
					t.setWebView(tab.subWindow);
				} else {
					Tab newtab = tab.tabController.createTab(null, false);
					if (newtab != null) {
						if (newtab != tab) {
							tab.addChildTab(newtab);
						}
						WebView view = newtab.getMainView();
						t.setWebView(view);
					}
				}
				msg.sendToTarget();
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean dialog,
                boolean userGesture, Message resultMsg) {
			// only allow new window or sub window for the foreground case
			if (!tab.active) return false;
			// Short-circuit if we can't create any more tabs or sub window.
			if (dialog && tab.subWindow != null) {
				new AlertDialog.Builder(tab.activity)
				.setTitle(R.string.too_many_subwindows_dialog_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.too_many_subwindows_dialog_message)
				.setPositiveButton(R.string.ok, null)
				.show();
				return false;
			} else if (!tab.tabController.getBrowserController()
					.canOpenWindows()) {
				new AlertDialog.Builder(tab.activity)
				.setTitle(R.string.too_many_windows_dialog_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.too_many_windows_dialog_message)
				.setPositiveButton(R.string.ok, null)
				.show();
				return false;
			}
			// Short-circuit if this was a user gesture.
			if (userGesture) {
				handleNewWindow(dialog, resultMsg);
				return true;
			}
			// Ask the user whether to allow the popup.
			final Message msg = resultMsg;
			final boolean isDialog = dialog;
			final DialogInterface.OnClickListener okListener =
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handleNewWindow(isDialog, msg);
				}
			};
			final DialogInterface.OnClickListener cancelListener =
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					msg.sendToTarget();
				}
			};
			new AlertDialog.Builder(tab.activity)
			.setTitle(R.string.attention)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.popup_window_attempt)
			.setPositiveButton(R.string.allow, okListener)
			.setNegativeButton(R.string.block, cancelListener)
			.setCancelable(false)
			.create()
			.show();
			return true;
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// A background tab gets no poster or loading view.
			if (!tab.active) return null;
			return tab.tabController.getDefaultIcon();
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (!tab.active) return null;
			return tab.tabController.getEmptyView();
		}

		public void openFileChooser(ValueCallback<Uri> uploadFile) {
			openFileChooser(uploadFile, "");
		}
		
		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
			openFileChooser(uploadFile, acceptType, "");
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
			// A background tab answers null at once so the page does not wait for a chooser.
			if (tab.active) {
				tab.tabController.openFileChooser(uploadFile, acceptType, capture);
			} else {
				uploadFile.onReceiveValue(null);
			}
		}
		
		/**
		 * Android 5 and later ask for files here instead of in openFileChooser: the first
		 * accepted type and the one file chosen are passed across.
		 */
		@Override
		public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> files,
				FileChooserParams params) {
			// Only the first accepted type is passed on, or "" when there are none; a chosen file
			// comes back as a one-element array, and no file as null.
			String[] types = params.getAcceptTypes();
			openFileChooser(new ValueCallback<Uri>() {
				public void onReceiveValue(Uri file) {
					files.onReceiveValue(file == null ? null : new Uri[] {file});
				}
			}, types.length > 0 ? types[0] : "", "");
			return true;
		}

		@Override
		public void getVisitedHistory(ValueCallback<String[]> callback) {
			// History loads on the thread pool; a failure to start the task is printed and no
			// result is delivered.
			AsyncTask loadTask = new HistoryLoadTask(this, callback);
			try {
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Selection start and end are forwarded to the controller.
		 */
		public void onSelectionStart(WebView view) {
			tab.tabController.onSelectionStart(view);
		}
		
		public void onSelectionDone(WebView view) {
			tab.tabController.onSelectionDone(view);
		}
	}
