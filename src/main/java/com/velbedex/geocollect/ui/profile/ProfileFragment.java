/*
 * Profile view: on view creation it binds five text views and calls start on the presenter, which
 * pushes the logged-in user back through displayProfile to fill them. setPresenter must have been
 * called before onCreateView, or mPresenter is still null there.
 */
package com.velbedex.geocollect.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.User;

public class ProfileFragment extends Fragment implements ProfileContract.View {
    private ProfileContract.Presenter mPresenter;
    private TextView mtvVehicalId;
    private TextView mtvArea;
    private TextView mtvVehicalType;
    private TextView mtvName;
    private TextView mtvUsername;

    public static ProfileFragment newInstance(){
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_frag, container, false);
        // mapping must run before start, because start reaches displayProfile in the same call and
        // writes into these fields.
        mapping(view);
        mPresenter.start();
        return view;
    }

    private void mapping(View view){
        mtvVehicalId = (TextView) view.findViewById(R.id.tvVehicalId);
        mtvArea = (TextView) view.findViewById(R.id.tvArea);
        mtvVehicalType = (TextView) view.findViewById(R.id.tvVehicalType);
        mtvName = (TextView) view.findViewById(R.id.tvName);
        mtvUsername = (TextView) view.findViewById(R.id.tvUsername);
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void displayProfile(User profile) {
        // The vehicle id goes through toString and is guarded, so a null id keeps the layout's
        // text; area, vehicle type and username are set directly.
        if(profile.getVehicalId() != null) {
            mtvVehicalId.setText(profile.getVehicalId().toString());
        }
        mtvArea.setText(profile.getArea());
        mtvVehicalType.setText(profile.getVehicalType());
        // The same guard applies to the full name: null leaves the text view unchanged.
        if(profile.getFullname() != null) {
            mtvName.setText(profile.getFullname());
        }
        mtvUsername.setText(profile.getUsername());
    }
}
