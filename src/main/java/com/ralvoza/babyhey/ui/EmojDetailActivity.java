/*
 * Shows one sticker pack with its title, cover image and a grid of its GIF frames, and lets the
 * logged-in user buy it or give it to someone. Each onResume reloads the user from SqlUtil and the
 * item from the intent. It also rebuilds fileNames from the packs already in Constants.EMOJ_PATH.
 * Buying is confirmed in a ToastPopupWindow and then posted through HttpUtil. When ret is 1, the
 * returned coin balance and the item are saved, and the pack zip is downloaded and unzipped unless
 * fileNames already lists it. Giving first opens RecentContectListActivity to pick a contact
 * (request 101), then posts the gift. Both responses arrive as message 1104 on their own Handler.
 */
package com.ralvoza.babyhey.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.EmojDetailAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.FileUtil;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.ToastPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_emoj_detail)
public class EmojDetailActivity extends BaseActivity{
	private static final String TAG = "EmojDetailActivity";
	private Context context = this;
	/**
	 * When type is 1, the bottom bar holding the buy and give buttons is hidden.
	 */
	private int type = 0; //type=1时隐藏底部操作栏
	@ViewInject(R.id.main)
	private View mainView;
	@ViewInject(R.id.top_title)
	private TextView titleTv;
	@ViewInject(R.id.top_image)
	private ImageView topImageView;
	@ViewInject(R.id.gridview)
	private GridView gridView;
	@ViewInject(R.id.emoj_name_tv)
	private TextView emojNameTv;
	@ViewInject(R.id.buy_btn)
	private TextView buyBtn;
	@ViewInject(R.id.bottom_layout)
	private View bottomLayout;
	private EmojItem emojItem;
	private String[] images;
	private UserBean userBean; //用户
	private ProgressDialog progressDialog;
	/**
	 * Comma-joined names of the files in EMOJ_PATH, such as "a,b". It is rebuilt by initFile and
	 * checked before a download.
	 */
	private String fileNames = "";
	@ViewInject(R.id.send_btn)
	private TextView sendBtn;
	private ToastPopupWindow toastPopupWindow = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}
	
	private void initView(){
		userBean = SqlUtil.getUser();
		if(userBean == null){
			// Without a stored user, the screen opens LoginActivity and finishes.
			showToast(getString(R.string.unlogin_hint));
			Intent intent = new Intent(this, LoginActivity.class);
			enterActivity(intent);
			finish();
		}
		type = getIntent().getIntExtra("type", 0);
		emojItem = (EmojItem) getIntent().getSerializableExtra("emoj");
		titleTv.setText(emojItem.getName());
		emojNameTv.setText(emojItem.getName());
		if(type == 1){
			bottomLayout.setVisibility(View.GONE);
		}
		if(emojItem.getIsbuy() == 1){
			buyBtn.setText(getString(R.string.already_buy));
		}
		Glide.with(context).load(emojItem.getImg()).into(topImageView);
		// Frame URLs come from the zip path. With counts 3 and ".../pack.zip", the URLs are
		// ".../pack/1.gif" to ".../pack/3.gif".
		images = new String[emojItem.getCounts()];
		for(int i=0;i<images.length;i++){
			images[i] = emojItem.getZipPath().replace(".zip", "/"+(i+1)+".gif");
		}
		EmojDetailAdapter adapter = new EmojDetailAdapter(context, images);
		gridView.setAdapter(adapter);
		initFile();
	}
	
	private boolean isFree(){
		boolean isFree = false;
		// Both conditions are needed: the item must be flagged free (isFree 1) and the user's
		// grade must be 2.
		if(emojItem.getIsFree() == 1 && userBean.getGrade() == 2){
			isFree = true;
		}
		return isFree;
	}
	
	private void initFile(){
		// Cleared first, so calling this again from onResume or after a download does not append
		// names twice.
		if(!TextUtils.isEmpty(fileNames)){
			fileNames = "";
		}
		Vector<File>files = FileUtil.getFile(Constants.EMOJ_PATH);
		// A comma follows every name except the last. An empty folder leaves fileNames as "".
		for(int i=0;i<files.size();i++){
			if(i != files.size()-1){
				fileNames += Tool.getFileName(files.get(i)) + ",";
			}else{
				fileNames += Tool.getFileName(files.get(i));
			}
		}
	}
	
	@Event(value = {R.id.top_back,R.id.send_btn,R.id.buy_btn},type = View.OnClickListener.class)
	private void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.top_back: 
			exitActivity();
			break;
		case R.id.send_btn: // 赠送
			// The comparison is strict: a worth equal to the balance counts as too little and
			// shows the recharge prompt.
			if(emojItem.getWorth() < userBean.getGoldCoin()){
				Intent intent = new Intent(context, RecentContectListActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 101);
			}else{
				toastPopupWindow = new ToastPopupWindow(context, getString(R.string.gold_coin_less), rechargeClickListener);
				toastPopupWindow.setDelete(getString(R.string.sure));
				toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.buy_btn: //buy
			if(emojItem.getIsbuy() != 1){ //还未购买
			// A free item skips the balance check, and the prompt then shows a price of 0.
			if(emojItem.getWorth() < userBean.getGoldCoin() || isFree()){
				toastPopupWindow = new ToastPopupWindow(context, getString(R.string.buy_emoj_hint,isFree()?0:emojItem.getWorth()+""), buyClickListener);
				toastPopupWindow.setDelete(getString(R.string.sure));
				toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
			}else{
				toastPopupWindow = new ToastPopupWindow(context, getString(R.string.gold_coin_less), rechargeClickListener);
				toastPopupWindow.setDelete(getString(R.string.sure));
				toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
			}
			}else{
				ToastUtils.showToast(context.getString(R.string.emoj_already_buy));
			}
			break;
		default:
			break;
		}
	}
	
	private View.OnClickListener buyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup passes its own buttons here: cancel_tv only dismisses, and delete_tv,
			// relabelled by setDelete, confirms the purchase.
			switch (v.getId()) {
			case R.id.cancel_tv: // 取消
				toastPopupWindow.dismiss();
				break;
			case R.id.delete_tv: // 确定
				toastPopupWindow.dismiss();
				buyEmoj();
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener rechargeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_tv: // 取消
				toastPopupWindow.dismiss();
				break;
			case R.id.delete_tv: // 确定
				toastPopupWindow.dismiss();
				Intent intent = new Intent(EmojDetailActivity.this,GoldRechargeActivity.class);
				enterActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	private void buyEmoj(){
		loadingDialog = createLoadingDialog(context, "");
		// With no network, only a toast is shown and no request is sent.
		if (!HttpUtil.isNetworkConnected(this)) {
			showToast(getString(R.string.no_net_hint));
		} else {
			JSONObject ob = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				ob.put("userId", userBean.getId());
				ob.put("memeId", emojItem.getId());
				// A free purchase sends worth 0, matching the price shown in the prompt.
				ob.put("worth", isFree()?0:emojItem.getWorth());
				params = Tool.getParams(ob.toString(), this,
						"http://203.0.113.10/babyhey/vip/buyMeme");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtil.goRequest(this, buyHandler, params, loadingDialog);
		}
	}
	
	private Handler buyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1104 is the only message code handled. Any other code goes straight to super.
			case 1104: // 成功获取数据后的处理
				setBuyResult(msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void setBuyResult(String data){
		MyLog.e(TAG, data);
		BaseBean bean = BaseBean.praseJSONObject(data);
		if (bean != null) {
			 showToast(bean.getMsg());
			if (bean.getRet() == 1) {
				//更新余额
				try {
					JSONObject ob = new JSONObject(bean.getData());
					// The new balance is saved, the item stored and the buy button hidden only
					// when the response data has "count".
					if(ob.has("count")){
						int goldCoin = ob.getInt("count");
						userBean.setGoldCoin(goldCoin);
						SqlUtil.db.saveOrUpdate(userBean);
						SqlUtil.db.saveOrUpdate(emojItem);
						buyBtn.setVisibility(View.GONE);
						setResult(RESULT_OK);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
				//下载表情
				if(!Arrays.asList(fileNames.split(",")).contains(emojItem.getName())){
				downloadFile(emojItem.getZipPath(), Constants.EMOJ_PATH+"/"+emojItem.getName()+".zip");
				}
			}else{
				showToast(bean.getMsg());
			}
		} else {
			 showToast(getString(R.string.request_fail));
		}
	}
	
	@Override
	public void onBackPressed() {
		exitActivity();
		super.onBackPressed();
	}
	
	private void downloadFile(String url,String path){
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("努力下载中...");
		progressDialog.show();
		RequestParams requestParams = new RequestParams(url);
		requestParams.setSaveFilePath(path);
		x.http().get(requestParams, new Callback.ProgressCallback<File>() {

			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// Both byte counts are cast to int so the horizontal bar's maximum and progress
				// follow the download.
				progressDialog.setMax((int)total);
				progressDialog.setProgress((int)current);
			}

			@Override
			public void onSuccess(File result) {
				Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				try {
					// Unzips into a sibling folder named after the file without its last four
					// characters, so "pack.zip" goes into "pack". The initFile call after it
					// refreshes fileNames.
					FileUtil.upZipFile(result, result.getParent()+"/"+result.getName().substring(0, result.getName().length()-4));
				} catch (IOException e) {
					e.printStackTrace();
				}
				initFile();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				Toast.makeText(context, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The contact picker returns the chosen account in the "id" extra. The gift is sent only
		// when request 101 comes back with RESULT_OK.
		if(requestCode == 101 && resultCode == RESULT_OK){
			goSend(data.getStringExtra("id"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void goSend(String id){
		loadingDialog = createLoadingDialog(context, "");
		if (!HttpUtil.isNetworkConnected(this)) {
			showToast(getString(R.string.no_net_hint));
		} else {
			JSONObject ob = new JSONObject();
			RequestParams params = new RequestParams();
			try {
				// The sender is the user's getTimIdentifier value. ids carries this single pack's
				// id.
				ob.put("fromAccount", userBean.getTimIdentifier());
				ob.put("toAccount", id);
				ob.put("ids", emojItem.getId());
				ob.put("tip", 2);
				params = Tool.getParams(ob.toString(), this,
						"http://203.0.113.10/babyhey/vip/giveGift");
				MyLog.e(TAG, "here is request===>"+ob.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtil.goRequest(this, giftHandler, params, loadingDialog);
		}
	}
	
	private Handler giftHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1104: // 成功获取数据后的处理
				setGiftResult(msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void setGiftResult(String data){
		MyLog.e(TAG, data);
		BaseBean bean = BaseBean.praseJSONObject(data);
		if (bean != null) {
			 showToast(bean.getMsg());
			if (bean.getRet() == 1) {
				//更新余额
				try {
					JSONObject ob = new JSONObject(bean.getData());
					// The gift response carries the balance under "goldCoin", while the buy
					// response uses "count".
					if(ob.has("goldCoin")){
						int goldCoin = ob.getInt("goldCoin");
						userBean.setGoldCoin(goldCoin);
						SqlUtil.db.saveOrUpdate(userBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}else{
				showToast(bean.getMsg());
			}
		} else {
			 showToast(getString(R.string.request_fail));
		}
	}
}
