/*
 * Supplies the support screen's content by inflating the support_frag layout; it holds no state,
 * and the presenter handed to setPresenter is not stored.
 */
package com.velbedex.geocollect.ui.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velbedex.geocollect.R;

public class SupportFragment extends Fragment implements SupportContract.View {

    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.support_frag, container, false);
    }

    @Override
    public void setPresenter(SupportContract.Presenter presenter) {

    }
}
