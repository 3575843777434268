/*
 * Displays the static about layout; setPresenter ignores its argument, so this view never calls a
 * presenter.
 */
package com.velbedex.geocollect.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velbedex.geocollect.R;

public class AboutFragment extends Fragment implements AboutContract.View {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the inflated view is not attached here; the fragment manager adds it to
        // the container.
        return inflater.inflate(R.layout.about_frag, container, false);
    }

    @Override
    public void setPresenter(AboutContract.Presenter presenter) {

    }
}
