/*
 * Reuses KasirFragment's page by overriding its four hooks: the list keeps only level-4 users,
 * rows are bound by ManageAdminAdapter, and the add form is retitled with its level widgets
 * hidden. Every admin saved through this page is sent with level 4.
 */
package com.zalririx.avatartiket;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalririx.avatartiket.adapter.ManageAdminAdapter;
import com.zalririx.avatartiket.model.User;

import java.util.List;

/**
 * Level-4 page listing the admins (level 4); MainActivity's fab adds one.
 */
public class AdminFragment extends KasirFragment {

    public AdminFragment() {
    }

    public static AdminFragment newInstance() {
        return new AdminFragment();
    }

    @Override
    protected boolean isListed(User user) {
        // Users of levels 5 to 7 are left to KasirFragment's page.
        return user.level == 4;
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<User> users) {
        return new ManageAdminAdapter(users, getContext());
    }

    /**
     * Admins are always level 4, so the level choice is hidden.
     */
    @Override
    protected void prepareForm(Dialog dialog, TextView tvTitle) {
        dialog.findViewById(R.id.tvLevel).setVisibility(View.GONE);
        dialog.findViewById(R.id.radioLevel).setVisibility(View.GONE);
        tvTitle.setText(R.string.add_admin_title);
    }

    @Override
    protected int chosenLevel(Dialog dialog) {
        return 4;
    }
}
