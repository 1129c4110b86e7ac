/*
 * Pairs an image resource id with the id of the ImageView it fills, for ItemListAdapter rows.
 */
package com.zalririx.avatartiket;

class ImgInfo {
    private int mImgResourceID;
    private int mResourceID;

    ImgInfo(int ImgResourceID,int ResourceID) {
        mImgResourceID = ImgResourceID;
        mResourceID = ResourceID;
    }

    int getImgResourceID() {
        return mImgResourceID;
    }

    int getResourceID() {
        return mResourceID;
    }
}
