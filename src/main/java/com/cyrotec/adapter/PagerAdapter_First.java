/*
 * Supplies four fixed pages to a ViewPager: Fragment_Buy, Fragment_Message, Fragment_Custom and
 * Fragment_Me at positions 0 to 3. Fragments passed to the longer constructor are reused, and any
 * left null are created on first request and kept in their fields, so later calls for the same
 * position return the same instance.
 */
package com.cyrotec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.cyrotec.fragment.Fragment_Buy;
import com.cyrotec.fragment.Fragment_Custom;
import com.cyrotec.fragment.Fragment_Me;
import com.cyrotec.fragment.Fragment_Message;

import java.util.ArrayList;

public class PagerAdapter_First extends FragmentPagerAdapter {

	FragmentManager fragmentManager;  
    private ArrayList<Fragment> list;  
    int containId;  
    Fragment_Buy mFragment1;  
    Fragment_Message mFragment2;  
    Fragment_Custom mFragment3;  
    Fragment_Me mFragment4;
    
    static final String TAG = "PagerAdapter_First";  
	
    /**
     * Leaves all four fragment fields null, so getItem creates each page itself.
     */
    public PagerAdapter_First(FragmentManager fm) {  
        super(fm);  
    }  
      
      
    public PagerAdapter_First(FragmentManager fm,int containId,ArrayList<Fragment> list,Fragment_Buy f1,  
            Fragment_Message f2,Fragment_Custom f3,Fragment_Me f4) {  
        super(fm);  
        this.list = list;  
        this.containId = containId;  
        fragmentManager = fm;  
          
        mFragment1 = f1;  
        mFragment2 = f2;  
        mFragment3 = f3;  
        mFragment4 = f4;  
    }  
	@Override
	public Fragment getItem(int position) {
	    Log.e(TAG, "getItem"+position);  

		// Default for positions outside 0 to 3, which getCount's value of 4 keeps the pager from
		// asking for; one such Fragment_Buy is built on each call even when a case then replaces
		// it.
		Fragment curFragment = new Fragment_Buy();  
        switch (position) {  
        case 0:  
            if (mFragment1 == null) {  
                mFragment1 = new Fragment_Buy();  
            }  
            curFragment = mFragment1;  
            break;  
        case 1:  
            if (mFragment2 == null) {  
                mFragment2 = new Fragment_Message();  
            }  
            curFragment = mFragment2;  
            break;  
        case 2:  
            if (mFragment3 == null) {  
                mFragment3 = new Fragment_Custom();  
            }  
            curFragment = mFragment3;  
            break;  
        case 3:  
            if (mFragment4 == null) {  
                mFragment4 = new Fragment_Me();  
            }  
            curFragment = mFragment4;  
            break;  
        }  
        return curFragment;  
		}

	@Override
	public int getCount() {
		// Must stay in step with the four cases in getItem.
		return 4;
	}

}
