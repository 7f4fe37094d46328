/*
 * Feeds a list of VideoItem rows into an AdapterView, each row showing a Glide-loaded thumbnail
 * and a title. The title at the selected position is yellow and every other title is white. Rows
 * are recycled through a ViewHolder kept in the view tag. The isPad flag decides what AutoUtils
 * scales: the whole inflated row on pads, or only the image and title inside ViewHolder otherwise.
 * setSelectedItem only stores the index, so colors change only when getView runs again for those
 * rows.
 */
package com.eltevel.bmb;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zjl.autolayout.AutoUtils;

import java.util.List;

public class MyBaseAdapter extends BaseAdapter {
    private List<VideoItem> mVideoItems;
    private Context mContext;
    private boolean mIsPad;
    /**
     * -1 matches no position, so every title starts out white.
     */
    private int mSelectedItemPosition = -1;

    public MyBaseAdapter(
        Context context, List<VideoItem> videoItems,
        boolean isPad){
        mContext = context;
        mVideoItems = videoItems;
        mIsPad = isPad;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (mVideoItems == null) ? 0 : mVideoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoItem videoItem = (VideoItem) getItem(position);
        ViewHolder viewHolder = null;
        if(convertView == null){
            // Inflated with a null parent, so the layout's root layout params are not applied
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_item, null);
            viewHolder = new ViewHolder(
                (ImageView)convertView.findViewById(R.id.videoImage),
                (TextView)convertView.findViewById(R.id.videoTitle));
            convertView.setTag(viewHolder);

            // Scaling happens once, when a row is first inflated; recycled rows keep it.
            if (mIsPad){
                AutoUtils.auto(convertView);
            }
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.mVideoTitle.setText(String.valueOf(videoItem.getTitle()));

        // Runs on every bind, so a recycled ImageView gets the image for its new position.
        Glide.with(mContext)
            .load(videoItem.getImgUrl())
            .into(viewHolder.m_videoImageView);

        // Both branches set a color because a recycled row may still be yellow from an earlier
        // position.
        if (position == mSelectedItemPosition){
            viewHolder.mVideoTitle.setTextColor(Color.YELLOW);
        }
        else{
            viewHolder.mVideoTitle.setTextColor(Color.WHITE);
        }

        return convertView;
    }

    public void setSelectedItem(int index){
        mSelectedItemPosition = index;
    }

    private class ViewHolder{
        public ImageView m_videoImageView;
        public TextView mVideoTitle;
        public ViewHolder(ImageView videoImageView, TextView videoTitle){
            m_videoImageView = videoImageView;
            mVideoTitle = videoTitle;

            // As an inner class, ViewHolder reads the adapter's mIsPad, so each row is scaled on
            // exactly one path: here for phones, in getView for pads.
            if (!mIsPad){
                AutoUtils.auto(m_videoImageView);
                AutoUtils.auto(mVideoTitle);
            }
        }
    }
}
