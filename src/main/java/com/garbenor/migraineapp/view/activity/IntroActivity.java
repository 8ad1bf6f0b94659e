/*
 * Onboarding pager made of image slides, a welcome page and an optional last page holding a login
 * or signup fragment. With pageCount 6, positions 0 to 3 are slides, 4 is the welcome page and 5
 * is that fragment. The adapter normally reports 5 pages. showFragment grows it to 6 and moves to
 * the new page. Settling on the welcome page shrinks it again. Launch extras can open the pager
 * straight on the welcome or login page, and some activity results are passed on to the login and
 * signup fragments.
 */
package com.garbenor.migraineapp.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.fragment.LoginFragment;
import com.garbenor.migraineapp.view.fragment.SignupFragment;
import com.garbenor.migraineapp.view.fragment.SlideFragment;
import com.garbenor.migraineapp.view.fragment.WelcomeFragment;

import java.util.List;
import java.util.Locale;

public class IntroActivity extends AuthBaseActivity {

  private ViewPager viewPager;

  /**
   * Shared by the activity and the adapter: 4 slides, plus welcome, plus the login or signup page,
   * give 6.
   */
  private static int pageCount = 6;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.introduction_slide);

    viewPager = (ViewPager) findViewById(R.id.introduction_slide);
    IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(adapter);

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

      private boolean welcomeSelected = false;

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}


      @Override
      public void onPageSelected(int position) {
        welcomeSelected = false;

        // Position 4 is tracked as the welcome page and positions 0 to 3 as INTRO_SWIPE_TO_0
        // through 3. Position 5 gets no event here, because showLoginScreen and showSignupScreen
        // track their own.
        if (position == pageCount - 2) {
          MainApplication.trackEvent(IntroActivity.this, "INTRO_SWIPE_TO_WELCOME");
          welcomeSelected = true;
        }
        if (position < pageCount - 2) {
          MainApplication.trackEvent(IntroActivity.this,
              String.format(Locale.ENGLISH, "INTRO_SWIPE_TO_%d", position));
        }

        // hide the soft keyboard
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        // The page is dropped only once scrolling is idle, so the adapter does not shrink during
        // the swipe.
        if (welcomeSelected && state == ViewPager.SCROLL_STATE_IDLE) {
          // once the welcome page is shown, drop the login or signup page again
          ((IntroPagerAdapter) viewPager.getAdapter()).resetToSlides();
        }

      }
    };
    viewPager.addOnPageChangeListener(pageChangeListener);

    // When both extras are set, the welcome extra wins.
    if (getIntent().getBooleanExtra("shouldShowWelcomeScreen", false)) {
      viewPager.setCurrentItem(pageCount - 2);
    } else if (getIntent().getBooleanExtra("shouldShowLoginScreen", false)) {
      showLoginScreen(null);
    }

  }


  public static Intent createLoginIntent(Activity activity) {
    Intent intent = new Intent(activity, IntroActivity.class);
    intent.putExtra("shouldShowLoginScreen", true);
    return intent;
  }

  public static Intent createWelcomeIntent(Activity activity, boolean shouldHideCreateUI) {
    Intent intent = new Intent(activity, IntroActivity.class);
    intent.putExtra("shouldShowWelcomeScreen", true);
    if (shouldHideCreateUI) {
      intent.putExtra("shouldHideCreateAccountUI", true);
    }
    return intent;
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // A 321 result with RESULT_OK closes the intro; results for 1001 and 1002 are passed to every
    // login or signup fragment the manager holds.
    if (321 == requestCode && resultCode == RESULT_OK) {
      this.finish();
    } else if (1001 == requestCode
        || 1002 == requestCode) {
      // forward the result to the signup and login fragments
      List<Fragment> fragments = getSupportFragmentManager().getFragments();
      for (Fragment fragment : fragments) {
        if (fragment instanceof SignupFragment || fragment instanceof LoginFragment) {
          fragment.onActivityResult(requestCode, resultCode, intent);
        }
      }
    }

  }

  /**
   * Shows the given fragment as the last page; the bundle may be null.
   */
  private void showFragment(Fragment fragment, Bundle bundle) {
    // The adapter is first reset to 5 pages. setCurrentItem(5) is clamped by ViewPager to the
    // welcome page at 4. The new fragment then raises the count to 6, and setCurrentItem(6) is
    // clamped to the new last page at 5.
    if (bundle == null) {
      bundle = new Bundle();
    }
    fragment.setArguments(bundle);
    ((IntroPagerAdapter) viewPager.getAdapter()).resetToSlides();
    viewPager.setCurrentItem(pageCount - 1);
    ((IntroPagerAdapter) viewPager.getAdapter()).showPendingFragment(fragment);
    viewPager.setCurrentItem(pageCount);
  }

  public void showSignupScreen(Bundle bundle) {
    MainApplication.trackEvent(IntroActivity.this, "INTRO_SWIPE_TO_SIGNUP");
    Fragment fragment = new SignupFragment();
    showFragment(fragment, bundle);
  }

  public void showLoginScreen(Bundle bundle) {
    MainApplication.trackEvent(IntroActivity.this, "INTRO_SWIPE_TO_LOGIN");
    Fragment fragment = new LoginFragment();
    showFragment(fragment, bundle);
  }

  @Override
  public void onBackPressed() {
    // Back moves one page left and leaves the activity only from page 0.
    if (viewPager.getCurrentItem() > 0) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    } else {
      super.onBackPressed();
    }

  }

  public static class IntroPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment pendingFragment;

    /**
     * Shadows the static count and starts at 5, so the login or signup page is hidden until
     * showPendingFragment raises it.
     */
    private int pageCount = IntroActivity.pageCount - 1;

    private boolean hasPendingFragment = false;

    public IntroPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return pageCount;
    }

    public void setPageCount(int newCount) {
      this.pageCount = newCount;
    }

    /**
     * Looks up the drawable by name, so position i uses introduction_slide_image_i.
     * Resources.getIdentifier returns 0 when no such drawable exists.
     */
    private int getSlideImageId(int position) {
      String name =
          String.format(Locale.ENGLISH, "drawable/introduction_slide_image_%d", position);
      return MainApplication.getAppContext().getResources().getIdentifier(name, null,
          MainApplication.getAppContext().getPackageName());
    }

    @Override
    public Fragment getItem(int i) {
      Fragment fragment = null;
      // Positions 0 to 3 get slides, 4 gets a new WelcomeFragment and 5 gets whatever fragment was
      // last passed to showPendingFragment.
      if (i < IntroActivity.pageCount - 2) {
        fragment = SlideFragment.newInstance(getSlideImageId(i));
      } else if (i == IntroActivity.pageCount - 2) {
        fragment = new WelcomeFragment();
      } else if (i == IntroActivity.pageCount - 1) {
        fragment = pendingFragment;
      }
      return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
      // Once the pending page has been dropped, any page of the same class as the pending fragment
      // returns POSITION_NONE. This makes the pager remove the stale login or signup page after
      // notifyDataSetChanged, while every other page keeps its default position.
      if (pendingFragment != null
          && (!hasPendingFragment && object.getClass() == pendingFragment.getClass())) {
        return POSITION_NONE;
      }
      return super.getItemPosition(object);
    }

    /**
     * Hides the last page by lowering the count to 5 and clearing the flag that getItemPosition
     * checks.
     */
    public void resetToSlides() {
      hasPendingFragment = false;
      setPageCount(IntroActivity.pageCount - 1);
      notifyDataSetChanged();
    }

    /**
     * Stores the fragment for position 5 and raises the count to 6. showFragment calls
     * resetToSlides first, so a page of the old fragment is removed before this one appears.
     */
    public void showPendingFragment(Fragment fragment) {
      this.pendingFragment = fragment;
      hasPendingFragment = true;
      setPageCount(IntroActivity.pageCount);
      notifyDataSetChanged();
    }
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, IntroActivity.class);
  }


}
