/*
 * Shows a four-page introduction in a ViewPager, with dot indicators, Skip, Next and Start
 * buttons, and a background that blends between page colours during scrolling. Selecting the last
 * page saves OnboardingCompleted as "true" in the general settings, hides Skip and Next, and shows
 * Start. A lastPageReached flag then freezes the page-change handling. Every exit button simply
 * finishes the activity. The adapter, the dots and the Next button all index the layouts array for
 * the page order.
 */
package de.welnenor.android.calendar.core.activities;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;

public class OnboardingActivity extends AppCompatActivity {
  private TextView[] dots;
  private int[] layouts;
  private Button btnSkip, btnNext, btnStart;
  private ViewPager viewPager;
  private LinearLayout dotsLayout;
  private MyViewPagerAdapter myViewPagerAdapter;
  /**
   * Set to true once the last page is selected and never reset. It stops further page-selection
   * updates and leaves the dot indicator empty.
   */
  private boolean lastPageReached = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // Wrapped in a try because getSupportActionBar returns null when the theme has no action
      // bar.
      getSupportActionBar().hide();
    } catch (NullPointerException ignored) {}

    if (Build.VERSION.SDK_INT >= 21) {
      // Lets the layout extend under the status bar, which changeStatusBarColor makes transparent.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    setContentView(R.layout.activity_onboarding);

    RelativeLayout root = (RelativeLayout) findViewById(R.id.root);

    viewPager = (ViewPager) findViewById(R.id.view_pager);
    dotsLayout = (LinearLayout) findViewById(R.id.page_dots_indicator);
    btnSkip = (Button) findViewById(R.id.button_skip);
    btnNext = (Button) findViewById(R.id.button_next);
    btnStart = (Button) findViewById(R.id.button_start);

    layouts = new int[] {
        R.layout.onboarding_slide_welcome,
        R.layout.onboarding_slide1,
        R.layout.onboarding_slide2,
        R.layout.onboarding_slide3
    };

    // Must follow the assignments above, because addBottomDots reads layouts, dotsLayout and both
    // buttons.
    addBottomDots(0);

    changeStatusBarColor();

    myViewPagerAdapter = new MyViewPagerAdapter();
    viewPager.setAdapter(myViewPagerAdapter);
    viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

    btnSkip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startLauncherApp();
      }
    });

    btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int current = getItem(+1);
        // From the last page (index 3), getItem(+1) gives 4, which equals layouts.length, so the
        // activity finishes instead of paging.
        if (current < layouts.length) {
          viewPager.setCurrentItem(current);
        } else {
          startLauncherApp();
        }
      }
    });

    btnStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startLauncherApp();
      }
    });
  }

  /**
   * Rebuilds the indicator on every call: all dots are grey, and the current one is larger and in
   * the highlight colour. On page 0, whose background is white, the highlight is blue and Skip and
   * Next are grey. On the other pages both buttons are white.
   */
  private void addBottomDots(int currentPage) {
    dots = new TextView[layouts.length];

    final int[] selectedBlue = { Color.WHITE };
    final int[] selectedGrey = { Color.rgb(153, 153, 153) };

    if (currentPage == 0) {
      selectedBlue[0] = Color.rgb(63, 81, 181);
      btnNext.setTextColor(Color.rgb(153, 153, 153));
      btnSkip.setTextColor(Color.rgb(153, 153, 153));
    } else {
      btnNext.setTextColor(Color.WHITE);
      btnSkip.setTextColor(Color.WHITE);
    }

    dotsLayout.removeAllViews();

    // Once the last page has been reached, the indicator is left empty.
    if (lastPageReached) {
      return;
    }

    for (int i = 0; i < dots.length; i++) {
      dots[i] = new TextView(this);
      dots[i].setText(Html.fromHtml("&#8226;"));
      dots[i].setTextSize(30);
      dots[i].setTextColor(selectedGrey[0]);
      dotsLayout.addView(dots[i]);
    }

    if (dots.length > 0)
      dots[currentPage].setTextColor(selectedBlue[0]);
    dots[currentPage].setTextSize(35);
  }

  private int getItem(int i) {
    return viewPager.getCurrentItem() + i;
  }

  private void startLauncherApp() {
    finish();
  }

  ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override public void onPageSelected(int position) {
      // Once set, swiping back to earlier pages keeps the Start button and skips the dot updates.
      if (lastPageReached) {
        return;
      }
      // Reaching the last index (3 with four pages) saves the flag that GeneralSettingsActivity
      // checks at start, then swaps Next for Start.
      if (position == layouts.length - 1) {
        btnSkip.setVisibility(View.GONE);
        lastPageReached = true;

        SettingsManager.getInstance().save(OnboardingActivity.this, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.OnboardingCompleted, "true"));

        btnStart.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
      }
      addBottomDots(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Entry i is the background for page i. While dragging from page position toward the next
      // page, positionOffset runs from 0 to 1 and blends entry position into entry position + 1;
      // for example, offset 0.5 at position 1 lands between entries 1 and 2. The position < 3
      // check keeps position + 1 inside the four-entry array, and the last page uses the last
      // colour.
      Integer[] colorList = { Color.WHITE, Color.rgb(215, 74, 72), Color.rgb(0, 105, 92), Color.rgb(63, 81, 181) };
      if (position < layouts.length - 1 && position < 3){
        viewPager.setBackgroundColor((Integer)new ArgbEvaluator().evaluate(positionOffset, colorList[position], colorList[position + 1]));
      } else {
        viewPager.setBackgroundColor(colorList[3]);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
  };

  private void changeStatusBarColor() {
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    }
  }

  public class MyViewPagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;

    public MyViewPagerAdapter() {}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // A fresh view is inflated for the page, added to the container and returned as the page
      // key, which isViewFromObject matches by identity and destroyItem removes.
      View view = layoutInflater.inflate(layouts[position], container, false);
      container.addView(view);

      return view;
    }

    @Override
    public int getCount() {
      return layouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
      return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      View view = (View) object;
      container.removeView(view);
    }
  }
}
