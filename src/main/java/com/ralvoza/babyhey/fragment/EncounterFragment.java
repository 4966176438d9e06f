/*
 * Shows a deck of swipeable user cards. On view creation it reads the logged-in user, requests a
 * batch of encounter users from the server and feeds the parsed list to an EncounterAdapter on the
 * swipe view. Swiping right sends a like request, swiping left only drops the card, and the chat
 * button adds the top card's user as an IM friend before opening a chat. Three handlers route
 * results back: one for the card list, one for like replies and one for the swipe view's limit
 * signal. Once four cards are gone and the user's end date has passed, the swipe view is put into
 * a limit state and the swipe buttons raise a membership prompt.
 */
package com.ralvoza.babyhey.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.EncounterAdapter;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.DragBaseBean;
import com.ralvoza.babyhey.bean.EncounterUserBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.flingswipe.SwipeFlingAdapterView;
import com.ralvoza.babyhey.ui.ChatActivity;
import com.ralvoza.babyhey.ui.LikelyListActivity;
import com.ralvoza.babyhey.ui.LoginActivity;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.ui.RecentContectListActivity;
import com.ralvoza.babyhey.ui.VipUpdateActivity;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.ToastPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 相遇页面
 *
 */

public class EncounterFragment extends BaseFragment {
    private View view;

    @ViewInject(R.id.swipview)
    private SwipeFlingAdapterView flingContainer;


    @ViewInject(R.id.main)
    private View mainView;

    private ToastPopupWindow toastPopupWindow;


    /**
     * Backing list of cards, with index 0 as the top card. The first parsed batch replaces it, and
     * the adapter shares it, so removing or appending here changes what the adapter shows after
     * notifyDataSetChanged.
     */
    private List<EncounterUserBean> been = new ArrayList<>();

    private EncounterAdapter adapter;
    /**
     * Reset to 1 when the deck is about to empty; totalPage is taken from each successful list
     * response.
     */
    private int page = 1;
    private int totalPage = 1;

    private static final String TAG = "EncounterFragment";
    /**
     * Stays null in this class and shadows BaseFragment's public field. It is passed as-is to
     * every HttpUtil.goRequest call.
     */
    private Dialog loadingDialog = null;
    /**
     * Only ever increases here. Together with the user's end date, it is compared with 4 to decide
     * the swipe limit.
     */
    private int count = 0;//已划走的卡片数
    private UserBean userBean;

    /**
     * Registered on the swipe view in initView; a message with what == 1 from it shows the
     * membership prompt.
     */
    private Handler handler5 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showWindows();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void showWindows() {
        // A new popup is built on each call. onClickListener2 maps its confirm button to the
        // upgrade screen and its cancel button to a plain dismiss.
        toastPopupWindow = new ToastPopupWindow(getActivity(), getString(R.string.not_vip_hint), onClickListener2);
        toastPopupWindow.setDelete(getString(R.string.sure));
        toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
    }

