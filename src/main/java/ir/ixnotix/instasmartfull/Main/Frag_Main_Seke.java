/*
 * Shows a five-page pager of order screens under a custom tab strip, and keeps the tab highlights
 * and toolbar images in step with the page that is showing. onCreateView picks the English or the
 * other layout with Application.isEnglish(), fills the shared TITLES array, and attaches
 * AdapterPageSefaresh to pager_main. It then opens page 4 and calls TabChanger. TabChanger finds
 * the toolbar and tab views, points each tab at its page (tab 1→4, 2→3, 3→2, 4→0, 5→1), and adds a
 * listener that redraws the strip on every page change.
 */
package ir.ixnotix.instasmartfull.Main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.Get.Frag_Main_Blended;
import ir.ixnotix.instasmartfull.Get.Frag_Main_Comment;
import ir.ixnotix.instasmartfull.Get.Frag_Main_Follow;
import ir.ixnotix.instasmartfull.Get.Frag_Main_Like;
import ir.ixnotix.instasmartfull.Get.Frag_Main_View;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.NonSwipeableViewPager;
import ir.ixnotix.instasmartfull.R;

public class Frag_Main_Seke extends Fragment
{
	Context context;
	/**
	 * Set first in onCreateView; TabChanger looks up all its views here, so it must not run before
	 * the inflate.
	 */
	View rootView;
	NonSwipeableViewPager pager_main;
    /**
     * One slot per pager page, and its length is the page count both adapters report. onCreateView
     * overwrites all five slots with language text before any adapter is attached.
     */
    String[] TITLES = {"", "", "", "", ""};
	/**
	 * For each handled page, the listener makes exactly one of these VISIBLE and the rest
	 * INVISIBLE, so the hidden ones keep their layout space.
	 */
	ImageView toolbar, toolbar2, toolbar3, toolbar4;
	LinearLayout title_en, title_fa;
	/**
	 * Each tab has an _en view, shown while its page is selected, and a di_red view shown
	 * otherwise. Tabs 1 to 3 also have a di_blue view, which appears only while page 3 is
	 * selected.
	 */
	RelativeLayout tab_1_en, tab_1_di_red, tab_1_di_blue;
	RelativeLayout tab_2_en, tab_2_di_red, tab_2_di_blue;
	RelativeLayout tab_3_en, tab_3_di_red, tab_3_di_blue;
	RelativeLayout tab_4_en, tab_4_di_red;
	RelativeLayout tab_5_en, tab_5_di_red;



    /**
     * Page order is 0 Blended, 1 View, 2 Comment, 3 Like, 4 Follow, which matches the indexes of
     * TITLES. Any position other than 0 to 3 falls through to Follow.
     */
    public class AdapterPageSefaresh extends FragmentPagerAdapter
	{
        public AdapterPageSefaresh(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the child manager holds no fragment for that
         * position yet, so a fresh instance here is not rebuilt on every swipe.
         */
        @Override
        public Fragment getItem(int position)
		{

			if (position == 0)
			{
				return new Frag_Main_Blended();
			} else if (position == 1)
			{
				return new Frag_Main_View();
			} else if (position == 2)
			{
				return new Frag_Main_Comment();
			} else if (position == 3)
			{
				return new Frag_Main_Like();
			}
			else {
				return new Frag_Main_Follow();

			}
		}

        	@Override
		public int getCount() {
			// With the five-slot TITLES this is 5, so positions run 0 to 4.
			return TITLES.length;
		}

        @Override
        public CharSequence getPageTitle(int position)
		{
			// Read at call time, so it returns the language text written in onCreateView, not the
			// empty strings the array starts with.
			return TITLES[position];
		}
    }



	/**
	 * Holds the same five fragments in reverse order: 0 Follow, 1 Like, 2 Comment, 3 View, 4
	 * Blended. Page count and titles still come from the shared TITLES array.
	 */
	public class AdapterPageSefaresh2 extends FragmentPagerAdapter {
		public AdapterPageSefaresh2(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{

			// Any position from 4 upward falls through to Blended.
			if (position == 0)
			{
				return new Frag_Main_Follow();
			} else if (position == 1)
			{
				return new Frag_Main_Like();
			} else if (position == 2)
			{
				return new Frag_Main_Comment();
			} else if (position == 3)
			{
				return new Frag_Main_View();
			}
			else {
				return new Frag_Main_Blended();

			}
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return TITLES[position];
		}
	}



    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The two layouts must both define every id looked up below, because the findViewById
		// results are used without null checks.
		if (Application.isEnglish())
		{
			rootView = inflater.inflate(R.layout.frag_main_seke_en, container, false);
		}
		else
		{
			rootView = inflater.inflate(R.layout.frag_main_seke, container, false);
		}

