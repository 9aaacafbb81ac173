package th.in.myhealth.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import th.in.myhealth.android.fragments.BloodCheckupsFragment;
import th.in.myhealth.android.fragments.ProfileFragment;
import th.in.myhealth.android.fragments.RecommendationFragment;
import th.in.myhealth.android.fragments.TrendFragment;

/**
 * The four pages of the main screen, in tab order: trend, checkups, recommendations, profile. The
 * tabs get custom views from MainFragment, so no page titles are given here.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 4;

    public SectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TrendFragment();
            case 1:
                return new BloodCheckupsFragment();
            case 2:
                return new RecommendationFragment();
            default:
                return new ProfileFragment();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
