/*
 * Shows the recorded tracks and passes user actions to the presenter. onCreateView binds the
 * widgets, prepares the progress dialog and then calls start on the presenter, which must already
 * have been set through setPresenter. The presenter answers through the View methods, and
 * displayTracks fills a RecyclerView through the inner adapter, whose rows open a detail panel,
 * sync one track or save it. Saving and database backup both need write storage permission. When
 * it is missing, a request goes out and onRequestPermissionsResult retries the same action,
 * reading currentSaveTrack to know which track to save.
 */
package com.velbedex.geocollect.ui.track_history;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbedex.geocollect.R;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.data.Track;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrackHistoryFragment extends Fragment implements TrackHistoryContract.View {

    /**
     * The two request codes let onRequestPermissionsResult tell a track save (303) from a database
     * backup (304) and retry the matching action.
     */
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 303;
    private static final int WRITE_EXTERNAL_REQUEST_CODE_TO_BACKUP = 304;

    /**
     * Assigned only in setPresenter; onCreateView, the sync buttons and the row taps call it, so
     * it must be set before the view is created.
     */
    private TrackHistoryContract.Presenter mPresenter;

    private RecyclerView mrvTracks;
    /**
     * Null until the first displayTracks, which stores the presenter's list here; the adapter
     * reads this same object, so later refills go into it.
     */
    private List<Track> mTracks;

    private LinearLayout mllNoTrack;
    private LinearLayout mllHaveTrack;
    private Button mbtnSync;
    private Button mbtnBackup;

    private RelativeLayout mllDetailPanel;
    private TextView mtvTrackUUID;
    private TextView mtvTrackStartDate;
    private TextView mtvTrackEndDate;
    private TextView mtvTrackLocations;
    private TextView mtvTrackTotalLength;
    private TextView mtvCloseDetailPanel;

    /**
     * Set by a row tap or a download tap. It is kept in a field because the permission answer
     * comes back later, and the retry must still know which track to save.
     */
    private Track currentSaveTrack;

    /**
     * Created by the first displayTracks; until then the RecyclerView has no adapter.
     */
    private TrackRecyclerViewAdapter mTrackRecyclerViewAdapter;
    private Button mbtnForceSync;
    /**
     * Built in onCreateView, and rebuilt by showProgressDialog or hideProgressDialog if it is
     * still missing.
     */
    private ProgressDialog mProgressDialog;

    public static TrackHistoryFragment newInstance() {
        return new TrackHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.track_history_frag, container, false);
        mapping(root);
        initProgressDialog();
        // start runs after mapping and initProgressDialog, so any view method it calls finds the
        // widgets and the dialog in place; a presenter that was never set would throw here.
        mPresenter.start();
        return root;
    }

    private void mapping(View root) {
        mrvTracks = root.findViewById(R.id.rvTracks);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mrvTracks.setLayoutManager(linearLayoutManager);
        // A recreated view takes the adapter that this fragment already holds, if any.
        mrvTracks.setAdapter(mTrackRecyclerViewAdapter);

        mllNoTrack = (LinearLayout) root.findViewById(R.id.llNoTrack);
        mllHaveTrack = (LinearLayout) root.findViewById(R.id.llHaveTrack);
        mbtnSync = (Button) root.findViewById(R.id.btnSync);
        // btnSync passes false and btnForceSync passes true; both go through onSyncTracks, so
        // tracks and stop points always sync with the same flag.
        mbtnSync.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onSyncTracks(false);
            }
        });
        mbtnForceSync = (Button) root.findViewById(R.id.btnForceSync);
        mbtnForceSync.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onSyncTracks(true);
            }
        });

        mbtnBackup = (Button) root.findViewById(R.id.btnBackup);
        mbtnBackup.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The backup button goes straight to the permission check, which starts the backup
                // itself once write access is granted.
                requestPermissionToBackupDatabase();
            }
        });

        mllDetailPanel = (RelativeLayout) root.findViewById(R.id.llDetailPanel);
        mtvTrackUUID = (TextView) root.findViewById(R.id.tvTrackUUID);
        mtvTrackStartDate = (TextView) root.findViewById(R.id.tvTrackStartDate);
        mtvTrackEndDate = (TextView) root.findViewById(R.id.tvTrackEndDate);
        mtvTrackLocations = (TextView) root.findViewById(R.id.tvTrackLocation);
        mtvTrackTotalLength = (TextView) root.findViewById(R.id.tvTrackTotalLength);
        mtvCloseDetailPanel = (TextView) root.findViewById(R.id.tvCloseDetailPanel);
        mtvCloseDetailPanel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                hideDetailPanel();
            }
        });

        // The detail panel starts hidden and appears only when a row is tapped; the close text
        // hides it again without clearing its fields.
        hideDetailPanel();
    }

    @Override
    public void setPresenter(TrackHistoryContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void displayTracks(List<Track> tracks) {
        mllNoTrack.setVisibility(android.view.View.GONE);
        mllHaveTrack.setVisibility(android.view.View.VISIBLE);
        // The adapter keeps a reference to the first list it gets, so later calls refill that same
        // list in place instead of building a new adapter. The rows are copied first, since the
        // presenter may hand back that very list.
        if (mTrackRecyclerViewAdapter == null) {
            mTracks = tracks;
            mTrackRecyclerViewAdapter = new TrackRecyclerViewAdapter(tracks, this.getContext(), TrackHistoryFragment.this);
            mrvTracks.setAdapter(mTrackRecyclerViewAdapter);
        } else {
            List<Track> rows = new ArrayList<>(tracks);
            mTracks.clear();
            mTracks.addAll(rows);
            mTrackRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void displayNoTrack() {
        // Switches the two containers the opposite way from displayTracks and leaves the adapter
        // and its list untouched, so a later displayTracks refills the same list.
        mllNoTrack.setVisibility(android.view.View.VISIBLE);
        mllHaveTrack.setVisibility(android.view.View.GONE);
    }

    @Override
    public void onSyncTracks(boolean forceSync) {
        // Tracks are asked to sync first, then stop points; the second call follows as soon as the
        // first returns.
        mPresenter.syncTracks(forceSync);
        mPresenter.syncStopPoints(forceSync);
    }

    @Override
    public void showToast(String message) {
        // A detached fragment has no activity to show a toast on, so the message is only logged.
        if(getActivity() == null){
            Log.i(AppConstant.LOG_KEY, "getActivity() is null");
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initProgressDialog() {
        // Needs an attached activity, both for the dialog and for its title and message strings;
        // if getActivity returns null, this throws.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getActivity().getText(R.string.sending_request));
        mProgressDialog.setMessage(getActivity().getText(R.string.wait_please));
    }

    @Override
    public void showProgressDialog() {
        // Built here if still missing, so the presenter can show the dialog even when
        // initProgressDialog has not run.
        if(mProgressDialog == null){
            initProgressDialog();
        }
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if(mProgressDialog == null){
            initProgressDialog();
        }
        // hide keeps the dialog object, so the next showProgressDialog shows the same instance
        // again.
        mProgressDialog.hide();
    }

    @Override
    public void requestPermissionWriteExternalStorage() {
        // Reached from the download icon and again after the permission is granted. With
        // permission, the tracks folder is created if needed and currentSaveTrack goes to the
        // presenter; without it, the request uses code 303.
        if (ActivityCompat.checkSelfPermission(this.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            File trackDir = new File(AppConstant.TRACKS_DIR);
            if (!trackDir.exists()) {
                // mkdirs also creates the app folder above TRACKS_DIR when it is missing.
                trackDir.mkdirs();
            }

            // Saves whichever track a row tap or download tap stored last, not necessarily the one
            // whose download started the request.
            mPresenter.saveTrack(currentSaveTrack);
        } else {
            // You don't have permission
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_REQUEST_CODE);
        }
    }

    @Override
    public void requestPermissionToBackupDatabase() {
        // Follows the same pattern as the track save, but uses request code 304 so that a grant
        // retries the backup.
        if (ActivityCompat.checkSelfPermission(this.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            File DBDir = new File(AppConstant.DATABASE_DIR);
            // As with the track folder, the missing levels of DATABASE_DIR are created.
            if (!DBDir.exists()) {
                DBDir.mkdirs();
            }

            Context context = getContext();
            // getDatabasePath gives the location of the app database named GeoCollect.db, and that
            // file is passed on without checking that it exists.
            File DBFile = context.getDatabasePath("GeoCollect.db");
            mPresenter.backupDatabase(DBFile);
        } else {
            // You don't have permission
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_REQUEST_CODE_TO_BACKUP);
        }

    }

    @Override
    public void showDetailPanel() {
        mllDetailPanel.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideDetailPanel() {
        mllDetailPanel.setVisibility(android.view.View.GONE);
    }

    @Override
    public void displayTrackDetail(Track track) {
        // Null dates become empty text, and other dates use their own toString rather than the
        // list's fixed pattern; the locations field shows the toString of whatever getLocations
        // returns.
        mtvTrackUUID.setText(track.getUuid());
        mtvTrackStartDate.setText(track.getStartDate() == null ? "" : track.getStartDate().toString());
        mtvTrackEndDate.setText(track.getEndDate() == null ? "" : track.getEndDate().toString());
        mtvTrackLocations.setText(track.getLocations().toString());
        // The total is shown raw here, whereas the list row divides it by 1000.
        mtvTrackTotalLength.setText(String.valueOf(track.getTotalStreet()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        } else if (requestCode == WRITE_EXTERNAL_REQUEST_CODE) {
            requestPermissionWriteExternalStorage();
        } else if (requestCode == WRITE_EXTERNAL_REQUEST_CODE_TO_BACKUP) {
            requestPermissionToBackupDatabase();
        } else {
            // An unknown request code is treated like a denial.
            Toast.makeText(getContext(), getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds each Track to an item_track row and wires the row's taps back to this fragment and its
     * presenter. Because it is an inner class, it reaches mPresenter and currentSaveTrack
     * directly. mData is the list from the first displayTracks. mFilteredData starts as that same
     * object, and rows are bound from it.
     */
    public class TrackRecyclerViewAdapter extends RecyclerView.Adapter<TrackRecyclerViewAdapter.RecyclerViewHolder> implements Filterable {

        private List<Track> mData;
        private List<Track> mFilteredData;
        private Context mContext;
        private Fragment mFragment;

        public TrackRecyclerViewAdapter(List<Track> data, Context context, Fragment fragment) {
            this.mData = data;
            this.mFilteredData = data;
            this.mContext = context;
            this.mFragment = fragment;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The context is taken again from the parent each time a holder is created.
            mContext = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View trackItem = inflater.inflate(R.layout.item_track, parent, false);
            RecyclerViewHolder viewHolder = new RecyclerViewHolder(trackItem);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            // Listeners are set again on every bind, each holding this row's track, so a recycled
            // holder never acts on the track it showed before.
            final Track track = mFilteredData.get(position);
            holder.tvUUID.setText(track.getUuid());
            // A formatter is built for each bind, using the pattern dd-MM-yyyy HH:mm:ss in the
            // default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            // A track may lack a start or end date; the text is then emptied.
            holder.tvStartTime.setText(track.getStartDate() == null ? "" : sdf.format(track.getStartDate()));
            holder.tvEndTime.setText(track.getEndDate() == null ? "" : sdf.format(track.getEndDate()));
            // The total is divided by 1000 and printed with one decimal in the default locale, so
            // 12345 shows as 12.3, or as 12,3 where that locale uses a comma.
            holder.tvLength.setText(String.format(Locale.getDefault(),
                    "%.1f", track.getTotalStreet() / 1000.0));
            // The status text and the icon colour both follow isSynced.
            holder.tvStatus.setText(track.isSynced() ? "Đã đồng bộ" : "Chưa đồng bộ");

            // Synced tracks tint the icon with colorPrimary; all others use bg_location_info.
            if (track.isSynced()) {
                holder.ivIcon.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary));
            } else {
                holder.ivIcon.setColorFilter(getContext().getResources().getColor(R.color.bg_location_info));
            }

            holder.ivIcon.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // Tapping the icon asks the presenter to sync just this track, whether or not
                    // it is already synced.
                    mPresenter.syncTrack(track);
                }
            });

            holder.ivDownload.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    Log.i(AppConstant.LOG_KEY, track.getLocations().toString());
                    // The track is stored before the permission check, so a grant that arrives
                    // later still saves this one.
                    currentSaveTrack = track;
                    requestPermissionWriteExternalStorage();
                }
            });

            holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // A plain row tap also sets currentSaveTrack, so a later permission retry
                    // saves the last track touched, whether it was opened or downloaded.
                    showDetailPanel();
                    Log.i(AppConstant.LOG_KEY, track.getLocations().toString());
                    currentSaveTrack = track;
                    displayTrackDetail(track);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // An empty constraint points the filtered list back at mData itself. Any other
                    // constraint copies every row of mData into a new list, so both paths keep all
                    // tracks.
                    if (constraint.toString().isEmpty()) {
                        mFilteredData = mData;
                    } else {
                        List<Track> filteredList = new ArrayList<>();
                        for (Track row : mData){
                            filteredList.add(row);
                        }

                        mFilteredData = filteredList;
                    }

                    FilterResults results = new FilterResults();
                    results.values = mFilteredData;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The results are cast back to ArrayList and every row is rebound.
                    mFilteredData = (ArrayList<Track>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Holds the row's widgets, looked up once per holder, so that binding only sets text,
         * colours and listeners.
         */
        public class RecyclerViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvStartTime;
            TextView tvEndTime;
            TextView tvStatus;
            TextView tvLength;
            ImageView ivDownload;
            TextView tvUUID;
            View itemView;

            public RecyclerViewHolder(View view) {
                super(view);
                itemView = view;
                mapping(view);
            }

            private void mapping(View view) {
                tvStartTime = view.findViewById(R.id.tvStartDate);
                tvEndTime = view.findViewById(R.id.tvEndDate);
                tvStatus = view.findViewById(R.id.tvStatus);
                tvLength = view.findViewById(R.id.tvLength);
                ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                ivDownload = (ImageView) view.findViewById(R.id.ivDownload);
                tvUUID = (TextView) view.findViewById(R.id.tvUUID);
            }
        }
    }
}
