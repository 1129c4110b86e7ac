/*
 * An immutable holder for one Switch: its resource id, its initial checked state, a tag and a
 * change listener, all set once in the constructor and read back through getters.
 */
package com.zalririx.avatartiket;

import android.widget.CompoundButton;

/**
 * The state, tag and listener for the Switch with the given id.
 */
class SwitchInfo {
    private final int mResourceID;
    private final boolean mIsChecked;
    private final Object mTag;
    private final CompoundButton.OnCheckedChangeListener mListener;

    /**
     * Nothing is checked here, so the tag and listener stay null if null is passed.
     */
    SwitchInfo(int resourceID, boolean isChecked, Object tag, CompoundButton.OnCheckedChangeListener listener) {
        mResourceID = resourceID;
        mIsChecked = isChecked;
        mTag = tag;
        mListener = listener;
    }

    int getResourceID() {
        return mResourceID;
    }

    boolean isChecked() {
        return mIsChecked;
    }

    Object getTag() {
        return mTag;
    }

    CompoundButton.OnCheckedChangeListener getListener() {
        return mListener;
    }
}
