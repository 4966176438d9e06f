/*
 * Shows short or long toasts in a custom centered layout, taking either a string or a string
 * resource. Overloads without a Context use App.getContext(), and those without a length use
 * Toast.LENGTH_SHORT. All of them end in showToast(Context, int, String), which builds the toast.
 * There is also an image-only toast and a helper that posts a toast onto an activity's UI thread.
 */
package com.ralvoza.babyhey.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;

public class ToastUtils {

	public static void showToast(int strResId) {
		showToast(App.getContext(), Toast.LENGTH_SHORT, strResId);
	}
	
	public static void showToast(String str) {
		showToast(App.getContext(), Toast.LENGTH_SHORT, str);
	}
	
	public static void showToast(Context ctx, int strResId) {
		showToast(ctx, Toast.LENGTH_SHORT, strResId);
	}

	public static void showToast(Context ctx, String str) {
		showToast(ctx, Toast.LENGTH_SHORT, str);
	}

	public static void showLongToast(Context ctx, int strResId) {
		showToast(ctx, Toast.LENGTH_LONG, strResId);
	}

	public static void showLongToast(int strResId) {
		showToast(App.getContext(), Toast.LENGTH_LONG, strResId);
	}

	public static void showLongToast(Context ctx, String str) {
		showToast(ctx, Toast.LENGTH_LONG, str);
	}
	
	public static void showLongToast(String str) {
		showToast(App.getContext(), Toast.LENGTH_LONG, str);
	}

	public static void showToast(Context ctx, int len, int strResId) {
		// The resource is resolved through ctx before the String overload makes its null check, so
		// ctx must be non-null here.
		showToast(ctx, len, ctx.getString(strResId));
	}
	
	
	public static Toast showToastImage(Context ctx, int drawableRes) {
		// Starts from a default toast with empty text and paints the drawable on its default view;
		// when that view is null, the toast shows without the image. The toast is returned so
		// callers can cancel it.
		Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
		View mNextView = toast.getView();
		if (mNextView != null) {
			mNextView.setBackgroundResource(drawableRes);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return toast;
	}
	
	public static void showToast(Context ctx, int len, String str) {
		// A null ctx shows nothing.
		if (ctx != null) {
			Toast toast = Toast.makeText(ctx, str, len);		
			// Replaces the default toast view with toast_layout, whose toast_name text view
			// carries the message.
			View view = RelativeLayout.inflate(ctx, R.layout.toast_layout, null);		
			TextView mNextView = (TextView) view.findViewById(R.id.toast_name);
			toast.setView(view);
			mNextView.setText(str);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	public static void showToastOnUiThread(final Activity ctx, final String str) {
		if (ctx != null) {
			// Toasts are built on the UI thread, so background code can call this method.
			ctx.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showToast(ctx, str);
				}
				
			});
			
		}
	}
}
