/*
 * Wraps an IM custom-element message whose payload is UTF-8 JSON, either parsing an incoming
 * TIMMessage into a Type or building an outgoing one. Parsing reads the first element's bytes: a
 * TYPE of "3" marks forced offline, and a recognized userAction code (14, 15 or 16) replaces that
 * with typing, custom or gift notice. Rendering does not consult the parsed type; it decodes the
 * same bytes again with Gson into CustomeMessageBean and shows a 60dp image for GIF or JPG
 * payloads. The list summary depends on the parsed type plus substring matches on the raw payload.
 */
package com.ralvoza.babyhey.model;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapter.CustomeMessageBean;
import com.ralvoza.babyhey.adapters.ChatAdapter;
import com.ralvoza.babyhey.utils.MyLog;
import com.ralvoza.babyhey.utils.Tool;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息文本，
 */

public class CustomMessage extends Message {
    private String TAG = getClass().getSimpleName();

    /**
     * Codes carried in the JSON userAction field; parse maps them to Type values, and the
     * constructors write them out.
     */
    private final int TYPE_TYPING = 14;
    private final int TYPE_CUSTOME = 15;
    private final int TYPE_GIFT_NOTICE = 16;
    private final int FORCE_OFF_LINE = 3;

    private String data;
    private String desc;
    private Type type;
    private Context context;


    /**
     * Expects element 0 to be a TIMCustomElem, which MessageFactory guarantees by choosing this
     * class only for Custom elements; parse then sets type from its bytes.
     */
    public CustomMessage(TIMMessage message) {
        this.message = message;
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        parse(elem.getData());


    }

