/*
 * Shows a non-cancelable dialog that loads a web page into a WebView, with the title and URL both
 * read from string resources. The static getter hands out one shared instance, and init builds the
 * dialog, shows a loading label and progress bar, and starts the load. When the page-finished
 * callback fires, onLoadFinished swaps the indicators for the WebView. Closing by the button or
 * the back key dismisses the dialog and clears the shared instance, so the next getter call builds
 * a fresh object.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WBNetViewController_TermsOfService {

	private static WBNetViewController_TermsOfService instance = null;
	private TextView titleLabel;
	private TextView loadingLabel;
	private WebView TermsWebView;
	private ImageButton closeButton;
	private ProgressBar loadingProgress;

	private Dialog webViewDialog = null;
	private String titleText;
	private String urlText;

	private WBNetViewController_TermsOfService() {

	}

	/**
	 * Interface to get a TermsOfService Dialog object.
	 */
	public static WBNetViewController_TermsOfService GetTermsOfServiceDialogObject() {
		if (instance == null) {
			instance = new WBNetViewController_TermsOfService();
		}

		return instance;
	}

	// Initializes the view with title text and terms of services URL
	public void init(Context mainContext, int title_id, int url_id) {

		// Both ids must name string resources, or getString throws before any dialog is built.
		titleText = mainContext.getString(title_id);
		urlText = mainContext.getString(url_id);

		// An open dialog is reused when init runs again without closing, and its content and
		// listeners are replaced.
		if (webViewDialog == null)
			webViewDialog = new Dialog(mainContext, R.style.dialog_enterenail);
		webViewDialog.setCancelable(false);

		// setting listener on the back button of the device
		webViewDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only the key-down of back closes the dialog, so one press closes it once.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					closeButtonPressed();
					handled = true;
				}
				// Returning false lets every other key reach the dialog's default handling.
				return handled;

			}

		});

		// Inflating the dialog's content view.
		LayoutInflater inflater = LayoutInflater.from(mainContext);
		View accountView = inflater.inflate(R.layout.termsofservice, null);

		titleLabel = (TextView) accountView.findViewById(R.id.termstitleLabel);
		if (titleLabel.getText().equals("") == false) {
			titleLabel.setText(titleText);
		}
		loadingLabel = (TextView) accountView.findViewById(R.id.loadingProgressLabel);

		closeButton = (ImageButton) accountView.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeButtonPressed();

			}
		});

		loadingProgress = (ProgressBar) accountView.findViewById(R.id.loadingProgressBar);
		TermsWebView = (WebView) accountView.findViewById(R.id.termsWebView);

		// The WebView stays hidden behind the loading indicators until onLoadFinished reverses
		// these three settings.
		loadingLabel.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		TermsWebView.setVisibility(View.GONE);

		// will hold the WebView hidden while loading

		TermsWebView.getSettings().setJavaScriptEnabled(true);
		TermsWebView.setWebViewClient(new WebViewClient() {

			public void onProgressChanged(WebView view, int progress) {

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs for each page that finishes, so the WebView is shown once the first
				// page is done.
				onLoadFinished();
			}
		});

		// With a null or empty URL nothing loads, onPageFinished never fires, and the dialog keeps
		// showing the loading indicators.
		if (urlText != null && (urlText.length() > 0)) {
			TermsWebView.loadUrl(urlText);

		}

		webViewDialog.setContentView(accountView);
		webViewDialog.show();

	}

	public boolean textFieldShouldReturn(EditText textField) {

		return true;
	}

	public void onLoadFinished() {

		loadingLabel.setVisibility(View.GONE);

		loadingProgress.setVisibility(View.GONE);
		TermsWebView.setVisibility(View.VISIBLE);
	}

	public void confirmButtonPressed() {
		WBNetUtils.log("WBNetViewController_ResetPassword.confirmButtonPressed");
	}

	public void closeButtonPressed() {
		CloseDialog();
		WBNetUtils.log("WBNetViewController_TermsOfService");

	}

	public void CloseDialog() {
		if (webViewDialog != null) {
			webViewDialog.dismiss();
			// Nulling both fields makes repeated close calls do nothing.
			webViewDialog = null;
			instance = null;
		}

	}

}
