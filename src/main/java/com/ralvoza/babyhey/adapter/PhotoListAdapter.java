/*
 * Shows album photos as square thumbnails in a grid, in one of two modes set by type: 0 for
 * viewing and 1 for adding and editing. Each position's view is built once and kept in hashMap, so
 * the mode and data in force at its first bind stay on that view. In mode 1, position 0 is an add
 * tile whose click sends message 1 with the item's id to the Handler. Every other tile opens
 * ImageLookActivity with the photo URLs joined by getPhotos, plus getIds in mode 1, and Picasso
 * loads each URL center-cropped to the tile size with rounded corners.
 */
package com.ralvoza.babyhey.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.AlbumPhotoBean;
import com.ralvoza.babyhey.ui.ImageLookActivity;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.Tool;

import java.util.HashMap;
import java.util.List;

public class PhotoListAdapter extends BaseAdapter {
    public List<AlbumPhotoBean> photoBeen;

    private LayoutInflater listContainer;
    private Context context;
    private ViewHolder listItemView;
    /**
     * Tile side in pixels: the window width less a 30dp allowance, split into three columns with
     * integer division; if getwindowWidth gives 1080 and dip2px gives 90, each tile is 330 by 330.
     */
    private int width = 0;
    private Handler handler;
    private int type = 0;//0相册展示，1相册添加编辑

    /**
     * Holds each position's view after its first bind; setType and data changes do not reach a
     * view already here, only replacing or clearing the map does.
     */
    HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

    public PhotoListAdapter(Context context, List<AlbumPhotoBean> photoBeen, Handler handler,
                            int type) {
        this.context = context;
        this.photoBeen = photoBeen;
        this.handler = handler;
        this.type = type;
        listContainer = LayoutInflater.from(context);
        width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 3;
    }

    /**
     * A new mode applies only to positions not yet cached in hashMap.
     */
    public void setType(int type) {
        this.type = type;
    }

    public HashMap<Integer, View> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<Integer, View> hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public int getCount() {
        return photoBeen.size();
    }

    @Override
    public AlbumPhotoBean getItem(int position) {
        return photoBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        listItemView = new ViewHolder();
        convertView = hashMap.get(index);
        if (convertView == null) {
            // 获取布局文件的视图
            convertView = listContainer.inflate(R.layout.photo_item_layout, null);

            listItemView.coverIv = (ImageView) convertView
                    .findViewById(R.id.image_view);
            // The cast expects the image view's parent in photo_item_layout to be a LinearLayout;
            // width and height both take the tile size so every tile is square.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listItemView.coverIv.getLayoutParams();
            lp.width = width;
            lp.height = width;
            listItemView.coverIv.setLayoutParams(lp);
            final AlbumPhotoBean bean = photoBeen.get(index);
            if (type == 1) {
                // The first slot becomes the add tile whatever its bean holds; only the bean's id
                // is used, sent to the Handler as msg.obj with what set to 1.
                if (index == 0) {
                    listItemView.coverIv.setImageResource(R.mipmap.add_album_photo_ic);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = bean.getId();
                            handler.sendMessage(msg);
                        }
                    });
                } else {
                    // As in type 0, an empty URL shows the default icon without a network load.
                    if (!TextUtils.isEmpty(bean.getPhotoUrl())) {
                        Picasso.with(context).load(bean.getPhotoUrl())
                                .placeholder(R.mipmap.default_ic).error(R.mipmap.default_ic)
                                .centerCrop().resize(width, width).transform
                                (new RoundCornTransform(10)).into(listItemView.coverIv);
                    } else {
                        listItemView.coverIv.setImageResource(R.mipmap.default_ic);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context, ImageLookActivity.class);
                            getPhotos();
                            intent.putExtra("url", photos);
                            intent.putExtra("ids",getIds());
                            // Position 0 is the add tile, so the viewer index is shifted down by
                            // one; URLs and ids are rebuilt at click time so they match photoBeen
                            // as it is then.
                            intent.putExtra("index", index - 1);
                            intent.putExtra("type", type);
                            context.startActivity(intent);
                        }
                    });
                }
            } else {
                if (!TextUtils.isEmpty(bean.getPhotoUrl())) {
                    Picasso.with(context).load(bean.getPhotoUrl())
                            .placeholder(R.mipmap.default_ic).error(R.mipmap.default_ic)
                            .centerCrop().resize(width, width).transform(new RoundCornTransform
                            (10)).into(listItemView.coverIv);
                } else {
                    listItemView.coverIv.setImageResource(R.mipmap.default_ic);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPhotos();
                        Intent intent = new Intent(context, ImageLookActivity.class);
                        intent.putExtra("url", photos);
                        // View mode reserves no tile, so the index passes straight through and no
                        // ids are sent.
                        intent.putExtra("index", index);
                        intent.putExtra("type", type);
                        context.startActivity(intent);
                    }
                });
            }

            if (!hashMap.containsKey(index)) {
                hashMap.put(index, convertView);
            }
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Filled by getPhotos and kept between clicks.
     */
    private String photos = "";

    /**
     * Rebuilds photos from photoBeen, skipping any bean whose id is -1 and putting ; after every
     * kept URL except the one at the last index. Both branches end with the same string whether
     * photos was empty or held an earlier result. For ids [-1, 5, 7] with URLs [x, a, b] the
     * result is a;b.
     */
    private void getPhotos() {
        if (photoBeen != null && photos.length() > 0) {
            photos = "";
            for (int i = 0; i < photoBeen.size(); i++) {
                if (photoBeen.get(i).getId() != -1) {
                    if (i != photoBeen.size() - 1) {
                        photos += photoBeen.get(i).getPhotoUrl() + ";";
                    } else {
                        photos += photoBeen.get(i).getPhotoUrl();
                    }
                }
            }
        } else {
            for (int i = 0; i < photoBeen.size(); i++) {
                if (photoBeen.get(i).getId() != -1) {
                    if (i != photoBeen.size() - 1) {
                        photos += photoBeen.get(i).getPhotoUrl() + ";";
                    } else {
                        photos += photoBeen.get(i).getPhotoUrl();
                    }
                }
            }
        }
    }

    /**
     * Joins ids by the same skip and separator rule as getPhotos, so the nth id lines up with the
     * nth URL; the example there gives 5;7. A null list returns an empty string.
     */
    private String getIds(){
        String ids = "";
        if (photoBeen != null){
            for (int i = 0; i < photoBeen.size(); i++) {
                if (photoBeen.get(i).getId() != -1) {
                    if (i != photoBeen.size() - 1) {
                        ids += photoBeen.get(i).getId() + ";";
                    } else {
                        ids += photoBeen.get(i).getId();
                    }
                }
            }
        }
        return ids;
    }

    public class ViewHolder { // 自定义控件集合
        private ImageView coverIv;
    }
}