    /**
     * Builds an outgoing custom message. Only TYPING produces a JSON body, with userAction 14 and
     * actionParam EIMAMSG_InputStatus_Ing; any other type sends an element with empty data.
     */
    public CustomMessage(Type type) {
        message = new TIMMessage();
        String data = "";
        JSONObject json = new JSONObject();
        try {
            switch (type) {
                case TYPING:
                    json.put("userAction", TYPE_TYPING);
                    json.put("actionParam", "EIMAMSG_InputStatus_Ing");
                    data = json.toString();

                    break;
                default:
                    break;

            }

        } catch (JSONException e) {
            Log.e(TAG, "generate json error");
        }

        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes());
        message.addElement(elem);
    }

    /**
     * Builds an outgoing payload with userAction 15 plus TYPE and CONTENT keys, the same keys
     * showMessage reads back through CustomeMessageBean. For a sticker, type is GIF or JPG and
     * body is what Glide loads.
     */
    public CustomMessage(String type, String body) {

        this.type = Type.CUSTOME;
        message = new TIMMessage();
        String data = "";
        JSONObject json = new JSONObject();
        try {
            json.put("userAction", TYPE_CUSTOME);
            json.put("TYPE", type);
            json.put("CONTENT", body);
            data = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes());
        message.addElement(elem);
    }


    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * 解析自定义消息。
     *
     * @param data
     */
    private void parse(byte[] data) {


        // Starting at INVALID means a payload with neither recognized key, or one that fails
        // before either check, stays INVALID.
        type = Type.INVALID;
        try {
            String customStr = new String(data, "UTF-8");
            MyLog.e(TAG, "custome data==>" + customStr);
            JSONObject jsonObj = new JSONObject(customStr);

            if (jsonObj.has("TYPE")) {
                String typeStr = jsonObj.getString("TYPE");
                // TYPE is checked first, so a recognized userAction found below replaces
                // FORCE_OFF_LINE. Only payloads with TYPE "3" and no recognized userAction stay
                // forced offline.
                if (typeStr.equals("3")) {
                    type = Type.FORCE_OFF_LINE;
                }
            }
            if (jsonObj.has("userAction")) {
                int action = jsonObj.getInt("userAction");
                switch (action) {
                    case TYPE_TYPING:
                        type = Type.TYPING;
                        this.data = jsonObj.getString("actionParam");
                        // An end-of-typing notice is turned back into INVALID, so TYPING results
                        // only while the other side is still typing.
                        if (this.data.equals("EIMAMSG_InputStatus_End")) {
                            // 输入结束
                            type = Type.INVALID;
                        }
                        break;
                    case TYPE_CUSTOME:
                        type = Type.CUSTOME;

                        break;
                    case TYPE_GIFT_NOTICE:
                        type = Type.TYPE_GIFT_NOTICE;
                        break;
                    default:
                        break;
                }
            }


        } catch (IOException e) {
            // new String(data, "UTF-8") declares UnsupportedEncodingException, an IOException. A
            // JSONException, for example from a missing actionParam, leaves type at whatever was
            // set before the failure.
            Log.e(TAG, "parse json error===>");
            e.printStackTrace();
        } catch (JSONException e) {
            Log.e(TAG, "parse json error===>");
            e.printStackTrace();
        }


    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {

        this.context = context;

        // Clearing first removes views left in the bubble by an earlier bind, so sticker images do
        // not pile up.
        clearView(viewHolder);

        try {
            // 获取到cmd消息的内容
            TIMCustomElem customElem = (TIMCustomElem) message.getElement(0);
            System.out.println("ssss::" + new String(customElem.getData()));
            // Parses the raw bytes a second time, independently of parse. Any exception here, such
            // as from malformed JSON, is caught below and leaves the cleared bubble empty.
            CustomeMessageBean customMessageBean = new Gson().fromJson(new String(customElem.getData()).trim(), CustomeMessageBean.class);

            // Only GIF and JPG payloads draw anything; other custom payloads leave the bubble
            // empty, and showStatus is not called for them.
            if (customMessageBean != null && (customMessageBean.getTYPE().equals("GIF") || customMessageBean.getTYPE().equals("JPG"))) {
                // 显示表情包
                ImageView imageView = new ImageView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Tool.dip2px(context, 60), Tool.dip2px(context, 60));
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (customMessageBean.getTYPE().equals("GIF")) {
                        // asGif makes Glide decode the content as an animated GIF, while JPG
                        // content is loaded as a still image.
                        Glide.with(context).load(customMessageBean.getCONTENT()).asGif().into(imageView);
                } else {
                    Glide.with(context).load(customMessageBean.getCONTENT()).into(imageView);
                }

                getBubbleView(viewHolder).addView(imageView);
                // The transparent background replaces the bubble drawable behind the sticker.
                getBubbleView(viewHolder).setBackgroundResource(R.color.transparent);
                showStatus(viewHolder);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public String getSummary() {

        // CUSTOME payloads are told apart by substring: text containing GIF gives the emoj_gif
        // string, otherwise text containing JPG gives gift_1. TYPING, INVALID and FORCE_OFF_LINE,
        // like unmatched payloads, return null.
        if (type == Type.CUSTOME) {
            // 区分礼物和表情
            TIMCustomElem customElem = (TIMCustomElem) message.getElement(0);

            String payload = new String(customElem.getData()).trim();
            MyLog.e(TAG, "here is customElem data===>" + payload);

            if (payload.contains("GIF")) {
                return App.getInstance().getApplicationContext().getString(R.string.emoj_gif);
            } else if (payload.contains("JPG")) {
                return App.getInstance().getApplicationContext().getString(R.string.gift_1);
            }


        } else if (type == Type.TYPE_GIFT_NOTICE) {
            TIMCustomElem customElem = (TIMCustomElem) message.getElement(0);

            // Gift notices take their summary from the element's desc field, not from the JSON
            // body.
            return customElem.getDesc().trim();

        }

        return null;
    }

    @Override
    public void save() {
    }

    /**
     * 清除旧数据。
     *
     * @param viewHolder
     */
    @Override
    protected void clearView(ChatAdapter.ViewHolder viewHolder) {
        getBubbleView(viewHolder).removeAllViews();
        getBubbleView(viewHolder).setOnClickListener(null);

    }

    /**
     * Parsed kind of a custom payload; INVALID covers unrecognized payloads and finished-typing
     * notices.
     */
    public enum Type {
        TYPING,       //正在输入
        INVALID,
        CUSTOME,   // 表情或者礼物
        TYPE_GIFT_NOTICE,
        FORCE_OFF_LINE,

    }

}
