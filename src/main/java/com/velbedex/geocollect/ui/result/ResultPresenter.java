/*
 * Loads the logged user's results and hands them to the view. start calls getResult, which takes
 * the current username from the user repository and asks the result repository for that user's
 * results. The callback shows the list on success or a toast on failure.
 */
package com.velbedex.geocollect.ui.result;

import com.velbedex.geocollect.data.Result;
import com.velbedex.geocollect.data.source.ResultDataSource;
import com.velbedex.geocollect.data.source.ResultRepository;
import com.velbedex.geocollect.data.source.UserRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to user actions from the UI ({@link ResultFragment}), retrieves the data, and updates the
 * UI as required.
 */
public class ResultPresenter implements ResultContract.Presenter {

    private UserRepository mUserRepository;
    private ResultRepository mResultRepository;
    private ResultContract.View mView;

    public ResultPresenter() {
    }

    public ResultPresenter(ResultContract.View view, UserRepository userRepository, ResultRepository resultRepository) {
        mUserRepository = userRepository;
        mResultRepository = resultRepository;
        mView = view;

        // Registering here lets the fragment call start() in onCreateView, so this constructor
        // must run before the fragment's view is created.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        getResult();
    }

    @Override
    public void getResult() {
        List<Result> results = new ArrayList<Result>();
        String userName = mUserRepository.getLoggedUser().getUsername();
        mResultRepository.getResults(userName, new ResultDataSource.GetListResultsCallback() {
            @Override
            public void onSuccess(List<Result> results) {
                mView.displayResults(results);
            }

            @Override
            public void onFailed(Exception e) {
                // The toast shows a fixed prefix followed by the exception's message; a null
                // message appears as the word null.
                mView.showToast("Lỗi: " + e.getMessage());
            }
        });
    }
}
