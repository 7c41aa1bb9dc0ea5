package app.ui.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class InfoPagerAdapter extends PagerAdapter {

    // The activity
    private Context context;


    public InfoPagerAdapter( Context passedContext ) {
        context = passedContext;
    }


    @Override
    public void destroyItem( ViewGroup container, int position, Object object ) {
        // The object is the view added in instantiateItem, so it can be cast and removed directly.
        container.removeView( (View) object );
    }


    @Override
    public int getCount() {
        // There will be one page for every type of info page
        return InfoPage.values().length;
    }


    // Inflates and adds the view for the page at the given position
    @Override
    public Object instantiateItem( ViewGroup container, int position ) {
        // The position is the enum ordinal, so reordering InfoPage reorders the pages.
        InfoPage infoPage = InfoPage.values()[position];

        // The view is not attached here so that it is added once below and returned as the page
        // key.
        ViewGroup layout = (ViewGroup) LayoutInflater.from( context ).inflate( infoPage.getLayoutId(), container, false );

        container.addView( layout );

        return layout;
    }


    @Override
    public boolean isViewFromObject( View view, Object object ) {
        // The page key is the view itself.
        return view == object;
    }
}
