// Stand-in for the Facebook SDK's web dialogs (feed and app requests): Facebook's pages are not
// here. The dialog is shown with its action and parameters; its listener hears only what a run
// delivers through deliver(values, error), or a cancel when the dialog is cancelled.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final String action;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Context context, String action, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.action = action;
		this.parameters = parameters;
		this.listener = listener;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				report(null, new FacebookOperationCanceledException("Dialog cancelled"));
			}
		});
	}

	/** "feed" or "apprequests". */
	public String getAction() {
		return action;
	}

	public Bundle getParameters() {
		return parameters;
	}

	/** What the page answered: its result values, or an error. Closes the dialog. */
	public void deliver(Bundle values, FacebookException error) {
		dismiss();
		report(values, error);
	}

	private void report(Bundle values, FacebookException error) {
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here, while the SDK's builder takes the dialog's access token
		 * from it.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, "feed", parameters, listener);
		}
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * As with the feed builder, the session is ignored here.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, "apprequests", parameters, listener);
		}
	}
}
