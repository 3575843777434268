/*
 * Shows two text links that each open an external report page. Tapping one builds an ACTION_VIEW
 * intent from a URL constant and starts it, letting the system pick the app that handles the link.
 * The click listeners are wired in mapping during onCreateView, so they exist only once the view
 * is inflated.
 */
package com.velbedex.geocollect.ui.report;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velbedex.geocollect.R;
import com.velbedex.geocollect.appconstants.AppConstant;

/**
 * Shows links that open the external report forms.
 */
public class ReportFragment extends Fragment implements ReportContract.View {

    private TextView mtvReportCamera, mtvReportMobileApp;
    private ReportContract.Presenter mPresenter;

    public static ReportFragment newInstance() {
        return new ReportFragment();
    }

    public ReportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void mapping(View view){
        mtvReportCamera = (TextView) view.findViewById(R.id.tvReportCamera);
        // Each listener calls the View method directly, so a tap opens its page without going
        // through the presenter.
        mtvReportCamera.setOnClickListener(v -> openReportCameraUrl());

        mtvReportMobileApp = (TextView) view.findViewById(R.id.tvReportMobileApp);
        mtvReportMobileApp.setOnClickListener(v -> openReportMobileAppUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.report_frag,
                container,
                false);

        mapping(view);

        return view;
    }

    @Override
    public void setPresenter(ReportContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void openReportMobileAppUrl() {
        // Uri.parse does not validate the string, so the constant is handed as is to whichever
        // activity handles ACTION_VIEW.
        Uri uri = Uri.parse(AppConstant.REPORT_MOBILE_APP_URL);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    @Override
    public void openReportCameraUrl() {
        Uri uri = Uri.parse(AppConstant.REPORT_CAMERA_URL);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }
}
