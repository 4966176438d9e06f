/*
 * Shows the signed-in user's profile in one of four sections chosen by the "type" extra, and lets
 * the user edit single fields. Most rows open another screen keyed by a field name. Country and
 * age are sent to the server from here: the country comes back through onActivityResult, and the
 * age through a birthday picker. Each of the two updates has its own request method, Handler and
 * result method, so a reply only touches the field it belongs to. The user is re-read from the
 * local database on every resume, and a missing user sends the screen to login.
 */
package com.ralvoza.babyhey.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.BaseBean;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.utils.HttpUtil;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;
import com.ralvoza.babyhey.widget.PopBirthHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modify_info)
public class ModifyInfoActivity extends BaseActivity {
    private static final String TAG="ModifyInfoActivity";
    @ViewInject(R.id.user_id_tv)
    private TextView idNumberTv;
    @ViewInject(R.id.nick_tv)
    private TextView nickTv;
    @ViewInject(R.id.gender_tv)
    private TextView genderTv;
    @ViewInject(R.id.age_tv)
    private TextView ageTv;
    @ViewInject(R.id.language_tv)
    private TextView languageTv;
    @ViewInject(R.id.weight_tv)
    private TextView weightTv;
    @ViewInject(R.id.height_tv)
    private TextView heightTv;
    @ViewInject(R.id.sexual_orientation_tv)
    private TextView sexualOrientationTv;
    @ViewInject(R.id.sign_tv)
    private TextView signTv;
    @ViewInject(R.id.affective_states_tv)
    private TextView affectiveStatesTv;
    @ViewInject(R.id.country_tv)
    private TextView countryTv;
    @ViewInject(R.id.city_tv)
    private TextView cityTv;
    @ViewInject(R.id.education_tv)
    private TextView educationTv;
    @ViewInject(R.id.job_tv)
    private TextView jobTv;
    @ViewInject(R.id.income_tv)
    private TextView incomeTv;
    @ViewInject(R.id.part_tv)
    private TextView partTv;
    @ViewInject(R.id.modify_layout_1)
    private View modifyLayout1;
    @ViewInject(R.id.modify_layout_2)
    private View modifyLayout2;
    @ViewInject(R.id.modify_layout_3)
    private View modifyLayout3;
    @ViewInject(R.id.modify_layout_4)
    private View modifyLayout4;
    /**
     * Holds the handle of the last request started by either update; each new request overwrites
     * it.
     */
    private org.xutils.common.Callback.Cancelable cancelable;

