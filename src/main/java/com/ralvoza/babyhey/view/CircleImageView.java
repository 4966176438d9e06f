/*
 * Adds nothing to the library's round image view except the two-argument constructor used when
 * inflating from XML.
 */
package com.ralvoza.babyhey.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像，使用 de.hdodenhof.circleimageview
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
