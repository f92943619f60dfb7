/*
 * Builds and commits fragment transactions for one FragmentManager through a fluent API. show
 * returns a ShowFragmentBuilder and hide returns a HideFragmentBuilder; each collects options
 * until its commit calls back into the private showFragment or hideFragment. Fragments are tagged
 * with their class name, optionally plus a suffix, and the same names are used to find, check and
 * pop them. Back-stack entries are named by the plain class name, so popBackStackImmediate(Class)
 * matches entries pushed by showFragment.
 */
package com.fensator.mobile.tuportal.view.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.fensator.mobile.tuportal.R;
import com.velnoza.androidlogger.Logger;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Wraps one FragmentManager. Instances are cached per FragmentManager in a WeakHashMap, so
 * repeated getManager calls return the same object. The cached values are weak too, because each
 * holds its key, so an old FragmentManager and its activity can still be collected.
 */
public class FragmentTransactionManager {
  private static WeakHashMap<FragmentManager, WeakReference<FragmentTransactionManager>> managers
      = new WeakHashMap<>();
  private FragmentManager fragmentManager;

  public static FragmentTransactionManager getManager(FragmentManager fragmentManager) {
    if (fragmentManager == null) {
      // Callers that chain on the result, as the fragments do, would then throw a
      // NullPointerException.
      return null;
    }
    WeakReference<FragmentTransactionManager> cached = managers.get(fragmentManager);
    // The entry can exist while its manager has been collected; a new manager is then created and
    // overwrites the entry.
    FragmentTransactionManager manager = cached == null ? null : cached.get();
    return manager != null ? manager : createNewManager(fragmentManager);
  }

  private static FragmentTransactionManager createNewManager(FragmentManager fragmentManager) {
    FragmentTransactionManager manager = new FragmentTransactionManager(fragmentManager);
    managers.put(fragmentManager, new WeakReference<>(manager));
    return manager;
  }

  private FragmentTransactionManager(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }

  /**
   * Tags are the fully qualified class name, e.g. TermsFragment.class gives
   * "com.fensator.mobile.tuportal.view.fragment.TermsFragment". With postfix "2" it becomes
   * "...TermsFragment_2".
   */
  public static String getFragmentName(Class<? extends Fragment> clazz) {
    return clazz.getName();
  }

  public static String getFragmentName(Class<? extends Fragment> clazz, String postfix) {
    // String concatenation turns a null postfix into "_null".
    return clazz.getName() + "_" + postfix;
  }

  public boolean isFragmentVisible(Class<? extends Fragment> clazz) {
    return isFragmentVisible(getFragmentName(clazz));
  }

  public boolean isFragmentVisible(Class<? extends Fragment> clazz, String postfix) {
    return isFragmentVisible(getFragmentName(clazz, postfix));
  }

  public boolean isFragmentVisible(String tag) {
    // "Visible" only means findFragmentByTag finds a fragment with this tag. Whether it is hidden
    // is not checked.
    return getFragment(tag) != null;
  }

  public Fragment getFragment(Class<? extends Fragment> clazz) {
    return fragmentManager.findFragmentByTag(getFragmentName(clazz));
  }

  public Fragment getFragment(Class<? extends Fragment> clazz, String postfix) {
    return fragmentManager.findFragmentByTag(getFragmentName(clazz, postfix));
  }

  public Fragment getFragment(String tag) {
    return fragmentManager.findFragmentByTag(tag);
  }

  public HideFragmentBuilder hide(Class<? extends Fragment> clazz) {
    return hide(getFragmentName(clazz));
  }

  public HideFragmentBuilder hide(Class<? extends Fragment> clazz, String postfix) {
    return hide(getFragmentName(clazz, postfix));
  }

  public HideFragmentBuilder hide(String tag) {
    // An unknown tag gives a builder that holds null, and its commit then does nothing.
    return new HideFragmentBuilder(this, getFragment(tag));
  }

  public HideFragmentBuilder hide(Fragment fragment) {
    return new HideFragmentBuilder(this, fragment);
  }

