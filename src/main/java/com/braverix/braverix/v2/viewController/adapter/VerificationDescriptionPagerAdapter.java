/*
 * Supplies three onboarding pages that describe verification, and builds each page as a
 * VerificationDescriptionFragment. Each page gets a title resource, a text already resolved
 * through the stored context, an image and a caption resource. The cost passed to the constructor
 * is formatted into the text of the second page. FragmentStatePagerAdapter can destroy and
 * re-create pages, so getItem may run more than once for a position.
 */
package com.braverix.braverix.v2.viewController.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braverix.braverix.v2.R;
import com.braverix.braverix.v2.viewController.verification.VerificationDescriptionFragment;

public class VerificationDescriptionPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final String cost;

    public VerificationDescriptionPagerAdapter(FragmentManager fm, Context context, String cost) {
        super(fm);
        this.context = context;
        this.cost = cost;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem, so that no position in range reaches the null
        // return.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions map directly to pages, so the order of the cases sets the order on screen.
        switch (position) {
            case 0:
                return VerificationDescriptionFragment.newInstance(
                        R.string.screen1_verify_yourself,
                        context.getString(R.string.screen1_blue_badge),
                        R.drawable.girl,
                        R.string.screen1_approachable);
            case 1:
                return VerificationDescriptionFragment.newInstance(
                        R.string.screen2_cost,
                        context.getString(R.string.screen2_costs, cost),
                        R.drawable.screen_2,
                        R.string.screen2_servers);
            case 2:
                return VerificationDescriptionFragment.newInstance(
                        R.string.screen3_process,
                        context.getString(R.string.screen3_verify_process),
                        R.drawable.screen_3,
                        R.string.screen3_follow_three_step);
        }

        // Reached only for a position outside 0 to 2, which getCount keeps the pager from asking
        // for.
        return null;
    }
}
