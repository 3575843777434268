/*
 * Shows the logged user's results in a vertical RecyclerView, with a progress dialog, driven by a
 * presenter through the ResultContract.View calls. setPresenter must run before onCreateView,
 * because onCreateView starts the presenter right after binding the views. displayResults switches
 * from the no-result panel to the list panel and either builds the inner adapter around the given
 * list or refills the list it already holds. The inner adapter binds each Result to a row showing
 * its date and raw value, and its filter swaps the list the rows are read from.
 */
package com.velbedex.geocollect.ui.result;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Result;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Display the list of results of the logged user
 */
public class ResultFragment extends Fragment implements ResultContract.View{

    /**
     * Set through setPresenter by the presenter's constructor; onCreateView calls start() on it.
     */
    private ResultContract.Presenter mPresenter;
    private RecyclerView mRvResult;
    /**
     * The same list object the adapter was built with, so refilling it in place changes what the
     * adapter shows.
     */
    private List<Result> mResults;
    /**
     * Null until the first displayResults call; kept while the fragment lives so mapping can
     * reattach it to a recreated view.
     */
    private ResultRecyclerViewAdapter mResultRecyclerViewAdapter;
    private LinearLayout mllNoResult, mllHaveResult;
    /**
     * Created lazily by showProgressDialog or hideProgressDialog and reused until onDestroy
     * dismisses it.
     */
    private ProgressDialog mProgressDialog;

    public static ResultFragment newInstance() {
        return new ResultFragment();
    }

    public ResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.result_frag,
                container,
                false);

        mapping(view);

        // Triggers the first load; mapping must run first because the results may arrive into
        // mllNoResult, mllHaveResult and mRvResult.
        mPresenter.start();

        return view;
    }

    private void mapping(View view){
        mllNoResult = (LinearLayout) view.findViewById(R.id.llNoResult);
        mllHaveResult = (LinearLayout) view.findViewById(R.id.llHaveResult);
        mRvResult = (RecyclerView) view.findViewById(R.id.rvResult);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRvResult.setLayoutManager(linearLayoutManager);
        // A recreated view takes the adapter that this fragment already holds, if any.
        mRvResult.setAdapter(mResultRecyclerViewAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is only hidden between loads; it is dismissed with the screen.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void setPresenter(ResultContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void displayResults(List<Result> results) {
        mllNoResult.setVisibility(View.GONE);
        mllHaveResult.setVisibility(View.VISIBLE);
        // The first load builds the adapter around the given list; later loads copy into mResults
        // and notify, keeping the same adapter and list object.
        if (mResultRecyclerViewAdapter == null) {
            mResults = results;
            mResultRecyclerViewAdapter = new ResultRecyclerViewAdapter(results, getContext(), this);
            mRvResult.setAdapter(mResultRecyclerViewAdapter);
        } else {
            // Clearing before addAll replaces the rows instead of appending: 3 old rows and 2 new
            // results leave 2 rows.
            mResults.clear();
            mResults.addAll(results);
            mResultRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initProgressDialog() {
        // Uses the hosting activity for the context and the title and message strings, so the
        // fragment must be attached when this runs.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getActivity().getText(R.string.sending_request));
        mProgressDialog.setMessage(getActivity().getText(R.string.wait_please));
    }

    @Override
    public void showProgressDialog() {
        if (mProgressDialog == null){
            initProgressDialog();
        }
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // Creates the dialog if none exists, so hide() has an object to act on even when no load
        // showed it.
        if (mProgressDialog == null){
            initProgressDialog();
        }
        mProgressDialog.hide();
    }

    public class ResultRecyclerViewAdapter extends RecyclerView.Adapter<ResultRecyclerViewAdapter.RecyclerViewHolder> implements Filterable {

        /**
         * mData is the full list, shared with mResults; mFilteredData is the list the rows are
         * drawn from, and it starts as that same list.
         */
        private List<Result> mData;
        private List<Result> mFilteredData;
        private Context mContext;
        private Fragment mFragment;

        public ResultRecyclerViewAdapter(List<Result> data,
                                         Context context,
                                         Fragment fragment){

            this.mData = data;
            this.mFilteredData = data;
            this.mContext = context;
            mFragment = fragment;

        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            TextView tvProcessDate, tvRaw;
            View itemView;

            public RecyclerViewHolder(View view){
                super(view);
                itemView = view;

                mapping(itemView);
            }

            private void mapping(View view){
                tvProcessDate = (TextView) view.findViewById(R.id.tvProcessDate);
                tvRaw = (TextView) view.findViewById(R.id.tvRaw);
            }

        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Replaces the context passed to the constructor with the parent's context.
            mContext = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.item_review_track, parent, false);

            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            Result result = mFilteredData.get(position);

            // A new formatter is built for each bind with the device's default locale, giving day,
            // month and year joined by dashes.
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            // A null date empties tvProcessDate.
            holder.tvProcessDate.setText(result.getDate() == null ? "" : dateFormat.format(result.getDate()));

            // One decimal place in the default locale: a raw value of 3.14159 shows as 3.1, or as
            // 3,1 where a comma is the decimal separator.
            holder.tvRaw.setText(String.format(Locale.getDefault(),"%.1f", result.getRaw()));

        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, the same list onBindViewHolder indexes into.
            return mFilteredData.size();
        }

        @Override
        public Filter getFilter() {

            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // An empty query points back at mData itself. Any other query builds a new
                    // list from mData. mFilteredData is replaced only in publishResults, on the
                    // main thread.
                    List<Result> filtered;
                    if (charSequence.toString().isEmpty()){
                        filtered = mData;
                    } else {
                        List<Result> filteredList = new ArrayList<>();
                        for (Result item : mData){
                            filteredList.add(item);
                        }
                        filtered = filteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filtered;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // From here getItemCount and onBindViewHolder read the published list, and
                    // notifyDataSetChanged redraws every row from it.
                    mFilteredData = (ArrayList<Result>) filterResults.values;

                    notifyDataSetChanged();
                }
            };
        }
    }
}
