/*
 * Callback for reporting an empty list, carrying a message resource id, a message text and a
 * fragment class.
 */
package com.fensator.mobile.tuportal.view.fragment.listener;

import android.app.Fragment;

public interface EmptyListListener {
  void onEmptyList(int messageId, String message, Class<? extends Fragment> fragmentClass);
}
