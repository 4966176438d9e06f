/*
 * Wraps an Android Dialog built from the alertdialog layout, and the constructor shows it at once,
 * so every later setter edits a dialog already on screen. Callers fill in the title and message,
 * switch to the flower panel or the free-text field, and add buttons to buttonLayout. Each button
 * setter creates its own Button and picks its index from the current child count. The isSendFlower
 * flag, set by the panel switches, is read only by setNegativeButton, so those switches must run
 * first to change its color. Touching outside and the back key are both disabled, so only
 * dismiss() closes the dialog.
 */
package com.ralvoza.babyhey.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralvoza.babyhey.R;

public class AlertDialog {
    Context context;
    Dialog ad;
    TextView titleView;
    TextView messageView;
    LinearLayout buttonLayout;
    EditText editText,textEdTv;
    TextView errorTv,my_flower_tv;
    View sendFlowerView;
    /**
     * Set by setFlowerLayout and showTextEdTv and never reset; it only decides the negative
     * button's text color.
     */
    private boolean isSendFlower = false;
    /**
     * With a null context nothing is inflated and ad and every view field stay null, so every
     * method except isShowing needs a non-null context.
     */
    public AlertDialog(Context context) {
        this.context = context;
        if (null != context) {
            View view = LayoutInflater.from(context).inflate(R.layout.alertdialog, null);
            ad = new Dialog(context);
            ad.setCanceledOnTouchOutside(false);
            ad.setCancelable(false);
            ad.setContentView(view);
            ad.show();
            Window window = ad.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {
                // Looks up the platform title divider by name at runtime; the null check covers
                // platforms where it is absent.
                int dividerID = context.getResources()
                        .getIdentifier("android:id/titleDivider", null, null);
                View divider = ad.findViewById(dividerID);
                if (null != divider) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
            }
           
            catch (Exception e) {
                e.printStackTrace();
            }
            titleView = (TextView) view.findViewById(R.id.title);
            messageView = (TextView) view.findViewById(R.id.message);
            buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
            editText = (EditText) view.findViewById(R.id.count_et);
            textEdTv=(EditText)view.findViewById(R.id.edit_tv);
            my_flower_tv = (TextView) view.findViewById(R.id.my_flower_tv);
            sendFlowerView = view.findViewById(R.id.send_flower_layout);
        }
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
    public void setMessage1(String message) {
        // Parses the message as HTML, so markup such as bold tags becomes styled text instead of
        // showing literally.
        messageView.setText(Html.fromHtml(message));
    }
    public void setEditTextNumberType(){
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    public void setEditTextPasswordType(){
        editText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    public void setOneButton(){
    }
    public void setMessageLeft(){
        messageView.setGravity(Gravity.LEFT);
    }

    /**
     * 鲜花
     */
    public void setFlowerLayout(){
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        sendFlowerView.setVisibility(View.VISIBLE);
        // Caps the count field at 4 characters, so with the number input type the largest entry is
        // 9999.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        isSendFlower = true;
    }

    public void setFlowerCount(int count){//鲜花个数
         // Fills the my_flower_count format string, passing count as its argument.
         my_flower_tv.setText(context.getString(R.string.my_flower_count,count));
    }
    public void setEditTextHint(String hint){
          textEdTv.setHint(hint);
    }
    public void setEditTextContent(String content){
        textEdTv.setText(content);
    }
    /**
     * Also sets isSendFlower, so a negative button added afterwards gets red text.
     */
    public void showTextEdTv(){//显示编辑对话框，隐藏message
        textEdTv.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        sendFlowerView.setVisibility(View.GONE);
        isSendFlower = true;
    }
    /**
     * Reads the count field used by the flower panel, not the edit_tv field that getEdTvText
     * reads.
     */
    public String getEditText(){
        return editText.getText().toString();
    }
    public String getEdTvText(){
        return textEdTv.getText().toString();
    }
    public boolean isShowing(){
        // Checks ad for null, so it answers false when the constructor got a null context.
        return ad != null && ad.isShowing();
    }

    /**
     * Always appends with no margin, so it lands first only if it is called before the other
     * button setters.
     */
    public void setPositiveButton(String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        LayoutParams pm = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pm.weight = 1;
        button.setLayoutParams(pm);
        button.setBackgroundResource(R.drawable.dialog_left);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(context.getResources().getColor(R.color.text_black));
        button.setOnClickListener(listener);
        buttonLayout.addView(button);
    }

    public void setMiddleButton(String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        LayoutParams pm = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pm.weight = 1;
        button.setBackgroundResource(R.drawable.dialog_middle);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(context.getResources().getColor(R.color.text_black));
        button.setOnClickListener(listener);
        // With exactly one child present, the button goes to index 1 behind a 1 pixel left margin;
        // otherwise it is appended with no margin. Calling positive then middle gives positive,
        // middle, while positive, negative, middle gives that same order.
        if (1 == buttonLayout.getChildCount()) {
            pm.setMargins(1, 0, 0, 0);
            button.setLayoutParams(pm);
            buttonLayout.addView(button, 1);
        } else {
            button.setLayoutParams(pm);
            buttonLayout.addView(button);
        }
    }

    public void setNegativeButton(String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        LayoutParams pm = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pm.weight = 1;
        button.setLayoutParams(pm);
        button.setBackgroundResource(R.drawable.dialog_right);
        button.setText(text);
        // The text is red only if setFlowerLayout or showTextEdTv ran earlier; calling them later
        // does not recolor this button.
        if(isSendFlower) {
            button.setTextColor(context.getResources().getColor(R.color.text_red));
        }else{
            button.setTextColor(context.getResources().getColor(R.color.text_black));
        }

        button.setTextSize(16);
        button.setOnClickListener(listener);
        // The index follows the child count: after one button it is 1, after two it is 2, both
        // with a 1 pixel left margin. With no buttons, or three or more, the button is appended
        // with no margin. Positive, middle, negative calls give that order from left to right.
        if (1 == buttonLayout.getChildCount()) {
            pm.setMargins(1, 0, 0, 0);
            button.setLayoutParams(pm);
            buttonLayout.addView(button, 1);
        } else if(2 == buttonLayout.getChildCount()){
            pm.setMargins(1, 0, 0, 0);
            button.setLayoutParams(pm);
            buttonLayout.addView(button, 2);
        }else {
            button.setLayoutParams(pm);
            buttonLayout.addView(button);
        }
    }
    public void dismiss(){
        ad.dismiss();
    }
    public void setTitleColor(int color){
        titleView.setTextColor(color);
    } 
    public void setTitleSize(int size){
        titleView.setTextSize(size);
    }
    public void setMessageColor(int color){
        messageView.setTextColor(color);
    }
    public void setMessageSize(int size){
        messageView.setTextSize(size);
    }

    public void setPositiveButtonMy(String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        // Width 0 with weight 1 gives each button an equal share of the row, unlike the
        // MATCH_PARENT width used by the setters above.
        LayoutParams pm = new LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        pm.weight = 1;
        button.setLayoutParams(pm);
        button.setBackgroundResource(R.drawable.bottomnormal);
        button.setText(text);
        button.setTextSize(14);
        button.setOnClickListener(listener);
        buttonLayout.addView(button);
    }


    public void setNegativeButtonMy(String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        LayoutParams pm = new LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        pm.weight = 1;
        button.setLayoutParams(pm);
        button.setBackgroundResource(R.drawable.bottomnormal);
        button.setText(text);
        button.setTextColor(context.getResources().getColor(R.color.red));
        button.setTextSize(14);
        button.setOnClickListener(listener);
        // Any existing child puts this button at index 1 with a 1 pixel margin, right after the
        // first button, even when two or more buttons are already present.
        if (0 < buttonLayout.getChildCount()) {
            pm.setMargins(1, 0, 0, 0);
            button.setLayoutParams(pm);
            buttonLayout.addView(button, 1);
        } else {
            button.setLayoutParams(pm);
            buttonLayout.addView(button);
        }
    }

}
