/*
 * Sets up the feeds screen: it loads the pager layout, then creates five page fragments through
 * the fragment manager's factory, puts them in a vector in order, and hands that vector to a
 * FeedsPagerAdapter. The adapter is then attached to the layout's ViewPager. onCreate must load
 * the layout before setupPager runs, because setupPager looks up the pager by id in that layout.
 */
package ir.sellario.cryptowake2.main.Feeds;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import feeds.FeedsPageFive;
import feeds.FeedsPageFour;
import feeds.FeedsPageOne;
import feeds.FeedsPageThree;
import feeds.FeedsPageTwo;
import feeds.FeedsPagerAdapter;

import ir.sellario.cryptowake2.R;

import java.util.Vector;

public class Feeds_Fragment_Activity extends FragmentActivity {

	// inits
	private FeedsPagerAdapter myAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    // The layout has to be set here, before setupPager, or findViewById for feeds_viewpager
	    // would find nothing to attach the adapter to.
	    super.setContentView( R.layout.feeds_viewpager_layout );
	    
	    // Update UI
	    setupPager();
	    
	}
	
	/**
	 * Builds the page list, wraps it in the adapter and pushes the adapter into the pager; it runs
	 * once per onCreate, so a recreated activity builds fresh page instances and a fresh adapter.
	 */
	private void setupPager(){
		
		// get fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        // create vector to hold pages
        Vector<Fragment> pages = new Vector<Fragment>();
        
        // the app's class loader for instantiation (Android's system class loader holds no app classes)
        ClassLoader cl = getClassLoader();

        // instantiate all pages by their names

        pages.add(fragmentManager.getFragmentFactory().instantiate(
                cl, FeedsPageOne.class.getName()
        ));
        // Pages go in strictly from one to five, so each page's index in the vector follows this
        // call order.
        pages.add(fragmentManager.getFragmentFactory().instantiate(
                cl, FeedsPageTwo.class.getName()
        ));
        pages.add(fragmentManager.getFragmentFactory().instantiate(
                cl, FeedsPageThree.class.getName()
        ));
        pages.add(fragmentManager.getFragmentFactory().instantiate(
                cl, FeedsPageFour.class.getName()
        ));
        pages.add(fragmentManager.getFragmentFactory().instantiate(
                cl, FeedsPageFive.class.getName()
        ));

        
        // create adapter for pager
        myAdapter = new FeedsPagerAdapter(super.getSupportFragmentManager(),pages) {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return false;
            }
        };
        
        // find view pager
        ViewPager vp = (ViewPager)super.findViewById( R.id.feeds_viewpager );
        
        // push adapter into pager
        vp.setAdapter(myAdapter);
	}

}
