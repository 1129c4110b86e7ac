package com.zalririx.avatartiket;

import java.util.List;

/**
 * One row of ItemListAdapter: its layout and the texts, switches and images to bind into it. The
 * text list must not be null; a null background color keeps the layout's own.
 */
class ItemList {
    private final int mLayoutResourceID;
    private final Integer mBackGroundColor;
    private final List<TextInfo> mTextList;
    private final List<SwitchInfo> mSwitchList;
    private final List<ImgInfo> mImgList;
    private final boolean mIsClickable;

    ItemList(int layoutResourceID, Integer backGroundColor, List<TextInfo> textList, List<SwitchInfo> switchList, List<ImgInfo> imgList, boolean isClickable) {
        mLayoutResourceID = layoutResourceID;
        mBackGroundColor = backGroundColor;
        mTextList = textList;
        mSwitchList = switchList;
        mImgList = imgList;
        mIsClickable = isClickable;
    }

    int getLayoutResourceID() {
        return mLayoutResourceID;
    }

    boolean isCustomBackGroundColor() {
        return mBackGroundColor != null;
    }

    int getBackGroundColor() {
        return mBackGroundColor;
    }

    List<TextInfo> getTextList() {
        return mTextList;
    }

    List<SwitchInfo> getSwitchList() {
        return mSwitchList;
    }

    List<ImgInfo> getImgList() {
        return mImgList;
    }

    boolean isClickable() {
        return mIsClickable;
    }
}
