/*
 * Sends asynchronous HTTP requests (GET, form POST and multipart POST) and handles every response
 * the same way. The body must be non-empty and start with "{". It is then parsed into a
 * ResultHelper, and a successful result goes to the caller's Callback. A failed result shows the
 * server's message in a toast. A non-JSON body or a transport failure shows a fixed failure toast.
 * GET and form POST can show a loading dialog from onStart to onFinish.
 */
package cn.pritadex.app.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.views.CustomProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;

public class AsyncTaskUtil {
	
	/**
	 * Called only for a parsed body whose isSuccess is true. Every failure path ends in a toast,
	 * and the callback is not called.
	 */
	public interface Callback {
		public void postResult(ResultHelper result);
	}
	
	/**
	 * Each request shows its own dialog and keeps it, so overlapping requests each close theirs.
	 */
	private static CustomProgressDialog showLoadingDialog(Context context, String message) {
		CustomProgressDialog dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}

	private static void dismiss(CustomProgressDialog dialog) {
		if (dialog != null) {
			dialog.stopDots();
			dialog.dismiss();
		}
	}

	public static void doGet(final Context mContext, final String url,
			final RequestParams params, final Callback callback) {
		// Passing null as the loading text means isNotEmpty fails in onStart, so no dialog is
		// shown.
		doGet(mContext, url, params, callback, null);
	}

	public static void doGet(final Context mContext, final String url,
			final RequestParams params, final Callback callback,
			final String loading) {
		// A new client is made for each call, so requests share no client state.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new TextHttpResponseHandler() {
			// Each handler instance holds its own dialog field. It stays null when there is no
			// loading text, and dismiss skips null.
			CustomProgressDialog mDialog;

			@Override
			public void onStart() {
				if (StringUtils.isNotEmpty(loading))
					mDialog = showLoadingDialog(mContext, loading);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String result) {
		        // The check for a leading "{" keeps HTML error pages and plain text away from the
		        // JSON parser. Those bodies get the fixed failure toast instead.
		        if (!TextUtils.isEmpty(result) && result.startsWith("{"))
		        {
		            ResultHelper helper = ResultHelper.parse(result);
		            if (helper.isSuccess())
		            {
		                if (callback != null)
		                {
		                	callback.postResult(helper);
		                }
		            }
		            else
		            {
		            	// When the failed result carries no error text, its success text is shown
		            	// instead, so some message always comes from the server's data.
		            	if (TextUtils.isEmpty(helper.getData().getError()))
		        			UIHelper.toastMessage(mContext, helper.getData().getSuccess());
		        		else
		        			UIHelper.toastMessage(mContext, helper.getData().getError());
		            }
		        }
		        else
		        	UIHelper.toastMessage(mContext, "操作失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				// The status code and the response body are ignored here. The user sees the same
				// fixed message for any transport error.
				UIHelper.toastMessage(mContext, "操作失败");
				error.printStackTrace();
			}

			@Override
			public void onFinish() {
				// onFinish follows both onSuccess and onFailure, so the dialog closes on every
				// outcome.
				dismiss(mDialog);
			}
		});
	}

	public static void doPost(final Context mContext, final String url,
			final RequestParams params, final Callback callback) {
		// Same as the GET overload: no loading text, so no dialog.
		doPost(mContext, url, params, callback, null);
	}

	public static void doPost(final Context mContext, final String url,
			final RequestParams params, final Callback callback,
			final String loading) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The response handling below is the same as doGet's. Only the HTTP method differs.
		client.post(url, params, new TextHttpResponseHandler() {
			CustomProgressDialog mDialog;

			@Override
			public void onStart() {
				if (StringUtils.isNotEmpty(loading))
					mDialog = showLoadingDialog(mContext, loading);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String result) {
		        if (!TextUtils.isEmpty(result) && result.startsWith("{"))
		        {
		            ResultHelper helper = ResultHelper.parse(result);
		            if (helper.isSuccess())
		            {
		                if (callback != null)
		                {
		                	callback.postResult(helper);
		                }
		            }
		            else
		            {
		            	if (TextUtils.isEmpty(helper.getData().getError()))
		        			UIHelper.toastMessage(mContext, helper.getData().getSuccess());
		        		else
		        			UIHelper.toastMessage(mContext, helper.getData().getError());
		            }
		        }
		        else
		        	UIHelper.toastMessage(mContext, "操作失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				UIHelper.toastMessage(mContext, "操作失败");
				error.printStackTrace();
			}

			@Override
			public void onFinish() {
				dismiss(mDialog);
			}
		});
	}

	/**
	 * This variant takes no loading text and has no onFinish, so it shows no dialog.
	 */
	public static void doPostWithMultiPart(final Context mContext,
			final String url, final MultipartEntity entity,
			final Callback callback) {
		AsyncHttpClient client = new AsyncHttpClient();

		// The context-taking overload is used here so the prepared multipart entity and its
		// content type are sent as they are, not built from RequestParams.
		client.post(mContext, url, entity, "multipart/form-data",
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						UIHelper.toastMessage(mContext, "操作失败");
						error.printStackTrace();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String result) {
				        if (!TextUtils.isEmpty(result) && result.startsWith("{"))
				        {
				            ResultHelper helper = ResultHelper.parse(result);
				            if (helper.isSuccess())
				            {
				                if (callback != null)
				                {
				                	callback.postResult(helper);
				                }
				            }
				            else
				            {
				            	if (TextUtils.isEmpty(helper.getData().getError()))
				        			UIHelper.toastMessage(mContext, helper.getData().getSuccess());
				        		else
				        			UIHelper.toastMessage(mContext, helper.getData().getError());
				            }
				        }
				        else
				        	UIHelper.toastMessage(mContext, "操作失败");
					}

				});

	}

}