  public void clearBackStackImmediate() {
    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. This version runs it at once,
    // while clearBackStack only queues it.
    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  public void clearBackStack() {
    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  public boolean popBackStackImmediate(Class<? extends Fragment> clazz) {
    // Pops back to and including the most recent entry named after the class, as pushed by
    // showFragment.
    return fragmentManager.popBackStackImmediate(getFragmentName(clazz),
        FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  private void hideFragment(Fragment fragment, Animation animation) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    if (fragment != null) {
      addAnimation(transaction, animation);
      try {
        // The fragment is removed, not hidden. commit throws IllegalStateException once state is
        // saved; that exception is caught and logged, so the removal is skipped.
        transaction.remove(fragment).commit();
        Logger.info("Fragment " + fragment.getTag() + " removed");
      } catch (Exception e) {
        Logger.warning(e);
      }
    }
  }

  public ShowFragmentBuilder show(int containerId, Fragment fragment) {
    return new ShowFragmentBuilder(this, containerId, fragment);
  }

  private void showFragment(int containerViewId, Fragment fragment, String tag, boolean replace,
      Animation animation, Fragment itemToRemove, boolean push, boolean popLast) {
    FragmentTransaction transaction;

    transaction = fragmentManager.beginTransaction();

    addAnimation(transaction, animation);

    if (popLast) {
      Logger.debug("popLast");
      // popBackStack only queues the pop. It is queued before this transaction's commit, so it
      // runs first and the new entry ends up in place of the old top entry.
      fragmentManager.popBackStack();
    }
    if (push) {
      Logger.debug("push", FragmentTransactionManager.getFragmentName(fragment.getClass()));
      // The entry name ignores any tag suffix, so entries with different suffixes share one
      // back-stack name.
      transaction.addToBackStack(FragmentTransactionManager.getFragmentName(fragment.getClass()));
    }
    if (itemToRemove != null) {
      transaction.remove(itemToRemove);
      Logger.info("Remove fragment: " + itemToRemove.getTag());
    }
    if (replace) {
      // replace removes every fragment in the container before adding; add places the new one on
      // top of them.
      transaction.replace(containerViewId, fragment, tag);
      Logger.info("Fragment replaced by: " + tag);
    } else {
      transaction.add(containerViewId, fragment, tag);
      Logger.info("Add fragment: " + tag);
    }
    // Committing allowing state loss avoids the exception after onSaveInstanceState, but such a
    // transaction can be lost if the activity is restored.
    transaction.commitAllowingStateLoss();
  }

  private void addAnimation(FragmentTransaction transaction, Animation animation) {
    // 0 means no animation. NONE has no case, so both stay 0 and setCustomAnimations is skipped.
    int in = 0;
    int out = 0;

    if (animation != null) {
      switch (animation) {
        case SLIDE_TOP:
          in = R.animator.slide_in_top;
          out = R.animator.slide_out_bottom;
          break;
        case SLIDE_BOTTOM:
          in = R.animator.slide_in_bottom;
          out = R.animator.slide_out_top;
          break;
        case SLIDE_LEFT:
          in = R.animator.slide_in_left;
          out = R.animator.slide_out_right;
          break;
        case SLIDE_RIGHT:
          in = R.animator.slide_in_right;
          out = R.animator.slide_out_left;
          break;
        case FADE:
          in = R.animator.fade_in;
          out = R.animator.fade_out;
          break;
        case FADE_IN:
          in = R.animator.fade_in;
          // The new fragment fades in while the outgoing one holds still.
          out = R.animator.hold;
          break;
      }
      if (in != 0 || out != 0) {
        transaction.setCustomAnimations(in, out);
      }
    }
  }

  public static class ShowFragmentBuilder {
    private Animation animation;

    private FragmentTransactionManager manager;
    private int containerId;
    private String tag;
    private Fragment fragment;

    /**
     * By default the builder adds without touching the back stack and removes nothing.
     */
    private boolean replace = false;
    private boolean pushOnStack;
    private boolean popLastFromStack;
    private Fragment hideFragment;

    ShowFragmentBuilder(FragmentTransactionManager manager, int containerId, Fragment fragment) {
      this.manager = manager;
      this.containerId = containerId;
      this.fragment = fragment;
      // Defaults to the class name. addTagSufix rebuilds it from the class, so only the last
      // suffix counts.
      tag = getFragmentName(fragment.getClass());
    }

    public ShowFragmentBuilder animate(Animation animation) {
      this.animation = animation;
      return this;
    }

    public ShowFragmentBuilder pushOnBackStack() {
      this.pushOnStack = true;
      return this;
    }

    public ShowFragmentBuilder popLastFromBackStack() {
      this.popLastFromStack = true;
      return this;
    }

    public ShowFragmentBuilder replaceOld() {
      this.replace = true;
      return this;
    }

    public ShowFragmentBuilder addTagSufix(String postfix) {
      tag = getFragmentName(fragment.getClass(), postfix);
      return this;
    }

    public void commit() {
      // The fragment set through hide is removed in the same transaction, not merely hidden.
      manager.showFragment(containerId, fragment, tag, replace, animation, hideFragment,
          pushOnStack, popLastFromStack);
    }

    public ShowFragmentBuilder hide(Fragment fragment) {
      hideFragment = fragment;
      return this;
    }

    public ShowFragmentBuilder hide(String tag) {
      // The lookup happens now, not at commit. An unknown tag stores null, so nothing is removed.
      return hide(manager.getFragment(tag));
    }

    public ShowFragmentBuilder hide(Class<? extends Fragment> clazz) {
      return hide(FragmentTransactionManager.getFragmentName(clazz));
    }
  }

  public static class HideFragmentBuilder {
    private FragmentTransactionManager manager;
    private Fragment fragment;
    private Animation animation;

    HideFragmentBuilder(FragmentTransactionManager manager, Fragment fragment) {
      this.manager = manager;
      this.fragment = fragment;
    }

    public HideFragmentBuilder animate(Animation animation) {
      this.animation = animation;
      return this;
    }

    public void commit() {
      manager.hideFragment(fragment, animation);
    }
  }

  public enum Animation {
    SLIDE_TOP, SLIDE_BOTTOM, SLIDE_LEFT, SLIDE_RIGHT, FADE, FADE_IN, NONE
  }
}
