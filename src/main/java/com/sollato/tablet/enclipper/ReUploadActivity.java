/*
 * Shows a dialog-style screen for a failed upload, chosen by the error name in the
 * reupload_error_code extra. onCreate maps that name to an EvernoteErrorCode, picks message and
 * button texts for it, and hides the secondary button when its text id is 0. The primary button
 * calls retryUpload and then finishes; the secondary button only finishes. A retry
 * re-authenticates for auth errors and restarts UploadService for UNKNOWN; other codes just close.
 */
package com.sollato.tablet.enclipper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.util.Logger;
import com.evernote.client.oauth.android.EvernoteSession;

public class ReUploadActivity extends Activity implements View.OnClickListener {

	private final static String LOG_TAG = "reupload";

	private TextView messageView;
	private LinearLayout buttonBar;
	private Button primaryButton;
	private Button secondaryButton;

	private EvernoteErrorCode errorCode;

	@Override
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(LOG_TAG, "on create");
		// Keeps the dialog open when the user taps outside it. The call exists only from API level
		// 11, hence the guard and @TargetApi.
		if (ClipUtils.isHoneycombOrLater()) {
			setFinishOnTouchOutside(false);
		}
		// Defaults that stay in effect for any text the switch below leaves untouched.
		int primaryButtonTextId = 2131230733;
		int secondaryButtonTextId = 2131230732;
		int messageTextId = 2131231388;

		Intent intent = getIntent();
		if (null != intent && intent.hasExtra("reupload_error_code")) {
			String errName = intent.getStringExtra("reupload_error_code");
			Logger.info(LOG_TAG, "read error name in intent, errName=" + errName);

			EvernoteErrorCode errCode = EvernoteErrorCode.UNKNOWN;
			try {
				// valueOf throws on a null or unrecognised name; the catch then closes the screen
				// before any view is set up.
				errCode = EvernoteErrorCode.valueOf(errName);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(LOG_TAG, "cannot convert error name to EDAMErrorCode");
				closeActivity();
				return;
			}
			this.errorCode = errCode;
			// Views must exist before the texts picked by the switch are applied below.
			initViews();

			switch (errCode) {
				case QUOTA_REACHED:
					secondaryButtonTextId = 0;
					messageTextId = 2131231391;
					break;
				case INVALID_AUTH:
					primaryButtonTextId = 2131231394;
					messageTextId = 2131231390;
					break;
				case AUTH_EXPIRED:
					primaryButtonTextId = 2131231394;
					messageTextId = 2131231389;
					break;
				case BAD_DATA_FORMAT:
					secondaryButtonTextId = 0;
					messageTextId = 2131231392;
					break;
				case NOTEBOOK_NOT_FOUND:
					secondaryButtonTextId = 0;
					messageTextId = 2131231393;
					break;
				default:
					primaryButtonTextId = 2131230865;
					break;
			}

			messageView.setText(messageTextId);

			primaryButton.setText(primaryButtonTextId);
			// A secondary text id of 0 means the code offers only the primary button.
			if (secondaryButtonTextId == 0) {
				secondaryButton.setVisibility(View.GONE);
			} else {
				secondaryButton.setVisibility(View.VISIBLE);
				secondaryButton.setText(secondaryButtonTextId);
			}

		} else {
			Logger.error(LOG_TAG, "no error code defined, no need to launch reupload dialog");
			closeActivity();
		}
	}

	private void initViews() {
		setContentView(2130903136);

		messageView = (TextView)findViewById(2131558854);
		buttonBar = (LinearLayout) findViewById(2131558647);
		primaryButton = (Button) buttonBar.findViewById(2131558648);
		secondaryButton = (Button) buttonBar.findViewById(2131558649);
		primaryButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);
		reorderButtons();
	}

	private void reorderButtons() {
    	if (!ClipUtils.isHoneycombOrLater() || buttonBar == null) return;
        
    	// On Honeycomb and later, moves the secondary button to the first slot of the bar.
    	ViewGroup.LayoutParams lp = secondaryButton.getLayoutParams();
    	buttonBar.removeView(secondaryButton);
    	buttonBar.addView(secondaryButton, 0, lp);
    }
	
	@Override
	public void onClick(View v) {
		// These ids are the ones initViews uses to find primaryButton and secondaryButton.
		switch (v.getId()) {
		case 2131558648:
			retryUpload();
			closeActivity();
			break;

		case 2131558649:
			closeActivity();
			break;
		}
	}

	private void retryUpload() {
		// errorCode stays null when onCreate closed the screen early.
		if (errorCode == null) {
			return;
		}
		
		// QUOTA_REACHED, BAD_DATA_FORMAT and NOTEBOOK_NOT_FOUND have no case here, so for them the
		// primary button only closes the screen.
		switch (errorCode) {
			case INVALID_AUTH:
			case AUTH_EXPIRED: {
				EvernoteSession session = EvernoteSession.init(this, "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET",
						"www.evernote.com", null);
				session.authenticate(this);
				break;
			}

			case UNKNOWN: {
				// Skips starting another upload while one is already running.
				if (ClipUtils.isUploadServiceRunning(this)) {
					Logger.warn(LOG_TAG, "in retry senerio, should be no background uploading task. do nothing for now");
					return;
				}
				Intent intent = new Intent();
		        // Starts the service by class name in this package; UploadService then runs a new
		        // UploadTask.
		        intent.setClassName(getPackageName(), "com.sollato.tablet.enclipper.UploadService");
		        startService(intent);
				break;
			}
		}
	}

	private void closeActivity() {
		this.finish();
	}
}
