/*
 * Login screen view that reads the username and password and forwards them to the presenter on a
 * button click or keyboard submit. It shows the error text, network notice, toasts and progress
 * dialog the presenter asks for. The presenter must be injected through setPresenter before the
 * view is created, since onCreateView binds the widgets and then calls start, which may open the
 * map at once. openMapUI starts MapActivity and passes whether the map follows a fresh login.
 */
package com.velbedex.geocollect.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.ui.map.MapActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoginFragment extends Fragment implements LoginContract.View {

    /**
     * Set only by setPresenter; used by both submit paths and by onCreateView.
     */
    private LoginContract.Presenter mLoginPresenter;
    private EditText metUsername;
    private Button mbtnLogin;
    private EditText metPassword;
    private TextView mtvError;

    private TextView mtvNetworkUnavailable;
    private TextView mtvCloseDetailPanel;
    private ProgressDialog mProgressDialog;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_frag, container, false);

        mapping(root);

        // Called after mapping so the widgets and progress dialog exist before the presenter can
        // touch them.
        mLoginPresenter.start();

        return root;
    }

    private void mapping(View root) {
        metPassword = root.findViewById(R.id.etPassword);
        metUsername = root.findViewById(R.id.etUsername);
        mbtnLogin = root.findViewById(R.id.btnLogin);
        mtvError = root.findViewById(R.id.tvError);
        mtvNetworkUnavailable = root.findViewById(R.id.tvNetworkUnavailable);
        mtvNetworkUnavailable.setVisibility(View.GONE);

        // Submits on the keyboard's search or done action, or on an Enter key press that is not
        // Shift+Enter. The event may be null for plain editor actions, hence the null checks.
        metPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (event == null || !event.isShiftPressed()) {
                        String username = metUsername.getText().toString();
                        String password = metPassword.getText().toString();
                        mLoginPresenter.login(username, password);
                        return true;
                    }
                }
                // Returning false lets the editor handle every other action, including the release
                // of the Enter key.
                return false;
            }
        });

        mbtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = metUsername.getText().toString();
                String password = metPassword.getText().toString();
                mLoginPresenter.login(username, password);
            }
        });
        // The error text starts hidden and is shown only by showLoginFailed.
        mtvError.setVisibility(View.GONE);

        // Created here while the activity is available, because initProgressDialog reads its
        // strings through getActivity().
        initProgressDialog();
    }

    @Override
    public void openMapUI(boolean isAfterLogin) {
        // Clears any earlier error text before leaving for the map.
        mtvError.setVisibility(View.GONE);
        Intent intent = new Intent(getContext(), MapActivity.class);
        intent.putExtra(AppConstant.IS_AFTER_LOGIN, isAfterLogin);
        startActivity(intent);
    }

    @Override
    public void showLoginFailed() {
        mtvError.setVisibility(View.VISIBLE);
        // Also hides the progress dialog, so failure paths need no separate hide call.
        hideProgressDialog();
    }

    @Override
    public void hideNetworkUnavailable() {
        mtvNetworkUnavailable.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkUnavailable() {
        mtvNetworkUnavailable.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String message) {
        // When the fragment is detached the toast is skipped and a log entry is written, since
        // presenter callbacks can arrive after the screen is gone.
        if (getActivity() == null) {
            Log.i(AppConstant.LOG_KEY, "getAcitivty() is null");
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void initProgressDialog() {
        // Each call replaces the dialog, with its title and message taken from string resources.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getActivity().getText(R.string.sending_request));
        mProgressDialog.setMessage(getActivity().getText(R.string.wait_please));
    }

    @Override
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // Creating the dialog first avoids a null reference if hide runs before setup; hide keeps
        // the dialog object for reuse.
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        mProgressDialog.hide();
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mLoginPresenter = presenter;
    }
}
