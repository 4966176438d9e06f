/*
 * Binds a list of FreshBean posts to list rows. Each position's row is built once and stored in
 * hashMap; later getView calls for that position return the stored View unchanged and ignore
 * convertView. On the first build it fills in the text fields, lays out photo lists of one to four
 * items, loads images with Picasso and wires the click listeners. Most taps are passed on to the
 * handler given to the constructor as a Message, with the bean as obj and what from 1 to 5
 * depending on the control tapped. A photo tap instead starts ImageLookActivity, and post text
 * longer than four lines is folded behind a toggle button once layout is done.
 */
package com.ralvoza.babyhey.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.FreshBean;
import com.ralvoza.babyhey.ui.ImageLookActivity;
import com.ralvoza.babyhey.utils.CircleTransform;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.Tool;

import java.util.HashMap;
import java.util.List;

public class FreshAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer;
    /**
     * getCount and getItem read this list directly, but rows already in hashMap keep the data they
     * were first bound with.
     */
    public List<FreshBean> freshBeen;
    /**
     * Edge length of a single photo; two, three or four photos use half of it each.
     */
    private int width = 0;

    private Handler handler;
    /**
     * A single CircleTransform instance, configured once in the constructor, is shared by every
     * avatar load.
     */
    private CircleTransform circleTransform = new CircleTransform();
    /**
     * Buffer for the ';'-joined photo URLs sent to ImageLookActivity. It outlives each tap, so
     * getPhotos empties it before rebuilding.
     */
    private String photos = "";

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    /**
     * Replacing or clearing the map makes getView rebuild rows from the current list, because it
     * only builds positions that have no entry.
     */
    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    /**
     * Keys are list positions. An entry is added at the end of a position's first build and is
     * never removed in this class.
     */
    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    public class ViewHolder {
        private ImageView headIv, vipIv, genderIv, expandIv, zanIv;
        private TextView nameTv, ageTv, countryTv, timeTv, contentTv, zanNumTv, shareTv, commentTv;
        private LinearLayout genderLayout;
        private LinearLayout imageLayout;
    }

    /**
     * Holds the holder from the most recent getView call and is overwritten on every call, so any
     * deferred code must copy it first, as getView does.
     */
    private ViewHolder listItemView;


    public FreshAdapter(Context context, List<FreshBean> freshBeen, Handler handler) {
        this.context = context;
        this.freshBeen = freshBeen;
        this.handler = handler;
        circleTransform.setType(1);
        listContainer = LayoutInflater.from(context);
        // For example, if the window is 1080 px wide and dip2px(155) gives 465, width is 615 and
        // each half-size tile is 307 px.
        width = Tool.getwindowWidth(context) - Tool.dip2px(context, 155);
    }

    @Override
    public int getCount() {
        return freshBeen.size();
    }

    @Override
    public FreshBean getItem(int position) {
        return freshBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A non-null hit skips all binding and goes to the else branch, which only reads back the
        // tag.
        View itemView = hashMap.get(position);
        if (itemView == null) {
            listItemView = new ViewHolder();
            itemView = listContainer.inflate(R.layout.fresh_item_layout, null);
            listItemView.headIv = (ImageView) itemView.findViewById(R.id.head_iv);
            listItemView.vipIv = (ImageView) itemView.findViewById(R.id.vip_iv);
            listItemView.genderIv = (ImageView) itemView.findViewById(R.id.gender_iv);
            listItemView.expandIv = (ImageView) itemView.findViewById(R.id.expand_btn);
            listItemView.zanIv = (ImageView) itemView.findViewById(R.id.zan_iv);
            listItemView.nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            listItemView.ageTv = (TextView) itemView.findViewById(R.id.age_tv);
            listItemView.countryTv = (TextView) itemView.findViewById(R.id.country_tv);
            listItemView.timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            listItemView.contentTv = (TextView) itemView.findViewById(R.id.content_tv);
            listItemView.zanNumTv = (TextView) itemView.findViewById(R.id.zan_num_tv);
            listItemView.shareTv = (TextView) itemView.findViewById(R.id.share_tv);
            listItemView.commentTv = (TextView) itemView.findViewById(R.id.comment_tv);
            listItemView.genderLayout = (LinearLayout) itemView.findViewById(R.id.gender_layout);
            listItemView.imageLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);
            itemView.setTag(listItemView);

            // Listeners below capture this bean object, so taps report it even if the list entry
            // at this position is later replaced.
            final FreshBean bean = freshBeen.get(position);
            listItemView.nameTv.setText(bean.getNick());
            Tool.setVip(bean.getGrade(), listItemView.vipIv);
            setGender(bean.getGender(), listItemView.genderLayout, listItemView.genderIv);
            // Concatenating with "" turns the number into text; setText(int) would read it as a
            // string resource id.
            listItemView.ageTv.setText(bean.getAge() + "");
            listItemView.countryTv.setText(bean.getCountry());
            listItemView.timeTv.setText(Tool.getTime(context, bean.getTimestamp()));
            listItemView.contentTv.setText(bean.getWords());
            listItemView.zanNumTv.setText(bean.getZan() + "");
            // An isZan value of 1 shows the pressed icon; any other value shows the normal one.
            listItemView.zanIv.setImageResource(bean.getIsZan() == 1 ? R.mipmap.zan_pressed_ic : R.mipmap.zan_ic);
            listItemView.commentTv.setText(bean.getComment() + " " + context.getString(R.string.comment));

            // A final copy is needed because the runnable runs after this call returns, and by
            // then listItemView may belong to another row.
            final ViewHolder holder = listItemView;
            // The check is deferred with post because line count and width are only known after
            // layout. By the time it runs, this row has been put in hashMap below, so the lookups
            // by position find it.
            listItemView.contentTv.post(new Runnable() {
                @Override
                public void run() {
                    // Folding happens when isShrink reports overflow or the laid-out text already
                    // has more than four lines. Both paths cap it at four lines with an end
                    // ellipsis and show the toggle.
                    if (isShrink(bean.getWords(), (TextView) hashMap.get(position).findViewById(R.id.content_tv)) || (holder.contentTv.getLineCount() > 4)) {
                        ((TextView) hashMap.get(position).findViewById(R.id.content_tv)).setMaxLines(4);
                        ((TextView) hashMap.get(position).findViewById(R.id.content_tv)).setEllipsize(TextUtils.TruncateAt.END);
                        holder.expandIv.setVisibility(View.VISIBLE);
                        ((ImageView) hashMap.get(position).findViewById(R.id.expand_btn)).setImageResource(R.mipmap.expand_ic);
                        ((ImageView) hashMap.get(position).findViewById(R.id.expand_btn)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This toggles. While folded, the text shows exactly four lines, so
                                // it expands to 20 lines. Once expanded, the line count is no
                                // longer four, so the next tap folds it back.
                                if (((TextView) hashMap.get(position).findViewById(R.id.content_tv)).getLineCount() == 4) {
                                    ((TextView) hashMap.get(position).findViewById(R.id.content_tv)).setMaxLines(20);
                                    ((ImageView) hashMap.get(position).findViewById(R.id.expand_btn)).setImageResource(R.mipmap.fold_ic);
                                } else {
                                    ((TextView) hashMap.get(position).findViewById(R.id.content_tv)).setMaxLines(4);
                                    ((ImageView) hashMap.get(position).findViewById(R.id.expand_btn)).setImageResource(R.mipmap.expand_ic);
                                }
                            }
                        });
                    } else {
                        // Text that fits keeps its natural height and has no toggle.
                        holder.expandIv.setVisibility(View.GONE);
                    }

                }
            });


            //添加图片
            if (listItemView.imageLayout.getChildCount() > 0) {
                // Removes any children the inflated layout already holds, so only the photo views
                // built below remain.
                listItemView.imageLayout.removeAllViews();
            }
            // A null or empty photo array hides the whole photo area.
            if (bean.getPhotoList() == null || bean.getPhotoList().length == 0) {
                listItemView.imageLayout.setVisibility(View.GONE);
            } else {
                listItemView.imageLayout.setVisibility(View.VISIBLE);
                if (bean.getPhotoList().length == 1) {
                    // A single photo is a width-by-width square added with the container's default
                    // layout params.
                    ImageView image = new ImageView(context);
                    Picasso.with(context).load(bean.getPhotoList()[0])
                            .placeholder(R.mipmap.default_ic)
                            .error(R.mipmap.default_ic)
                            .resize(width, width)
                            .centerCrop()
                            .transform(new RoundCornTransform(10))
                            .into(image);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goImageLook(bean, 0);
                        }
                    });
                    listItemView.imageLayout.addView(image);
                } else if (bean.getPhotoList().length == 2) {
                    LinearLayout layout1 = new LinearLayout(context);
                    for (int i = 0; i < bean.getPhotoList().length; i++) {
                        final int temp = i;
                        ImageView image = new ImageView(context);
                        Picasso.with(context).load(bean.getPhotoList()[i])
                                .placeholder(R.mipmap.default_ic)
                                .error(R.mipmap.default_ic)
                                .resize(width / 2, width / 2)
                                .centerCrop()
                                .transform(new RoundCornTransform(10))
                                .into(image);
                        // Two photos sit side by side in one row at half width each, with a 5dp
                        // right margin as the gap.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 2, width / 2);
                        layoutParams.setMargins(0, 0, Tool.dip2px(context, 5), 0);
                        image.setLayoutParams(layoutParams);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goImageLook(bean, temp);
                            }
                        });
                        layout1.addView(image);
                    }
                    listItemView.imageLayout.addView(layout1);
                } else if (bean.getPhotoList().length > 2 && bean.getPhotoList().length <= 4) {
                    // With three or four photos, indices 0 and 1 go to layout1 and the rest to
                    // layout2. For example, three photos give a row of two above a row of one.
                    LinearLayout layout1 = new LinearLayout(context);
                    LinearLayout layout2 = new LinearLayout(context);
                    for (int i = 0; i < bean.getPhotoList().length; i++) {
                        final int temp = i;
                        ImageView image = new ImageView(context);
                        Picasso.with(context).load(bean.getPhotoList()[i])
                                .placeholder(R.mipmap.default_ic)
                                .error(R.mipmap.default_ic)
                                .resize(width / 2, width / 2)
                                .centerCrop()
                                .transform(new RoundCornTransform(10))
                                .into(image);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 2, width / 2);
                        // The bottom margin is added here to separate the two rows.
                        layoutParams.setMargins(0, 0, Tool.dip2px(context, 5), Tool.dip2px(context, 5));
                        image.setLayoutParams(layoutParams);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goImageLook(bean, temp);
                            }
                        });
                        if (i <= 1) {
                            layout1.addView(image);
                        } else {
                            layout2.addView(image);
                        }
                    }
                    listItemView.imageLayout.addView(layout1);
                    listItemView.imageLayout.addView(layout2);
                }
            }


            // Avatars are 45dp squares with the shared circle transform. A gender of 1 uses the
            // woman default head while loading or on error; any other value uses the man one.
            Picasso.with(context).load(bean.getHeadUrl())
                    .resize(Tool.dip2px(context, 45), Tool.dip2px(context, 45))
                    .centerCrop()
                    .transform(circleTransform)
                    .placeholder(bean.getGender() == 1 ? R.mipmap.default_woman_head : R.mipmap.default_man_head)
                    .error(bean.getGender() == 1 ? R.mipmap.default_woman_head : R.mipmap.default_man_head)
                    .into(listItemView.headIv);

            // The zan count and the zan icon both send what = 1, so the handler cannot tell which
            // of the two was tapped.
            listItemView.zanNumTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = bean;
                    handler.sendMessage(message);
                }
            });
            listItemView.zanIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = bean;
                    handler.sendMessage(message);
                }
            });
            // Share sends what = 2.
            listItemView.shareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = bean;
                    handler.sendMessage(message);
                }
            });
            // Comment sends what = 3.
            listItemView.commentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = bean;
                    handler.sendMessage(message);
                }
            });
            // Name and avatar both send what = 4.
            listItemView.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = bean;
                    handler.sendMessage(message);
                }
            });
            listItemView.headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = bean;
                    handler.sendMessage(message);
                }
            });
            // A tap anywhere else on the row sends what = 5.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 5;
                    message.obj = bean;
                    handler.sendMessage(message);
                }
            });

            if (!hashMap.containsKey(position)) {
                hashMap.put(position, itemView);
            }
        } else {
            // Cached rows are returned as first bound; nothing is re-set from the current bean.
            listItemView = (ViewHolder) itemView.getTag();
        }

        return itemView;
    }


    /**
     * A gender of 2 gets the man color and icon; every other value, 0 included, gets the woman
     * ones.
     */
    private void setGender(int gender, LinearLayout view, ImageView imageview) {
        if (gender == 2) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.man_color));
            imageview.setImageResource(R.mipmap.man_ic);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.women_color));
            imageview.setImageResource(R.mipmap.woman_ic);
        }

    }

    /**
     * Decides whether the content overflows four lines. It is always false for empty or null
     * content.
     */
    private boolean isShrink(String content, TextView textView) {
        boolean flag = false;
        if (!TextUtils.isEmpty(content)) {
            Log.e("FreshAdapter", "textView.width: +" + textView.getText().toString() + "  " + textView.getLineCount());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The text's pixel length at a fixed 30-px paint is divided by the view width with
                // integer division. For example, 1500 px of text in a 300-px view gives 5, which
                // is more than 4, and it also needs exactly four laid-out lines.
                if ((measureTextLength(content) / textView.getWidth() > 4) && textView.getLineCount() == 4) {
                    flag = true;
                }
            } else {
                // Before Honeycomb it compares the measured height with lineCount × lineHeight.
                // For example, 6 lines of 40 px is 240, so a measured height of 160 counts as
                // overflow.
                int lineCount = textView.getLineCount();
                int lineHeight = textView.getLineHeight();
                int textReallyHeight = lineCount * lineHeight;
                int textMeasureHeight = textView.getMeasuredHeight();
                if (textMeasureHeight < textReallyHeight) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Measures the string with a new Paint at text size 30 px, not with the TextView's own paint,
     * and truncates the float width to int. So a width of 812.6 returns 812.
     */
    public static int measureTextLength(String text) {
        Log.e("FreshAdapter", "measureTextLength: +" + text);
        Paint textViewPaint = new Paint();
        int textSize = 30;
        textViewPaint.setTextSize(textSize);
        Log.e("FreshAdapter", "measureTextLength: +" + textViewPaint.measureText(text));
        return (int) textViewPaint.measureText(text);
    }

    /**
     * Passes the joined URL string, the tapped photo's index and type 0 to ImageLookActivity.
     */
    private void goImageLook(FreshBean bean, int index) {
        getPhotos(bean);
        Intent intent = new Intent(context, ImageLookActivity.class);
        intent.putExtra("url", photos);
        intent.putExtra("index", index);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    private void getPhotos(FreshBean bean) {
        // The buffer is reset only when the bean has photos and the buffer is non-empty; otherwise
        // URLs would append to the previous tap's list.
        if (bean.getPhotoList() != null && photos.length() > 0) {
            photos = "";
        }
        String[] strings = bean.getPhotoList();
        int len = strings.length;
        // Joins with ';' between items but not after the last, so three URLs u1, u2, u3 become
        // "u1;u2;u3".
        for (int i = 0; i < len; i++) {
            if (i != len - 1) {
                photos += strings[i] + ";";
            } else {
                photos += strings[i];
            }
        }
    }
}
