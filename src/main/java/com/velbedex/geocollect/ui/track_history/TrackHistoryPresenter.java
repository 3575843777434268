/*
 * Drives the track-history screen: it reads a date range from preferences, loads tracks in that
 * range from the repository, then loads stop points, and hands results to the view. It can also
 * upload tracks and stop points, write a track as JSON to a text file, and copy a database file.
 * The constructor registers itself with the view. The loaded lists are kept in fields so that
 * later sync calls work on whatever the last load returned.
 */
package com.velbedex.geocollect.ui.track_history;

import android.util.Log;

import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.data.CustomLocation;
import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.data.source.StopPointDataSource;
import com.velbedex.geocollect.data.source.StopPointRepository;
import com.velbedex.geocollect.data.source.TrackDataSource;
import com.velbedex.geocollect.data.source.TrackRepository;
import com.velbedex.geocollect.data.source.UserRepository;
import com.velbedex.geocollect.data.source.remote.util.ApiUtil;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackHistoryPresenter implements TrackHistoryContract.Presenter {
    private final TrackHistoryContract.View mTrackHistoryView;
    private TrackRepository mTrackRepository;
    private StopPointRepository mStopPointRepository;
    /**
     * Replaced by each successful track load; syncTracks iterates over this list, so it is empty
     * until loadTracks succeeds.
     */
    private List<Track> mTracks = new ArrayList<>();
    private UserRepository mUserRepository;

    private Date mStartDate;
    private Date mEndDate;
    /**
     * Filled only when loadStopPoints succeeds, which happens only after tracks were found; until
     * then syncStopPoints does nothing.
     */
    private List<StopPoint> mStopPoints = new ArrayList<>();
    /**
     * Pattern matches how the range settings are stored; parsing yields midnight at the start of
     * that day.
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", new Locale("vi"));

    public TrackHistoryPresenter(TrackHistoryContract.View trackHistoryView, TrackRepository trackRepository,
            UserRepository userRepository, StopPointRepository stopPointRepository) {
        mTrackHistoryView = trackHistoryView;
        mTrackHistoryView.setPresenter(this);

        this.mTrackRepository = trackRepository;
        this.mUserRepository = userRepository;
        this.mStopPointRepository = stopPointRepository;
    }

    @Override
    public void initStartAndEndDate() {
        Date now = new Date();
        // One Calendar is reused for both defaults; each branch resets it to now first, so the two
        // adjustments never add up.
        Calendar cal = Calendar.getInstance();

        //load start date
        String startDate = Prefs.getString(AppConstant.SETTING_DISPLAY_TRACK_START_DATE, "");
        try {
            // A missing or malformed setting makes parse throw, which falls back to a default
            // range.
            mStartDate = formatDate.parse(startDate);
        }catch (ParseException e) {
            cal.setTime(now);
            // Default start is one year before now.
            cal.add(Calendar.YEAR, -1);
            mStartDate = cal.getTime();
        }

        //load end date
        String endDate = Prefs.getString(AppConstant.SETTING_DISPLAY_TRACK_END_DATE, "");
        try {
            mEndDate = formatDate.parse(endDate);
        }catch (ParseException e) {
            //default end date is two months from now
            cal.setTime(now);
            cal.add(Calendar.MONTH, 2);
            mEndDate = cal.getTime();
        }
    }

    @Override
    public void loadTracks() {
        // Dates are re-read on every load so a changed range setting takes effect on the next
        // refresh.
        initStartAndEndDate();
        //load tracks from startDate to endDate
        mTrackHistoryView.showProgressDialog();
        mTrackRepository.getTrackByRangeDate(mStartDate, mEndDate, new TrackDataSource.LoadTracksCallBack() {
            @Override
            public void onTracksLoaded(List<Track> tracks) {
                mTrackHistoryView.displayTracks(tracks);
                // The list is stored before stop points are fetched, so a later sync sees these
                // tracks.
                mTracks = tracks;
                mTrackHistoryView.hideProgressDialog();
                // Stop points are chained after a successful track load; when no tracks are
                // available they are not loaded.
                loadStopPoints();
            }

            @Override
            public void onDataNotAvailable() {
                mTrackHistoryView.displayNoTrack();
                mTrackHistoryView.hideProgressDialog();
            }
        });
    }

    @Override
    public void loadStopPoints() {
        mTrackHistoryView.showProgressDialog();
        mStopPointRepository.getStopPoints(0, new StopPointDataSource.GetListCallback() {
            @Override
            public void onSuccess(List<StopPoint> stopPointList) {
                mStopPoints = stopPointList;
                mTrackHistoryView.hideProgressDialog();
            }

            @Override
            public void onFailed() {
                mTrackHistoryView.hideProgressDialog();
            }
        });
    }

    @Override
    public void syncTracks(boolean forceSync) {
        int count = 0;
        for (final Track track: mTracks) {
            mTrackHistoryView.showProgressDialog();
            // Tracks already marked as synced are skipped unless forceSync is set; each iteration
            // opens the dialog and either the sync callbacks or this branch closes it.
            if (forceSync || !track.isSynced()) {
                syncTrack(track);
            }else {
                //close dialog
                mTrackHistoryView.hideProgressDialog();
            }
            count ++;
            // Fires on the last iteration, after every track has been dispatched; with an empty
            // list the loop never runs and no toast appears.
            if (count == mTracks.size()) {
                mTrackHistoryView.showToast("Kết thúc quá trình đồng bộ");
            }
        }
    }

    @Override
    public void syncTrack(Track track) {
        // Two steps: upload the track for the logged-in user, then mark it synced in the
        // repository; the in-memory flag and the list on screen change only after both succeed.
        mTrackRepository.syncTrack(track,mUserRepository.getLoggedUser(), new TrackDataSource.UpdateCallBack() {
            @Override
            public void onSuccess() {
                mTrackHistoryView.showToast("Track được lưu lên server" + track.getUuid());
                //sau khi sync track xong --> đánh dấu là đã sync
                mTrackRepository.markTrackToSync(track.getUuid(), new TrackDataSource.UpdateCallBack() {
                    @Override
                    public void onSuccess() {
                        mTrackHistoryView.showToast("Track đã được đánh dấu là đã sync");
                        // Setting the flag on the shared object updates the entry inside mTracks,
                        // so redisplaying mTracks shows the new state.
                        track.setSynced(true);
                        mTrackHistoryView.displayTracks(mTracks);
                        mTrackHistoryView.hideProgressDialog();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        mTrackHistoryView.showToast("Lỗi: " + e.getMessage());
                        e.printStackTrace();
                        mTrackHistoryView.hideProgressDialog();
                    }
                });
            }

            @Override
            public void onFailed(Exception e) {
                e.printStackTrace();
                mTrackHistoryView.hideProgressDialog();
                // Upload failure leaves the track unmarked, so a later non-forced sync tries it
                // again.
                mTrackHistoryView.showToast("Lỗi: Có thể track đã đựoc đồng bộ thành công");
            }
        });
    }

    @Override
    public void syncStopPoints(boolean forceSync) {
        for (final StopPoint stopPoint : mStopPoints) {
            mTrackHistoryView.showProgressDialog();
            // Same two-step flow as syncTrack: upload, then mark synced; failures in either step
            // only close the dialog, and only upload failure shows a message.
            if (forceSync || !stopPoint.isSynced()) {
                mStopPointRepository.syncStopPoint(stopPoint, new StopPointDataSource.SaveCallback() {
                    @Override
                    public void onSuccess() {
                        mTrackHistoryView.showToast("Điểm dừng được lưu lên server");
                        mStopPointRepository.markStopPointToSync(stopPoint.getUuid(), new StopPointDataSource.SaveCallback() {
                            @Override
                            public void onSuccess() {
                                mTrackHistoryView.showToast("Điểm dừng đã được đánh dấu là đã sync");
                                mTrackHistoryView.hideProgressDialog();
                            }

                            @Override
                            public void onFailed() {
                                mTrackHistoryView.hideProgressDialog();
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        mTrackHistoryView.hideProgressDialog();
                        mTrackHistoryView.showToast("Lỗi kết nối mạng khi đồng bộ điểm dừng, Bạn có đồng bộ sau.");
                    }
                });
            }else {
                //close dialog
                mTrackHistoryView.hideProgressDialog();
            }
        }
    }

    @Override
    public void start() {
        loadTracks();
    }

    @Override
    public void saveTrack(Track track) {
        Log.d(AppConstant.LOG_KEY, "save track");
        // A null track writes nothing and shows no message.
        if(track == null) {
            return;
        }
        Log.d(AppConstant.LOG_KEY, "track not null");
        JSONObject jsonObject = null;
        try {
            jsonObject = ApiUtil.makeJsonObject(track);
            jsonObject.put("startdate", track.getStartDate());
            jsonObject.put("enddate", track.getEndDate());
            jsonObject.put("total_street", track.getTotalStreet());

            JSONArray jsonArray = new JSONArray();
            List<JSONObject> jsonLocations = new ArrayList<JSONObject>();
            if(track.getLocations() != null) {
                for(CustomLocation location: track.getLocations()) {
                    jsonLocations.add(ApiUtil.makeJsonObject(location));
                }
                // The whole list is added as one element, so the array's text wraps the location
                // objects in an extra layer.
                jsonArray.put(jsonLocations);
                String string = jsonArray.toString();
                // Two characters are cut from each end of the array text and every backslash is
                // removed; the result is stored as a string, not a nested array.
                String jsonLocationString = string.substring(2, string.length() - 2).replaceAll("\\\\", "");
                jsonObject.put("locations", jsonLocationString);
                // The synced flag is only written when the track has a locations list.
                jsonObject.put("synced", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // File name is the track title in the tracks directory; FileOutputStream truncates an
        // existing file, so saving a track with the same title overwrites it.
        File file = new File(AppConstant.TRACKS_DIR, track.getTitle() + ".txt");
        try {

            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter writer = new PrintWriter(fos);
            writer.println(jsonObject.toString());
            writer.flush();
            writer.close();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(AppConstant.LOG_KEY, "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
            mTrackHistoryView.showToast("Lỗi: " + e.getMessage());
            return;
        } catch (IOException e) {
            e.printStackTrace();
            mTrackHistoryView.showToast("Lỗi: " + e.getMessage());
            return;
        }

        mTrackHistoryView.showToast(String.format("Track được lưu tại :%s", file.getAbsolutePath()));

    }

    @Override
    public void backupDatabase(File trackDb) {
        // The copy always goes to the same fixed name in the database directory, replacing any
        // earlier backup.
        String dbFilePath = AppConstant.DATABASE_DIR + File.separator + "GeoCollect.db";
        File toFile = new File(dbFilePath);

        int BUFFER = 8192;
        try {
            // createNewFile does nothing when the file already exists; opening the output stream
            // below truncates it either way.
            toFile.createNewFile();
            OutputStream output = new FileOutputStream(dbFilePath);
            InputStream input = new FileInputStream(trackDb);

            byte[] data = new byte[BUFFER];
            int count;

            // Copies in 8192-byte chunks; read returns -1 at end of stream, which ends the loop.
            while ((count = input.read(data, 0, BUFFER)) > 0) {
                output.write(data, 0, count);
            }

            output.flush();
            input.close();
            output.close();


            mTrackHistoryView.showToast(String.format("Track được lưu tại :%s", toFile.getAbsolutePath()));

        } catch (Exception e) {
            e.printStackTrace();
            mTrackHistoryView.showToast("Co loi xay ra");
        }
    }
}
