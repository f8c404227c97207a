/*
 * Forwards each ViewPager page selection to MainActivity's tabController, so the selected tab
 * follows the visible page.
 */
package mao.filebrowser.ui;

import androidx.viewpager.widget.ViewPager;

final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final MainActivity mainActivity;

    PageChangeListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onPageSelected(int position) {
        mainActivity.tabController.selectPage(position);
    }
}