    private View.OnClickListener onClickListener2 = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // delete_tv carries the confirm text set through setDelete, so it dismisses the
                // popup and opens VipUpdateActivity.
                case R.id.delete_tv:
                    toastPopupWindow.dismiss();
                    Intent intent = new Intent(getActivity(), VipUpdateActivity.class);
                    startActivity(intent);
                    break;
                case R.id.cancel_tv:
                    toastPopupWindow.dismiss();
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_main_encounter_layout, container, false);
        // Injects the @ViewInject fields and binds the @Event click method against this view;
        // initView relies on both, since it runs right after in onViewCreated.
        x.view().inject(this, view);
        return view;
    }

    /**
     * Handles replies to doLike. A 1104 message carries the response body to setData1, which only
     * reports failures.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104: //请求成功
                    setData1(msg.obj.toString());
                    break;

            }
        }
    };
    private Callback.Cancelable cancelable;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handles replies to getData. A 1104 message carries the response body to setData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104: //请求成功
                    setData(msg.obj.toString());
                    break;

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        // Reads the stored logged-in user. Every request and the swipe limit read its id, gender
        // or end date.
        userBean = SqlUtil.getUser();
        flingContainer.setHandler(handler5);
        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                EncounterUserBean bean = (EncounterUserBean) dataObject;
                Intent intent = new Intent(getActivity(), NameCardActivity.class);
                intent.putExtra("id", bean.getId());
                startActivity(intent);
            }
        });
        // Without a stored user, the login screen is opened and no cards are requested, so the
        // swipe view gets no adapter.
        if (userBean == null) {
            Intent it = new Intent(getActivity(), LoginActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        } else {
            getData();
        }
    }

    private void setData1(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            // ret 1 means the like succeeded and needs no feedback, so only other codes show the
            // server message.
            if (bean.getRet() != 1) {
                ToastUtils.showToast(bean.getMsg());
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }


    @Event(
            type = View.OnClickListener.class,
            value = {
                    R.id.chat_btn,
                    R.id.left_btn,
                    R.id.right_btn,
                    R.id.recently_iv,
                    R.id.lovely_iv
            }
    )
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.chat_btn:
                //没有卡片时无人可聊
                if (been.size() == 0) {
                    break;
                }
                //聊天对象是点击时的顶部卡片
                final EncounterUserBean chatBean = been.get(0);
                List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();
                TIMAddFriendRequest req = new TIMAddFriendRequest();
                req.setAddrSource("");
                req.setAddWording("add me");
                // The friend request targets the card's IM identifier. The chat screen opens only
                // from onSuccess, so a failed add just logs the error code.
                req.setIdentifier(chatBean.getTimIdentifier());
                reqList.add(req);
                TIMFriendshipManager.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "addFriend failed: " + code + " " + desc);
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> result) {
                        Log.e(TAG, "addFriend succ");
                        for (TIMFriendResult res : result) {
                            Log.e(TAG, "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                        }
                        Intent intent = new Intent();
                        intent.putExtra("identify", chatBean.getTimIdentifier());
                        intent.putExtra("userId", chatBean.getId());
                        intent.putExtra("name", chatBean.getNick());
                        intent.putExtra("type", TIMConversationType.C2C);
                        intent.setClass(getActivity(), ChatActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.left_btn:
                // The limit applies when at least four cards are gone and the end date is before
                // now. For example, count 4 with an end date an hour ago shows the prompt instead
                // of swiping, while an end date in the future lets the swipe through.
                if ((count >= 4) && (userBean.getEndDate() < System.currentTimeMillis())) {
                    //非会员且次数已用完时显示开通会员弹出框
                    toastPopupWindow = new ToastPopupWindow(getActivity(), getString(R.string.not_vip_hint), onClickListener2);
                    toastPopupWindow.setDelete(getString(R.string.sure));
                    toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                } else {
                    flingContainer.getTopCardListener().selectLeft();
                }

                break;
            case R.id.right_btn:
                if ((count >= 4) && userBean.getEndDate() < System.currentTimeMillis()) {
                    //非会员且次数已用完时显示开通会员弹出框
                    toastPopupWindow = new ToastPopupWindow(getActivity(), getString(R.string.not_vip_hint), onClickListener2);
                    toastPopupWindow.setDelete(getString(R.string.sure));
                    toastPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                } else {
                    flingContainer.getTopCardListener().selectRight();
                }
                break;
            case R.id.recently_iv:
                Intent intent1 = new Intent(getActivity(), RecentContectListActivity.class);
                startActivity(intent1);
                break;
            case R.id.lovely_iv:
                Intent intent = new Intent(getActivity(), LikelyListActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Called only when a batch lands on an empty deck in setList, so fling callbacks start once
     * cards exist.
     */
    private void initFlingContainer() {
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                Log.d("LIST", "removed object!");
                // Guarded so a callback on an empty list cannot throw. Each removal bumps count
                // and re-evaluates the limit; for example, the fourth removal for a user whose end
                // date has passed sets the limit on the swipe view.
                if (been.size() > 0) {
                    been.remove(0);
                    adapter.notifyDataSetChanged();
                    count += 1;
                    if ((count >= 4) && (userBean.getEndDate() < System.currentTimeMillis())) {
                        flingContainer.setLimit(true);
                    } else {
                        flingContainer.setLimit(false);
                    }
                }

            }

            @Override
            public void onLeftCardExit(Object dataObject) {
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                // Only right exits send a like; a left exit does nothing beyond the removal above.
                EncounterUserBean bean = (EncounterUserBean) dataObject;
                doLike(bean.getId());
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                MyLog.e(TAG, "here is empty!!!!");
                // Resets page and fetches a fresh batch. setList appends it to the remaining
                // cards, or builds a new adapter if none remain.
                page = 1;
                getData();
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                try {
                    View view = flingContainer.getSelectedView();
                    // Negative progress lights the right indicator and positive progress the left
                    // one. For example, -0.4 gives the right indicator alpha 0.4 and the left 0.
                    // Any exception while looking up the views is logged and that frame is
                    // skipped.
                    view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                    view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //喜欢
    private void doLike(int id) {
        // With no network, only a toast is shown and the like is not sent.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // The body names the current user and the liked user. Tool.getParams packs it with
                // the endpoint, and the reply arrives on handler1.
                ob.put("userId", userBean.getId());
                ob.put("favoriteId", id);
                //请求，封装请求链接和请求参数
                params = Tool.getParams(ob.toString(), getActivity(), "http://203.0.113.10/babyhey/user/addFavoriteUser");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //请求服务器
            HttpUtil.goRequest(getActivity(), handler1, params, loadingDialog);
        }
    }

    //获取相遇列表数据
    private void getData() {
        //判断网络连接
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // The filters are a fixed minimum age of 18 plus the user's gender and id.
                ob.put("minAge", 18);
                ob.put("gender", userBean.getGender());
                ob.put("userId", userBean.getId());
                //请求，封装请求链接和请求参数
                params = Tool.getParams(ob.toString(), getActivity(), "http://203.0.113.10/babyhey/user/getEncounters");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //请求服务器

            cancelable = HttpUtil.goRequest(getActivity(), handler, params, loadingDialog);
        }
    }


    //成功拿到数据后解析数据
    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            // ret 1 is success. The data field is then parsed as a paged wrapper whose page count
            // fills totalPage and whose list is decoded in setList.
            if (bean.getRet() == 1) {
                DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                if (bean1 != null) {
                    totalPage = bean1.getPage();
                    setList(bean1);
                } else ToastUtils.showToast("数据异常，无法解析");
            } else {
                ToastUtils.showToast(bean.getMsg());
            }
        } else {
            ToastUtils.showToast(getString(R.string.request_fail));
        }
    }

    private void setList(DragBaseBean bean1) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<EncounterUserBean>>() {
        }.getType(); //指定转换类型
        // Gson reads the list JSON into EncounterUserBean objects using the generic type captured
        // by the TypeToken.
        List<EncounterUserBean> rs = gson.fromJson(bean1.getList(), type); //解析json数组
        if (rs != null) {
            // An empty deck, whether on first load or after every card was swiped, gets a new
            // adapter and a new fling listener. Otherwise the batch is appended to the shown list.
            if (been.size() == 0) {
                been = rs;
                adapter = new EncounterAdapter(getActivity(), been);
                flingContainer.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                initFlingContainer();
            } else {
                been.addAll(rs);
                // Points the adapter's list at been before the refresh, so it shows the appended
                // batch.
                adapter.beens = been;
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.showToast(getString(R.string.data_error));
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending list request before the fragment is destroyed.
        if (cancelable != null) {
            cancelable.cancel();
        }
        super.onDestroy();
    }

}