    private UserBean userBean;
    /**
     * Section to show, 1 to 4; read from the launching Intent in onCreate, and 1 when the extra is
     * absent.
     */
    private int type=1;
    private Context context=this;
    // 生日选择组件
    PopBirthHelper popBirthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        type=getIntent().getIntExtra("type",1);
    }

    @Override
    protected void onResume() {
        // Reloading the user on each resume, not only in onCreate, lets the labels show whatever
        // the stored user record holds when this screen comes back to the front.
        userBean= SqlUtil.getUser();
        if (userBean!=null){
            initView();
        }else {
            // Without a stored user there is nothing to show, so login is opened and this screen
            // is finished.
            Intent itnent=new Intent(this,LoginActivity.class);
            enterActivity(itnent);
            finish();
        }
        super.onResume();
    }

    /**
     * 加载界面
     */
    private void initView(){
        setViewVisible(type);
        setView();
    }

    /**
     * 设置界面
     */
    private void setView(){
        //基础信息
        nickTv.setText(userBean.getNick());
        idNumberTv.setText(getString(R.string.id_number)+userBean.getIdCode());
        genderTv.setText(Tool.getGender(context,userBean.getGender()));
        ageTv.setText(userBean.getAge()+"");
        languageTv.setText(userBean.getLanguage());
        weightTv.setText(userBean.getWeight());
        heightTv.setText(userBean.getHeight());
        sexualOrientationTv.setText(userBean.getSex());
       // An empty signature leaves the layout's existing text in place rather than showing an
       // empty label.
       if (!TextUtils.isEmpty(userBean.getSelfSignature())){
           signTv.setText(userBean.getSelfSignature());
       }
        affectiveStatesTv.setText(userBean.getEmotion());
        //位置信息
        countryTv.setText(userBean.getCountry());
        cityTv.setText(userBean.getCity());
        //其他信息
        educationTv.setText(userBean.getEducation());
        jobTv.setText(userBean.getJob());
        incomeTv.setText(userBean.getIncome());

        // A new picker is built on each resume because setView runs from onResume; the age row's
        // click handler calls show on it.
        popBirthHelper = new PopBirthHelper(this);
        popBirthHelper.setOnClickOkListener(new PopBirthHelper.OnClickOkListener() {
            @Override
            public void onClickOk(String birthday) {
                // The label is updated before the range check because goUpdate reads the new age
                // from it; an out-of-range age puts the stored age back.
                ageTv.setText(getAge(birthday));
                // Only ages 18 to 80 inclusive are sent: a birthday giving 17 or 81 is rejected
                // with a toast, while one giving 18 is sent.
                if (18<=Integer.valueOf(getAge(birthday)) && Integer.valueOf(getAge(birthday))<=80){
                    goUpdate();
                }else {
                    ToastUtils.showToast(getString(R.string.age_error));
                    ageTv.setText(userBean.getAge()+"");
                }

            }
        });
    }

    /**
     * 设置界面的显示
     * @param type
     */
    private void setViewVisible(int type){
        // All four sections are hidden first so exactly one is visible afterwards; a type outside
        // 1 to 4 leaves all of them hidden and the header text unchanged.
        modifyLayout1.setVisibility(View.GONE);
        modifyLayout2.setVisibility(View.GONE);
        modifyLayout3.setVisibility(View.GONE);
        modifyLayout4.setVisibility(View.GONE);
        switch (type){
            case 1:
                partTv.setText(getString(R.string.my_info));
                modifyLayout1.setVisibility(View.VISIBLE);
                break;
            case 2:
                partTv.setText(getString(R.string.emotional_introduction));
                modifyLayout2.setVisibility(View.VISIBLE);
                break;
            case 3:
                partTv.setText(getString(R.string.position));
                modifyLayout3.setVisibility(View.VISIBLE);
                break;
            case 4:
                partTv.setText(getString(R.string.education_work));
                modifyLayout4.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Event(type = View.OnClickListener.class,value = {R.id.back_iv, R.id.nick_layout, R.id.age_layout, R.id.language_layout, R.id.weight_layout
            ,R.id.height_layout, R.id.sexual_orientation_layout, R.id.sign_layout, R.id.affective_states_layout, R.id.country_layout, R.id.city_layout, R.id.education_layout, R.id.job_layout, R.id.income_layout})
    private void onBtnClick(View v){
        // Each row maps to a field key passed to goModify, except age, which opens the birthday
        // picker, and back, which leaves the screen.
        switch (v.getId()){
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.sign_layout:
                goModify("sign");
                break;
            case R.id.age_layout:
                popBirthHelper.show(v);
                break;
            case R.id.language_layout:
                goModify("language");
                break;
            case R.id.weight_layout:
                goModify("weight");
                break;
            case R.id.height_layout:
                goModify("height");
                break;
            case R.id.sexual_orientation_layout:
                goModify("sexual_orientation");
                break;
            case R.id.affective_states_layout:
                goModify("affective_states");
                break;
            case R.id.country_layout:
                goModify("country");
                break;
            case R.id.city_layout:
                goModify("city");
                break;
            case R.id.education_layout:
                goModify("education");
                break;
            case R.id.job_layout:
                goModify("job");
                break;
            case R.id.income_layout:
                goModify("income");
                break;
        }
    }

    /**
     * 国家跳转到选择国家，其他项跳转到修改详情
     * @param type
     */
    private void goModify(String type){
        // Only the country waits for a result, with request code 101 tying the reply to
        // onActivityResult; other keys open ModifyDetailActivity without a result, and onResume
        // shows the stored values again on return.
        if (type.equals("country")){
            Intent intent=new Intent(context,ChooseCountryActivity.class);
            intent.putExtra("type",1);
            enterActivity(intent,101);
        }else {
            Intent intent=new Intent(context,ModifyDetailActivity.class);
            intent.putExtra("type",type);
            enterActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // exitActivity runs before the default back handling, which finishes the screen.
        exitActivity();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick from request 101 triggers an update; a cancelled chooser leaves
        // the country as it was.
        if (requestCode==101){
            if (resultCode==Activity.RESULT_OK){
                // The chosen country is kept in a field because setData, run later from the
                // handler, writes that field into the user record and the label.
                country=data.getStringExtra("country");
                goUpdate(country);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * setData reads the country from here rather than from the reply, so it must be set before the
     * request goes out.
     */
    private String country;
    /**
     * 更新地点
     */
    private void goUpdate(String country){
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
        } else {

            // The body holds only the changed field and the user id; Tool.getParams then wraps it
            // with the update URL.
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {

                ob.put("country",country);
                ob.put("userId", userBean.getId());
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.1/babyhey/personal/doUpdateUser");

                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply is delivered to handler, not handler1, so setData handles it and only the
            // country is updated.
            cancelable = HttpUtil.goRequest(context, handler, params,loadingDialog);
        }
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only message 1104 is acted on, and its obj is the reply text; other codes go
                // straight to the default handling.
                case 1104: {
                    setData(msg.obj.toString());
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置数据
     * @param data
     */
    private void setData(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        // An unparseable reply gets the generic failure toast; a parsed one shows the server's
        // message either way, and only ret 1 changes local data.
        if (bean != null) {
            showToast(bean.getMsg());
            if (bean.getRet() == 1) {
                try {
                    // The in-memory user, the database row and the label are updated together, so
                    // a later resume reloads the same country.
                    userBean.setCountry(country);
                    SqlUtil.db.saveOrUpdate(userBean);
                   countryTv.setText(country);

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast(getString(R.string.request_fail));
        }
    }

    /**
     * 获取年龄
     * @param date
     * @return
     */
    private String getAge(String date){
        // The date is expected as yyyy-MM-dd, the same format used for today, so the year is the
        // first four characters and month-day starts at index 5.
        String year=date.substring(0,4);
        String current=Tool.formatDate(System.currentTimeMillis(),"yyyy-MM-dd");
        String year1=current.substring(0,4);
        int age=Integer.valueOf(year1)-Integer.valueOf(year);
        // Equal-width month-day strings compare correctly as text. If today's sorts before the
        // birthday's, this year's birthday has not come yet, so a year difference of 30 becomes an
        // age of 29.
        if (current.substring(5).compareTo(date.substring(5))<0){
            age--;
        }
        return age+"";
    }

    /**
     * 更新年龄
     */
    private void goUpdate(){
        if (!HttpUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.no_net_hint));
        }else {
            JSONObject ob = new JSONObject();
            RequestParams params = new RequestParams();
            try {
                // The age is read back from the label that onClickOk just set, so this call
                // depends on that assignment happening first.
                ob.put("age",ageTv.getText().toString());
                ob.put("userId", userBean.getId());
                params = Tool.getParams(ob.toString(), context, "http://203.0.113.1/babyhey/personal/doUpdateUser");

                MyLog.d(TAG, ob.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cancelable = HttpUtil.goRequest(context, handler1, params,loadingDialog);
        }
    }

    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1104: {
                    setData1(msg.obj.toString());
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置数据
     * @param data
     */
    private void setData1(String data) {
        MyLog.e(TAG, data);
        BaseBean bean = BaseBean.praseJSONObject(data);
        if (bean != null) {
            showToast(bean.getMsg());
            if (bean.getRet() == 1) {
                try {
                    // The label is parsed again rather than keeping the number; it held a value
                    // already checked to be 18 to 80 before the request.
                    userBean.setAge(Integer.valueOf(ageTv.getText().toString()));
                    SqlUtil.db.saveOrUpdate(userBean);
                    // After a saved age change the screen closes, whereas a country change stays
                    // on this screen.
                    exitActivity();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast(getString(R.string.request_fail));
        }
    }
}
