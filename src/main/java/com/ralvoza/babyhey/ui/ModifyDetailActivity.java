package com.ralvoza.babyhey.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendGenderType;
import com.tencent.TIMFriendshipManager;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//修改个人资料
@ContentView(R.layout.activiy_modify_detail)
public class ModifyDetailActivity extends BaseActivity {
    private static final String TAG = "ModifyDetailActivity";
    @ViewInject(R.id.back_iv)
    private ImageView backIv;
    @ViewInject(R.id.right_tv)
    private TextView saveTv;
    @ViewInject(R.id.edit_tv)
    private EditText editText;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.lsit_view)
    private ListView listView;
    private String[] chooseList;
    private String data1;
    private String type = "";
    private UserBean userBean;
    private org.xutils.common.Callback.Cancelable cancelable;
    private Context context = this;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104:
                    setData(msg.obj.toString());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        type = getIntent().getStringExtra("type");
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            exitActivity();
            return;
        }
        initView();
    }

    private void initView() {
        if (type.equals("nick")) {
            setEditTextVisiable();
            titleTv.setText(getString(R.string.nick));
            editText.setText(userBean.getNick());
            editText.setSelection(editText.getText().length());
        } else if (type.equals("sign")) {
            setEditTextVisiable();
            titleTv.setText(getString(R.string.sign));
            if (!TextUtils.isEmpty(userBean.getSelfSignature())) {
                editText.setText(userBean.getSelfSignature());
                editText.setSelection(editText.getText().length());
            } else {
                editText.setHint(R.string.sign_hint);
            }
        } else if (type.equals("age")) {
            setEditTextVisiable();
            titleTv.setText(getString(R.string.age));
            editText.setText(userBean.getAge() + "");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setSelection(editText.getText().length());
        } else if (type.equals("city")) {
            setEditTextVisiable();
            titleTv.setText(getString(R.string.city));
            editText.setText(userBean.getCity() + "");
            editText.setSelection(editText.getText().length());
        } else if (type.equals("job")) {
            setEditTextVisiable();
            titleTv.setText(getString(R.string.job1));
            editText.setText(userBean.getJob());
            editText.setSelection(editText.getText().length());
        } else if (type.equals("language")) {
            setListViewVisiable();
            titleTv.setText(getString(R.string.language1));
            chooseList = getResources().getStringArray(R.array.language_array);
            listView.setAdapter(new ArrayAdapter<>(this,R.layout.modify_detail_item,R.id.text_view,chooseList));
        } else if (type.equals("weight")) {
            setListViewVisiable();
            titleTv.setText(getString(R.string.weight1));
            chooseList = getResources().getStringArray(R.array.weight_array);
            listView.setAdapter(new ArrayAdapter<>(this,R.layout.modify_detail_item,R.id.text_view,chooseList));
        } else if (type.equals("height")) {
            setListViewVisiable();
            titleTv.setText(getString(R.string.height));
            chooseList = getResources().getStringArray(R.array.height_array);
            listView.setAdapter(new ArrayAdapter<>(this,R.layout.modify_detail_item,R.id.text_view,chooseList));
        } else if (type.equals("sexual_orientation")) {
            setListViewVisiable();
            titleTv.setText(getString(R.string.sexual_orientation_1));
            chooseList = getResources().getStringArray(R.array.sexual_orientation_array);
            listView.setAdapter(new ArrayAdapter<>(this,R.layout.modify_detail_item,R.id.text_view,chooseList));
        } else if (type.equals("affective_states")) {
            setListViewVisiable();
            titleTv.setText(getString(R.string.affective_states1));
            chooseList = getResources().getStringArray(R.array.affective_states_array);
            listView.setAdapter(new ArrayAdapter<>(this,R.layout.modify_detail_item,R.id.text_view,chooseList));
        } else if (type.equals("education")) {
            setListViewVisiable();
            titleTv.setText(getString(R.string.education1));
            chooseList = getResources().getStringArray(R.array.education_array);
            listView.setAdapter(new ArrayAdapter<>(this,R.layout.modify_detail_item,R.id.text_view,chooseList));
        } else if (type.equals("income")) {
            setListViewVisiable();
            titleTv.setText(getString(R.string.income1));
            chooseList = getResources().getStringArray(R.array.income_array);
            listView.setAdapter(new ArrayAdapter<>(this,R.layout.modify_detail_item,R.id.text_view,chooseList));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                data1 = chooseList[position];
                goUpdate();
            }
        });
    }

    private void setEditTextVisiable() {
        saveTv.setVisibility(View.VISIBLE);
        editText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void setListViewVisiable() {
        saveTv.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Event(value = {R.id.right_tv, R.id.back_iv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.right_tv:
                data1 = editText.getText().toString();
                if ((type.equals("nick") || type.equals("age")) && TextUtils.isEmpty(data1)) {
                    ToastUtils.showToast(getString(R.string.empty_hint));
                    break;
                }
                if (type.equals("nick") && (data1.length() < 2 || data1.length() > 15)) {
                    ToastUtils.showToast(getString(R.string.nick_not_right));
                    break;
                }
                if (type.equals("age") && (data1.length() > 2 || (18 > Integer.valueOf(data1)) || (Integer.valueOf(data1) > 80))) {
                    ToastUtils.showToast(getString(R.string.age_error));
                    break;
                }
                if (type.equals("sign")) {
                    if (data1.length() < 2 || data1.length() > 30) {
                        ToastUtils.showToast(getString(R.string.sign_not_right));
                        break;
                    }
                }
                goUpdate();
                break;
            case R.id.back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        exitActivity();
        super.onBackPressed();
    }

    private void goUpdate() {
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
        } else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                if (type.equals("nick")) {
                    ob.put("nick", data1);
                } else if (type.equals("age")) {
                    ob.put("age", data1);
                } else if (type.equals("sign")) {
                    ob.put("selfSignature", data1);
                } else if (type.equals("language")) {
                    ob.put("language", data1);
                } else if (type.equals("weight")) {
                    ob.put("weight", data1);
                } else if (type.equals("height")) {
                    ob.put("height", data1);
                } else if (type.equals("sexual_orientation")) {
                    ob.put("sex", data1);
                } else if (type.equals("affective_states")) {
                    ob.put("emotion", data1);
                } else if (type.equals("city")) {
                    ob.put("city", data1);
                } else if (type.equals("education")) {
                    ob.put("education", data1);
                } else if (type.equals("job")) {
                    ob.put("job", data1);
                } else if (type.equals("income")) {
                    ob.put("income", data1);
                }
                ob.put("userId", userBean.getId());
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.10/babyhey/personal/doUpdateUser");
                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context, handler, params, loadingDialog);
        }
    }

    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            showToast(bean.getMsg());
            if (bean.getRet() == 1) {
                try {
                    if (type.equals("nick")) {
                        userBean.setNick(data1);
                    } else if (type.equals("age")) {
                        userBean.setAge(Integer.valueOf(data1));
                        goSetting();
                    } else if (type.equals("sign")) {
                        userBean.setSelfSignature(data1);
                    } else if (type.equals("language")) {
                        userBean.setLanguage(data1);
                    } else if (type.equals("weight")) {
                        userBean.setWeight(data1);
                    } else if (type.equals("height")) {
                        userBean.setHeight(data1);
                    } else if (type.equals("sexual_orientation")) {
                        userBean.setSex(data1);
                    } else if (type.equals("affective_states")) {
                        userBean.setEmotion(data1);
                    } else if (type.equals("city")) {
                        userBean.setCity(data1);
                    } else if (type.equals("education")) {
                        userBean.setEducation(data1);
                    } else if (type.equals("job")) {
                        userBean.setJob(data1);
                    } else if (type.equals("income")) {
                        userBean.setIncome(data1);
                    }
                    SqlUtil.db.saveOrUpdate(userBean);
                    exitActivity();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast(getString(R.string.request_fail));
        }
    }

    private void goSetting() {
        TIMFriendshipManager.getInstance().setGender(getGender(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "setGender failed: " + s + " desc");
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "setGender onSuccess: ");
            }
        });
        TIMFriendshipManager.getInstance().setBirthday(userBean.getAge(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "setBirthday failed: " + s + " desc");
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "setBirthday onSuccess: ");
            }
        });
    }

    private TIMFriendGenderType getGender() {
        if (userBean.getGender() == 1) {
            return TIMFriendGenderType.Female;
        } else {
            return TIMFriendGenderType.Male;
        }
    }
}
