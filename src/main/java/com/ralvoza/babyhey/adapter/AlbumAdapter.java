/*
 * Shows albums as square cover tiles with name and photo count, each built once per position and
 * cached in hashMap. Tapping a tile opens AlbumPhotoListActivity with the album and the current
 * type. When type is 1, a long press asks the owner's handler to delete the album by sending a
 * message with what 1 and the album id. The two built-in albums are the exception and only show a
 * toast.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.bean.AlbumBean;
import com.ralvoza.babyhey.ui.AlbumPhotoListActivity;
import com.ralvoza.babyhey.utils.RoundCornTransform;
import com.ralvoza.babyhey.utils.ToastUtils;
import com.ralvoza.babyhey.utils.Tool;

import java.util.HashMap;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private Context context;
    private ViewHolder listItemView;
    private List<AlbumBean> albumBeen;
    private int width = 0;
    private Handler handler;
    private int type = 0;//1时长按可删除相册

    /**
     * Maps a position to its built row view. A cached view keeps the data it was built with, so
     * rows only rebuild after the map is cleared or replaced through setHashMap.
     */
    HashMap<Integer, View> hashMap = new HashMap<>();

    public AlbumAdapter(Context context, List<AlbumBean> albumBeen, Handler handler, int type)
    {
        this.context = context;
        this.albumBeen = albumBeen;
        this.handler = handler;
        this.type= type;
        listContainer = LayoutInflater.from(context);
        // Tile side in pixels is the window width less 40dp, split into three columns; e.g. a 1080
        // window with 40dp as 120 pixels gives (1080-120)/3 = 320.
        width = (Tool.getwindowWidth(context)-Tool.dip2px(context, 40))/3;
    }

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
        return albumBeen.size();
    }

    @Override
    public AlbumBean getItem(int position) {
        return albumBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listItemView= new ViewHolder();

        // convertView is ignored; the view comes only from the cache, and is inflated and bound on
        // a miss.
        View view = hashMap.get(position);
        if (view == null)
        {
            view = listContainer.inflate(R.layout.album_item_layout, null);
            listItemView.coverIv = (ImageView) view.findViewById(R.id.cover_iv);
            listItemView.nameTv = (TextView) view.findViewById(R.id.name_tv);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listItemView.coverIv.getLayoutParams();
            lp.width= width;
            lp.height = width;
            listItemView.coverIv.setLayoutParams(lp);

            // Captured as final so the click listeners below keep this row's album.
            final AlbumBean bean = albumBeen.get(position);
            listItemView.nameTv.setText(bean.getName()+" ("+bean.getCount()+")");

            // With no face URL, no image is requested for the cover.
            if (!TextUtils.isEmpty(bean.getFaceUrl()))
            {
                Picasso.with(context).load(bean.getFaceUrl()).placeholder(R.mipmap.default_ic)
                        .error(R.mipmap.default_ic).centerCrop().resize(width, width).transform(new RoundCornTransform(10)).into(listItemView.coverIv);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AlbumPhotoListActivity.class);
                    // The listener reads the type field at click time, so a setType change applies
                    // to clicks on rows that were already built.
                    intent.putExtra("type", type);
                    intent.putExtra("album", bean);
                    context.startActivity(intent);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (type == 1)
                    {
                        // The avatar album and the default album can never be deleted; a long
                        // press on them only shows a toast.
                        if (bean.getName().equals("头像") || bean.getName().equals("默认相册")){
                            ToastUtils.showToast(context.getString(R.string.can_not_delete_album));
                        }else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = bean.getId();
                            handler.sendMessage(message);
                        }
                    }
                    // In delete mode the long press is consumed, so the click listener does not also
                    // fire and open the album. Otherwise it stays unconsumed.
                    return type == 1;
                }
            });

            if (!hashMap.containsKey(position))
            {
                hashMap.put(position, view);
            }
        }else {
            listItemView = (ViewHolder) view.getTag();
        }
        return view;
    }

    public class ViewHolder{
        private ImageView coverIv;
        private TextView nameTv;
    }
}
