package com.zalririx.avatartiket;

/**
 * A text for the TextView with the given id, with an optional color and an optional animation
 * resource (null for none).
 */
class TextInfo {
    private final CharSequence mText;
    private final int mTextResourceID;
    private final Integer mTextColor;
    private final Integer mAnimationResourceID;

    TextInfo(CharSequence text, int textResourceID, Integer textColor, Integer animationResourceID) {
        mText = text;
        mTextResourceID = textResourceID;
        mTextColor = textColor;
        mAnimationResourceID = animationResourceID;
    }

    CharSequence getText() {
        return mText;
    }

    int getTextResourceID() {
        return mTextResourceID;
    }

    boolean isCustomTextColor() {
        return mTextColor != null;
    }

    int getTextColor() {
        return mTextColor;
    }

    boolean isAnimated() {
        return mAnimationResourceID != null;
    }

    int getAnimationResourceID() {
        return mAnimationResourceID;
    }
}
