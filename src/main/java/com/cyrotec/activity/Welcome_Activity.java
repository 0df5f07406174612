/*
 * Decides at launch whether to show a five-page swipe guide or go straight to QiDongActivity,
 * based on an int flag in the private "out" preferences. On the first run the flag is written
 * before the pages are built, so later launches skip the guide even if this one is left early.
 * Tapping the last page opens LoginActivity and finishes this activity.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动时的功能引导页
 */
public class Welcome_Activity extends Activity {

    @ViewInject(R.id.welcomg_viewPager)
    private ViewPager welcome_viewpager;

    private List<View> welcomeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断是否是第一次开启应用
        SharedPreferences preferences = getSharedPreferences(
                "out", MODE_PRIVATE);

        //如果是第一次启动，则先进入功能引导页
        if (preferences.getInt("jj", -1) == -1) {
            // A missing "jj" key reads as -1, meaning first launch; any stored value takes the
            // else branch.
            setContentView(R.layout.activity_welcome);
            //将jj的值改为1，代表再次开启时，不用再显示欢迎页面。
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("jj", 1);
            // commit writes synchronously, so the flag is saved before the guide appears.
            editor.commit();

            // Injection happens only in this branch, because only this branch sets the layout that
            // holds the pager.
            ViewUtils.inject(this);
            welcomeImage = new ArrayList<View>();

            int[] images = {R.drawable.welcom1, R.drawable.welcom2,
                    R.drawable.welcom3, R.drawable.welcom4,
                    R.drawable.welcom5};
            // One view is built per drawable up front and kept in welcomeImage, so the adapter
            // always hands out the same view objects.
            for (int i = 0; i < images.length; i++) {
                View view = null;
                view = LayoutInflater.from(Welcome_Activity.this)
                        .inflate(R.layout.welcome_image, null);
                view.findViewById(R.id.welcome_image).setBackgroundResource(
                        images[i]);
                welcomeImage.add(view);
            }
            welcome_viewpager.setAdapter(new PagerAdapter() {

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    // Removes the cached view from the pager; instantiateItem adds the same object
                    // back when the page returns.
                    container.removeView(welcomeImage.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(welcomeImage.get(position));
                    // Index 4 is the fifth and last image, and only it gets the click that leaves
                    // the guide.
                    if (position == 4) {
                        welcomeImage.get(position).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(
                                                Welcome_Activity.this,
                                                LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    }
                    return welcomeImage.get(position);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // An identity check is enough because instantiateItem returns the page view
                    // itself as its key.
                    return view == object;
                }

                @Override
                public int getCount() {
                    return welcomeImage.size();
                }
            });
        } else {
            // Every launch after the first skips the guide and its layout entirely.
            Intent intent = new Intent(Welcome_Activity.this,
                    QiDongActivity.class);
            startActivity(intent);
            finish();

        }

    }
}