		// Taken from the inflated view, so it is the context the inflater was built with.
		context = rootView.getContext();

		ImageView typography = rootView.findViewById(R.id.typography);
		if (Application.isEnglish())
		{
			typography.setImageResource(R.drawable.typography_en);
		}
		else
		{
			typography.setImageResource(R.drawable.typography_fa);
		}

		// Switches the activity's main pager to item 1 and redraws its bottom bar. Tab 2 gets its
		// ic2 icon and orange text, while tabs 1, 4 and 5 get their ic icon and black text. This
		// relies on MainActivity's static views and pager being set before this button can be
		// tapped.
		rootView.findViewById(R.id.go_to_shop).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MainActivity.pager.setCurrentItem(1);
				MainActivity.bottomnav_tab1_ic2.setVisibility(View.GONE);
				MainActivity.bottomnav_tab2_ic2.setVisibility(View.VISIBLE);
				MainActivity.bottomnav_tab4_ic2.setVisibility(View.GONE);
				MainActivity.bottomnav_tab5_ic2.setVisibility(View.GONE);
				MainActivity.bottomnav_tab1_ic.setVisibility(View.VISIBLE);
				MainActivity.bottomnav_tab2_ic.setVisibility(View.GONE);
				MainActivity.bottomnav_tab4_ic.setVisibility(View.VISIBLE);
				MainActivity.bottomnav_tab5_ic.setVisibility(View.VISIBLE);
				MainActivity.bottomnav_tab1_txt.setTextColor(Color.parseColor("#000000"));
				MainActivity.bottomnav_tab2_txt.setTextColor(Color.parseColor("#FF7840"));
				MainActivity.bottomnav_tab4_txt.setTextColor(Color.parseColor("#000000"));
				MainActivity.bottomnav_tab5_txt.setTextColor(Color.parseColor("#000000"));
			}
		});


		title_en = rootView.findViewById(R.id.title_en);
		title_fa = rootView.findViewById(R.id.title_fa);
		// The same language test picks which title block shows and what each page is called. Each
		// index is a pager position, so TITLES[4] names the Follow page.
		if (Application.isEnglish())
		{
			title_en.setVisibility(View.VISIBLE);
			title_fa.setVisibility(View.GONE);
			TITLES[4] = "Follower";
			TITLES[3] = "Like";
			TITLES[2] = "Comment";
			TITLES[1] = "View";
			TITLES[0] = "Blended";
		}
		else
		{
			title_en.setVisibility(View.GONE);
			title_fa.setVisibility(View.VISIBLE);
			TITLES[4] = "فالوور";
			TITLES[3] = "لایک";
			TITLES[2] = "کامنت";
			TITLES[1] = "ویو";
			TITLES[0] = "میکس";
		}

		pager_main = rootView.findViewById(R.id.pager_main);
		// The pages live in this fragment's child manager, so a rebuilt view gets them back with it.
		pager_main.setAdapter(new AdapterPageSefaresh(getChildFragmentManager()));
		// The page-change listener is attached later, in TabChanger, so it is not told about this
		// first selection. The starting highlight of the tab strip therefore comes from the
		// layout's own visibility settings.
		pager_main.setCurrentItem(4);

		// Must come after pager_main is set, since the tab listeners and the page listener all
		// drive it.
		TabChanger();

		return rootView;
	}



	/**
	 * Caches the toolbar and tab views in fields so the listener below can reach them later. It
	 * wires tap targets to pages and registers the one listener that redraws the strip. It reads
	 * rootView and pager_main, so it is only valid after onCreateView has set both.
	 */
	private void TabChanger()
	{
		toolbar = rootView.findViewById(R.id.toolbar);
		toolbar2 = rootView.findViewById(R.id.toolbar2);
		toolbar3 = rootView.findViewById(R.id.toolbar3);
		toolbar4 = rootView.findViewById(R.id.toolbar4);

		tab_1_en = rootView.findViewById(R.id.tab_1_en);
		tab_1_di_red = rootView.findViewById(R.id.tab_1_di_red);
		tab_1_di_blue = rootView.findViewById(R.id.tab_1_di_blue);

		tab_2_en = rootView.findViewById(R.id.tab_2_en);
		tab_2_di_red = rootView.findViewById(R.id.tab_2_di_red);
		tab_2_di_blue = rootView.findViewById(R.id.tab_2_di_blue);

		tab_3_en = rootView.findViewById(R.id.tab_3_en);
		tab_3_di_red = rootView.findViewById(R.id.tab_3_di_red);
		tab_3_di_blue = rootView.findViewById(R.id.tab_3_di_blue);

		tab_4_en = rootView.findViewById(R.id.tab_4_en);
		tab_4_di_red = rootView.findViewById(R.id.tab_4_di_red);

		tab_5_en = rootView.findViewById(R.id.tab_5_en);
		tab_5_di_red = rootView.findViewById(R.id.tab_5_di_red);




		// Tab 1 leads to page 4 (Follow) from either of its unselected looks. Its _en view gets no
		// listener, so taps on the selected tab 1 do nothing here.
		tab_1_di_red.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pager_main.setCurrentItem(4);
			}
		});

		tab_1_di_blue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pager_main.setCurrentItem(4);
			}
		});

		// Tab 2 leads to page 3 (Like), again only through its red and blue unselected views.
		tab_2_di_red.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pager_main.setCurrentItem(3);
			}
		});

		tab_2_di_blue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pager_main.setCurrentItem(3);
			}
		});

		// Tab 3 leads to page 2 (Comment).
		tab_3_di_red.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pager_main.setCurrentItem(2);
			}
		});

		tab_3_di_blue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pager_main.setCurrentItem(2);
			}
		});

		// Tabs 4 and 5 also listen on their _en views, so tapping them while selected asks for the
		// page that is already showing.
		tab_4_en.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pager_main.setCurrentItem(0);
			}
		});

		// Tab 4 leads to page 0 (Blended).
		tab_4_di_red.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pager_main.setCurrentItem(0);
			}
		});

		// Tab 5 leads to page 1 (View).
		tab_5_en.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pager_main.setCurrentItem(1);
			}
		});

		tab_5_di_red.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pager_main.setCurrentItem(1);
			}
		});



        // Every branch sets every tab view and toolbar, so the result depends only on the new
        // position and not on the page before it. For example, selecting page 3 shows toolbar2 and
        // tab_2_en, the blue looks of tabs 1 and 3, and the red looks of tabs 4 and 5. A position
        // outside 0 to 4 changes nothing.
        pager_main.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                if (position == 4)
                {
                    // runOnUiThread runs the Runnable at once when called on the UI thread and
                    // posts it otherwise, so the redraw always happens on the UI thread.
                    MainActivity.activity.runOnUiThread(new Runnable()
					{
                        @Override
                        public void run()
                        {
                            toolbar.setVisibility(View.VISIBLE);
                            toolbar2.setVisibility(View.INVISIBLE);
                            toolbar3.setVisibility(View.INVISIBLE);
                            toolbar4.setVisibility(View.INVISIBLE);

                            tab_1_en.setVisibility(View.VISIBLE);
                            tab_1_di_red.setVisibility(View.GONE);
                            tab_1_di_blue.setVisibility(View.GONE);

                            tab_2_en.setVisibility(View.GONE);
                            tab_2_di_red.setVisibility(View.VISIBLE);
                            tab_2_di_blue.setVisibility(View.GONE);

                            tab_3_en.setVisibility(View.GONE);
                            tab_3_di_red.setVisibility(View.VISIBLE);
                            tab_3_di_blue.setVisibility(View.GONE);

                            tab_4_en.setVisibility(View.GONE);
                            tab_4_di_red.setVisibility(View.VISIBLE);

                            tab_5_en.setVisibility(View.GONE);
                            tab_5_di_red.setVisibility(View.VISIBLE);
                        }
                    });
                }
                else
                {
                    if (position == 3)
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toolbar.setVisibility(View.INVISIBLE);
                                toolbar2.setVisibility(View.VISIBLE);
                                toolbar3.setVisibility(View.INVISIBLE);
                                toolbar4.setVisibility(View.INVISIBLE);

                                tab_1_en.setVisibility(View.GONE);
                                tab_1_di_red.setVisibility(View.GONE);
                                tab_1_di_blue.setVisibility(View.VISIBLE);

                                tab_2_en.setVisibility(View.VISIBLE);
                                tab_2_di_red.setVisibility(View.GONE);
                                tab_2_di_blue.setVisibility(View.GONE);

                                tab_3_en.setVisibility(View.GONE);
                                tab_3_di_red.setVisibility(View.GONE);
                                tab_3_di_blue.setVisibility(View.VISIBLE);

                                tab_4_en.setVisibility(View.GONE);
                                tab_4_di_red.setVisibility(View.VISIBLE);

                                tab_5_en.setVisibility(View.GONE);
                                tab_5_di_red.setVisibility(View.VISIBLE);
                            }
                        });
                        // Returning keeps a matched position from being checked against the later
                        // branches. Position 4 never gets here because the outer if handles it.
                        return;
                    }
                    // Comment page: tab 3 shows its _en view, tabs 1 and 2 show red, and toolbar3
                    // is the visible image.
                    if (position == 2)
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toolbar.setVisibility(View.INVISIBLE);
                                toolbar2.setVisibility(View.INVISIBLE);
                                toolbar3.setVisibility(View.VISIBLE);
                                toolbar4.setVisibility(View.INVISIBLE);

                                tab_1_en.setVisibility(View.GONE);
                                tab_1_di_red.setVisibility(View.VISIBLE);
                                tab_1_di_blue.setVisibility(View.GONE);

                                tab_2_en.setVisibility(View.GONE);
                                tab_2_di_red.setVisibility(View.VISIBLE);
                                tab_2_di_blue.setVisibility(View.GONE);

                                tab_3_en.setVisibility(View.VISIBLE);
                                tab_3_di_red.setVisibility(View.GONE);
                                tab_3_di_blue.setVisibility(View.GONE);

                                tab_4_en.setVisibility(View.GONE);
                                tab_4_di_red.setVisibility(View.VISIBLE);

                                tab_5_en.setVisibility(View.GONE);
                                tab_5_di_red.setVisibility(View.VISIBLE);
                            }
                        });
                        return;
                    }
                    // Blended page: tab 4 shows its _en view and toolbar4 is the visible image,
                    // while every other tab shows its red view.
                    if (position == 0)
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toolbar.setVisibility(View.INVISIBLE);
                                toolbar2.setVisibility(View.INVISIBLE);
                                toolbar3.setVisibility(View.INVISIBLE);
                                toolbar4.setVisibility(View.VISIBLE);

                                tab_1_en.setVisibility(View.GONE);
                                tab_1_di_red.setVisibility(View.VISIBLE);
                                tab_1_di_blue.setVisibility(View.GONE);

                                tab_2_en.setVisibility(View.GONE);
                                tab_2_di_red.setVisibility(View.VISIBLE);
                                tab_2_di_blue.setVisibility(View.GONE);

                                tab_3_en.setVisibility(View.GONE);
                                tab_3_di_red.setVisibility(View.VISIBLE);
                                tab_3_di_blue.setVisibility(View.GONE);

                                tab_4_en.setVisibility(View.VISIBLE);
                                tab_4_di_red.setVisibility(View.GONE);

                                tab_5_en.setVisibility(View.GONE);
                                tab_5_di_red.setVisibility(View.VISIBLE);

                            }
                        });
                        return;
                    }
                    // View page: tab 5 shows its _en view. As for page 2, toolbar3 is the one
                    // visible image.
                    if (position == 1)
                    {
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toolbar.setVisibility(View.INVISIBLE);
                                toolbar2.setVisibility(View.INVISIBLE);
                                toolbar3.setVisibility(View.VISIBLE);
                                toolbar4.setVisibility(View.INVISIBLE);

                                tab_1_en.setVisibility(View.GONE);
                                tab_1_di_red.setVisibility(View.VISIBLE);
                                tab_1_di_blue.setVisibility(View.GONE);

                                tab_2_en.setVisibility(View.GONE);
                                tab_2_di_red.setVisibility(View.VISIBLE);
                                tab_2_di_blue.setVisibility(View.GONE);

                                tab_3_en.setVisibility(View.GONE);
                                tab_3_di_red.setVisibility(View.VISIBLE);
                                tab_3_di_blue.setVisibility(View.GONE);

                                tab_4_en.setVisibility(View.GONE);
                                tab_4_di_red.setVisibility(View.VISIBLE);

                                tab_5_en.setVisibility(View.VISIBLE);
                                tab_5_di_red.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            }
        });
	}
}
