/*
 * Renders a list of ItemList entries, where each entry brings its own row layout plus lists of
 * text, switch and image settings. For each row, getView inflates that layout, then looks up each
 * listed view by id and applies the text, colour, animation, checked state, tag, listener or
 * image. isEnabled lets each entry decide whether its row can be clicked.
 */
package com.zalririx.avatartiket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

class ItemListAdapter extends ArrayAdapter<ItemList> {
    private final LayoutInflater mInflater;
    private final List<ItemList> mItems;

    ItemListAdapter(Context context, List<ItemList> items) {
        // Resource 0 is passed because getView does its own inflation from each item's layout.
        super(context, 0, items);
        mItems = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ItemList itemList = mItems.get(position);
        // A fresh view is inflated on every call instead of reusing convertView, so rows with
        // different layouts can sit in the same list.
        View itemView = mInflater.inflate(itemList.getLayoutResourceID(), parent, false);

        // The background is set only when the item asks for a custom colour; otherwise the
        // layout's own background stays.
        if (itemList.isCustomBackGroundColor())
            itemView.setBackgroundColor(itemList.getBackGroundColor());

        for (TextInfo textInfo : itemList.getTextList()) {
            TextView textView = itemView.findViewById(textInfo.getTextResourceID());
            textView.setText(textInfo.getText());

            if (textInfo.isCustomTextColor())
                textView.setTextColor(textInfo.getTextColor());

            // The animation is loaded by resource id and started each time the row is rebuilt.
            if (textInfo.isAnimated()) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), textInfo.getAnimationResourceID());
                textView.startAnimation(animation);
            }
        }

        List<SwitchInfo> switchInfoList = itemList.getSwitchList();
        // Switch and image lists are optional, and null means the row has none.
        if (switchInfoList != null)
            for (SwitchInfo switchInfo : switchInfoList) {
                Switch switchButton = itemView.findViewById(switchInfo.getResourceID());
                switchButton.setChecked(switchInfo.isChecked());
                // The tag lets one shared listener tell which switch changed.
                switchButton.setTag(switchInfo.getTag());
                switchButton.setOnCheckedChangeListener(switchInfo.getListener());
            }

        List<ImgInfo> imgInfoList = itemList.getImgList();
        if (imgInfoList != null)
            for (ImgInfo imgInfo : imgInfoList) {
                ImageView imageView = itemView.findViewById(imgInfo.getResourceID());
                imageView.setImageResource(imgInfo.getImgResourceID());
            }

        return itemView;
    }

    @Override
    public boolean isEnabled(int position) {
        return mItems.get(position).isClickable();
    }
}
