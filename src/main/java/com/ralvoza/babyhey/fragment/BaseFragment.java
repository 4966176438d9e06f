/*
 * Base fragment that gives its subclasses shared UI helpers. It builds a cancelable loading dialog
 * with an animated spinner, whose text depends on dialogType, and it shows fixed toasts for
 * network errors, unparsable data and not being logged in. Its lifecycle overrides only call
 * through to Fragment.
 */
package com.ralvoza.babyhey.fragment;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.utils.ToastUtils;

public class BaseFragment extends Fragment{

	/**
	 * Set on each createLoadingDialog call to the spinner's frame animation, which is started
	 * there.
	 */
	private AnimationDrawable anim;
	public  int   dialogType=0; //0显示正在加载中，其他值显示传入的提示文字
	public Dialog loadingDialog;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super .onResume();
	}
	@Override
	public void onPause() {
		super .onPause();
	}

	/**
	 * 创建加载对话框
	 */
	public Dialog createLoadingDialog(String msg) {
		// Inflated without a parent; the dialog takes the view later through setContentView.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.get_data_progressbar, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.tip_tv);// 提示文字
		ImageView progressbar = (ImageView) v.findViewById(R.id.progressbar);
		// Loading the frame animation can run out of memory. Catching OutOfMemoryError lets the
		// dialog still be built, only without the animation running.
		try {
			progressbar.setBackgroundResource(R.drawable.drop_down_move);
			anim = (AnimationDrawable) progressbar.getBackground();
            anim.setOneShot(false);// 设为true 表示只执行一次
            anim.start();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if(dialogType==0){  //判断对话框显示正在加载中还是传入的提示文字
			tipTextView.setText(getActivity().getString(R.string.loading_hint));//设置加载信息
		}else{
			tipTextView.setText(msg);//设置加载信息
		}
		// The dialog goes back to the caller and is not stored in the loadingDialog field, so
		// showing and dismissing it is the caller's job.
		Dialog loadingDialog = new Dialog(getActivity(), R.style.MyDialogStyle);// 创建自定义样式dialog
		loadingDialog.setCancelable(true);// 可以用"返回键"取消
		loadingDialog.setContentView(v);// 设置布局
		return loadingDialog;
	}


	/*
	*请求情求错误时显示Toast
	 */
	public void HttpErrorToast() {
		// The host activity serves as the toast context, as it does in the other toast helpers
		// below.
		ToastUtils.showToast(getActivity(), "网络信号不好，请稍后重试");

	}

	/*
	*解析数据错误时显示Toast
	 */
	public void PraseDataErrorHint() {
		ToastUtils.showToast(getActivity(), "数据异常，无法解析");

	}

	public void NoLoginToast() {
		ToastUtils.showToast(getActivity(), "请先登录");

	}

}
