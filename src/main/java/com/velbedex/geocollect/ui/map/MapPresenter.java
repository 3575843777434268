/*
 * Drives the map screen: the constructor wires the view and repositories, registers a
 * download-complete receiver and picks a speed limit from the logged user's vehicle type, and
 * start() loads the map, binds the tracking service and fetches today's distance. A recording runs
 * from startTracking (permission, GPS check, new Track) through onReceiveLocation, which adds each
 * fix to both mPoints and the track's locations, to stopTracking, which measures mPoints and
 * passes the track to saveTrack. saveTrack saves locally, then syncs to the server, then marks the
 * track as synced. mMapStatus is the shared state that setupViewStartStop and startStopTracking
 * switch on. Tile packages are downloaded through DownloadManager, with ids and packages kept in
 * parallel lists that onDownloadComplete matches.
 */
package com.velbedex.geocollect.ui.map;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.data.CustomLocation;
import com.velbedex.geocollect.data.Mbtiles;
import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.data.User;
import com.velbedex.geocollect.data.source.FSRepository;
import com.velbedex.geocollect.data.source.MbtilesRepository;
import com.velbedex.geocollect.data.source.StopPointDataSource;
import com.velbedex.geocollect.data.source.StopPointRepository;
import com.velbedex.geocollect.data.source.TrackDataSource;
import com.velbedex.geocollect.data.source.TrackRepository;
import com.velbedex.geocollect.data.source.UserRepository;
import com.velbedex.geocollect.ui.map.models.StopPointClusterItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MapPresenter implements MapContract.Presenter {

    private final MapContract.View mMapView;
    private final Activity mContext;

    /**
     * Set only when the bound service connects; startTracking and stopTracking use it directly, so
     * the binding from initBackgroundService must have completed first.
     */
    private TrackBackgroundService mGPSService;
    private final TrackRepository mTrackRepository;
    private final MbtilesRepository mMbtilesRepository;
    private final UserRepository mUserRepository;
    private final StopPointRepository mStopPointRepository;
    private final FSRepository mFSRepository;

    /**
     * Created in startTracking; addNewStopPoint, onReceiveLocation, stopTracking and saveTrack all
     * read it, so they assume a recording has been started.
     */
    private Track mCurrentTrack;

    private Date mStartDate;
    private Date mEndDate;

    /**
     * Entries are only appended, never removed, so ids of finished downloads stay in the list.
     */
    private List<Long> mEnqueueIds = new ArrayList<>();
    private List<Mbtiles> mMbtilesNeedDownload = new ArrayList<>();

    /**
     * Line of the current recording in map coordinates; replaced with an empty list at start and
     * after stop, and its spherical length in metres becomes the track's total.
     */
    private ArrayList<LatLng> mPoints = new ArrayList<>();
    /**
     * Threshold in km/h compared against each fix; starts at the motorbike limit and may be
     * replaced in the constructor.
     */
    private double LIMIT_SPEED = AppConstant.MOTOBIKE_LIMIT;
    private boolean isAfterLogin;
    /**
     * Counts every fix received and is never reset; each 50th fix triggers an interim save.
     */
    private int count = 0;
    /**
     * Today's distance in km, loaded by getTodayKms and then increased locally after each saved
     * track.
     */
    private double mTodayKms = 0;
    /**
     * Parses the stored display-range settings in day/month/year order.
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", new Locale("vi"));
    /**
     * Changed only by startTracking and stopTracking in this class, and ADMIN is never assigned
     * here.
     */
    private MapStatus mMapStatus = MapStatus.NO_TRACKING;


    /**
     * Once the track service connects, its instance is kept and the start/stop controls are
     * refreshed to match mMapStatus.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (name.getClassName().endsWith("TrackBackgroundService")) {
                mGPSService = ((TrackBackgroundService.LocationServiceBinder) service).getService();
                setupViewStartStop();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (name.getClassName().equals("BackgroundService")) {
                mGPSService = null;
            }
        }
    };

    MapPresenter(MapContract.View mMapView,
                 Activity mContext,
                 boolean downloadStopPoints,
                 TrackRepository trackRepository,
                 MbtilesRepository mbtilesRepository,
                 UserRepository userRepository,
                 StopPointRepository stopPointRepository,
                 FSRepository fsRepository) {
        this.mMapView = mMapView;
        this.mContext = mContext;
        this.mTrackRepository = trackRepository;
        this.mMapView.setPresenter(this);
        this.mMbtilesRepository = mbtilesRepository;
        this.mUserRepository = userRepository;
        this.mStopPointRepository = stopPointRepository;
        this.mFSRepository = fsRepository;

        // Registered during construction, so DownloadManager completions are caught from then on.
        mContext.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // A null vehicle type or MOTOBIKE keeps the motorbike limit and any other type uses the
        // car limit; with no logged user the default stays.
        if (userRepository.getLoggedUser() != null) {
            if (userRepository.getLoggedUser().getVehicalType() == null) {
                LIMIT_SPEED = AppConstant.MOTOBIKE_LIMIT;
            } else if (userRepository.getLoggedUser().getVehicalType().equals(User.VehicalType.MOTOBIKE)) {
                LIMIT_SPEED = AppConstant.MOTOBIKE_LIMIT;
            } else {
                LIMIT_SPEED = AppConstant.CAR_LIMIT;
            }
        }
        if (downloadStopPoints) {
            downloadStopPoints();
        }
    }

    @Override
    public void loadMap() {
        mMapView.initMap();
    }

    @Override
    public void addNewStopPoint() {
        // Uses the newest fix as the stop point position. This needs at least one location, which
        // holds once the add button is visible, since onReceiveLocation shows it only after the
        // first fix.
        List<CustomLocation> mListPoints = mCurrentTrack.getLocations();
        CustomLocation lastPoint = mListPoints.get(mListPoints.size() - 1);
        mMapView.showNewPointUI(lastPoint, mCurrentTrack.getUuid());
    }

    @Override
    public void initStartAndEndDate() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();

        String startDatePrefs = Prefs.getString(AppConstant.SETTING_DISPLAY_TRACK_START_DATE, "");
        try {
            mStartDate = formatDate.parse(startDatePrefs);
        } catch (ParseException e) {
            calendar.setTime(date);
            calendar.add(Calendar.YEAR, -1);
            mStartDate = calendar.getTime();
        }

        String endDatePrefs = Prefs.getString(AppConstant.SETTING_DISPLAY_TRACK_END_DATE, "");
        try {
            mEndDate = formatDate.parse(endDatePrefs);
        } catch (ParseException e) {
            calendar.setTime(date);
            calendar.add(Calendar.MONTH, 2);
            mEndDate = calendar.getTime();
        }
    }

    @Override
    public boolean isNeedReloadMbtiles() {
        boolean isDirty = mFSRepository.isDirty();
        mFSRepository.setDirty(false);
        return isDirty;
    }

    @Override
    public void loadMobileTile() {

    }

    @Override
    public void loadTracks() {
        // The range is re-read first so changed settings apply to this query; nothing is shown
        // when no data is available.
        initStartAndEndDate();
        mTrackRepository.getTrackByRangeDate(mStartDate, mEndDate, new TrackDataSource.LoadTracksCallBack() {
            @Override
            public void onTracksLoaded(List<Track> tracks) {
                mMapView.displayTracks(tracks);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    /**
     * Saves the package record whose download id matches; completions of other downloads match no
     * stored id and are ignored.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            for (int i = 0; i < mEnqueueIds.size(); i++) {
                // Position i of mEnqueueIds is paired with position i of mMbtilesNeedDownload,
                // because downloadMbtiles appends each id together with its package, on every
                // call. An id of -1 is used when the broadcast carries no id.
                if (mEnqueueIds.get(i) == id) {
                    mMbtilesRepository.saveDownloadedMbtile(mMbtilesNeedDownload.get(i), () -> {

                    });
                }
            }
        }
    };

    @Override
    public void loadSpeed() {

    }

    @Override
    public void printScreen() {

    }

    @Override
    public void loadStopPoints() {
        // Wraps each stored stop point as a cluster item and hands the whole list to the map in
        // one call.
        mStopPointRepository.getStopPoints(0, new StopPointDataSource.GetListCallback() {
            @Override
            public void onSuccess(List<StopPoint> stopPoints) {
                List<StopPointClusterItem> stopPointClusterItems = new ArrayList<>();
                for (StopPoint stopPoint : stopPoints) {
                    stopPointClusterItems.add(new StopPointClusterItem(stopPoint));
                }
                mMapView.setMapClusterItems(stopPointClusterItems);
            }

            @Override
            public void onFailed() {
                mMapView.showToast("Không thể lấy dữ liệu điểm dừng");
            }
        });
    }

    @Override
    public void startTracking() {
        // On grant, tracking starts only if the GPS provider is enabled, otherwise the GPS prompt
        // leads to location settings.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                LocationManager mlocManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                boolean enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (enabled) {
                    mGPSService.startTracking();
                    mMapStatus = MapStatus.TRACKING;

                    // The new track's random UUID serves as both id and title, and mPoints is
                    // cleared so the drawn line starts empty.
                    mCurrentTrack = new Track();
                    mCurrentTrack.setUuid(UUID.randomUUID().toString());
                    mCurrentTrack.setStartDate(new Date());
                    mCurrentTrack.setTitle(mCurrentTrack.getUuid());
                    mCurrentTrack.setSynced(false);
                    mPoints = new ArrayList<>();

                    setupViewStartStop();
                } else {
                    openSettings();
                }
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // A plain denial does nothing; only a permanent one shows the settings prompt.
                if (response.isPermanentlyDenied()) {
                    // open device settings when the permission is
                    // denied permanently
                    openSettings();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continues the request at once, so the system dialog appears again without a
                // rationale.
                token.continuePermissionRequest();
            }
        };

        Dexter.withActivity(mContext)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(permissionListener)
                .check();
    }

    @Override
    public void stopTracking() {
        // Only the positive button stops the service, stamps the end date and saves; cancelling
        // leaves tracking running.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Bạn có thực sự muốn kết thúc không?");
        builder.setMessage("Bấm Có để kết thúc!").setCancelable(false).setPositiveButton("Có", (dialog, id) -> {
            mGPSService.stopTracking();
            mMapStatus = MapStatus.NO_TRACKING;
            mCurrentTrack.setEndDate(new Date());

            // Measured before mPoints is handed to the old-tracks list and replaced, so later
            // fixes can't change the finished line; two points about 1 km apart store roughly 1000
            // m.
            double dDistance = SphericalUtil.computeLength(mPoints);

            mMapView.addTrackToOldTracksList(mPoints);
            mPoints = new ArrayList<>();

            mCurrentTrack.setTotalStreet(dDistance);
            saveTrack();
            setupViewStartStop();
        }).setNegativeButton("Không", (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void openSettings() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Vui lòng bật GPS!").setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
            // Opens the system location-source settings screen.
            Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mContext.startActivity(viewIntent);
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void setupViewStartStop() {
        // NO_TRACKING also hides the stop-point button and speed panel and resets the speed to 0,
        // shown as within the limit.
        switch (mMapStatus) {
            case TRACKING:
                mMapView.showAndChangeButtonLabelToStop();
                mMapView.showSpeedPanel();
                break;
            case NO_TRACKING:
                mMapView.showAndChangeButtonLabelToStart();
                mMapView.hideButtonAddStopPoint();
                mMapView.hideSpeedPanel();
                mMapView.updateSpeed(0, true);
                break;
            case ADMIN:
                mMapView.hideButtonStartStop();
                break;
        }
    }

    @Override
    public void syncData() {

    }

    @Override
    public void startStopTracking() {
        // ADMIN matches no case, so the button does nothing in that state.
        switch (mMapStatus) {
            case TRACKING:
                stopTracking();
                break;
            case NO_TRACKING:
                startTracking();
                break;
        }
    }

    @Override
    public void initBackgroundService() {
        // The service is started as well as bound, so it keeps running after unbinding;
        // BIND_AUTO_CREATE creates it if needed, and the connection callback then sets
        // mGPSService.
        Intent trackServiceIntent = new Intent(mContext, TrackBackgroundService.class);
        mContext.startService(trackServiceIntent);
        mContext.bindService(trackServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onReceiveLocation(Location location) {
        count++;
        Log.i(AppConstant.LOG_KEY, "LocationChanged: " + location);

        // Converts m/s to km/h; 12.5 m/s becomes 45 km/h, which counts as within a limit of 45
        // because the check is inclusive.
        float kmSpeed = (float) (location.getSpeed() * 3.6);
        boolean isWithinSpeedLimit = kmSpeed <= LIMIT_SPEED;
        mMapView.updateSpeed(kmSpeed, isWithinSpeedLimit);

        // The track's location list is created lazily on its first fix.
        if (mCurrentTrack.getLocations() == null) {
            mCurrentTrack.setLocations(new ArrayList<>());
        }

        mPoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
        mMapView.displayTrack(mPoints);

        CustomLocation currentPoint = new CustomLocation();
        currentPoint.setAccuracy(location.getAccuracy());
        currentPoint.setLatitude(location.getLatitude());
        currentPoint.setLongitude(location.getLongitude());
        currentPoint.setSpeed(location.getSpeed());
        currentPoint.setTime(location.getTime());

        mCurrentTrack.getLocations().add(currentPoint);

        // The add-stop-point button appears once, when the track gets its first location.
        if (mCurrentTrack.getLocations().size() == 1) {
            mMapView.showButtonAddStopPoint();
        }
        mMapView.zoomToLocation(currentPoint);

        // Saves the partial track with a provisional end date. Because count runs across
        // recordings, a later track's first interim save can come before its own 50th fix.
        if (count % 50 == 0) {
            mCurrentTrack.setEndDate(new Date());
            mTrackRepository.addTrack(mCurrentTrack, new TrackDataSource.UpdateCallBack() {
                @Override
                public void onSuccess() {
                    mMapView.showToast("Lưu tạm dữ liệu");
                }

                @Override
                public void onFailed(Exception e) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        // Reloads only when the repository's static dirty flag is set; the flag is not cleared
        // here.
        if (TrackRepository.dirtyData) {
            loadTracks();
        }
    }

    @Override
    public void initWMSLayer() {
        // Both WMS layers are keyed by the logged user's username; no layer is added when nobody
        // is logged in.
        if (mUserRepository.getLoggedUser() != null) {
            mMapView.initWMSCurrentUserTileLayer(mUserRepository.getLoggedUser().getUsername());
            mMapView.initWMSRawTileLayer(mUserRepository.getLoggedUser().getUsername());
        }
    }

    @Override
    public void getTodayKms() {
        mTrackRepository.getTodayKms(new TrackDataSource.GetDoubleCallback() {
            @Override
            public void onSuccess(double kms) {
                mTodayKms = kms;
                mMapView.displayTodayKms(kms);
            }

            @Override
            public void onFailed(Exception error) {
                mMapView.showToast("Không thể tính toán số km của ngày hôm nay");
            }
        });
    }

    @Override
    public void start() {
        // The controls are set from the current status before binding, and the bind callback
        // refreshes them again once the service is connected.
        loadMap();
        setupViewStartStop();
        initBackgroundService();
        getTodayKms();
    }

    @Override
    public void saveTrack() {
        // The progress dialog is hidden at every end of the save, sync and mark-as-synced chain.
        mMapView.showProgressDialog();
        mTrackRepository.addTrack(mCurrentTrack, new TrackDataSource.UpdateCallBack() {
            @Override
            public void onSuccess() {
                // Qualified with MapPresenter.this because the bare name would call this
                // callback's own onSuccess.
                MapPresenter.this.onSuccess();

                // The track total is in metres, so 2500 m adds 2.5 to today's km.
                mTodayKms += mCurrentTrack.getTotalStreet() / 1000;
                mMapView.displayTodayKms(mTodayKms);

                // Insert save track to server
                mTrackRepository.syncTrack(mCurrentTrack, mUserRepository.getLoggedUser(),
                        new TrackDataSource.UpdateCallBack() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(mContext, "Track được lưu lên server", Toast.LENGTH_LONG).show();

                                mTrackRepository.markTrackToSync(mCurrentTrack.getUuid(), new TrackDataSource.UpdateCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        Toast.makeText(mContext, "Track đã được đánh dấu là đã sync", Toast.LENGTH_LONG).show();
                                        mMapView.hideProgressDialog();
                                    }

                                    @Override
                                    public void onFailed(Exception e) {
                                        mMapView.hideProgressDialog();
                                    }
                                });
                            }

                            @Override
                            public void onFailed(Exception e) {
                                mMapView.hideProgressDialog();
                                Toast.makeText(mContext, "Lỗi kết nối mạng, Bạn có thể đồng bộ sau" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            }

            @Override
            public void onFailed(Exception e) {
                MapPresenter.this.onFailed();
                mMapView.hideProgressDialog();
            }
        });
    }


    /**
     * Keeps each online package whose URL matches no offline package and whose target file
     * resolves inside the app's files directory.
     */
    private List<Mbtiles> mbtilesNeedDownload(List<Mbtiles> online, List<Mbtiles> offline) {
        List<Mbtiles> result = new ArrayList<>();

        for (Mbtiles moiline : online) {
            boolean canDowload = true;
            for (Mbtiles mfline : offline) {
                if (moiline.getUrl().equals(mfline.getUrl())) {
                    canDowload = false;
                    break;
                }
            }
            // A title that leads the path out of filesDir once canonicalised, such as one
            // containing ../, is skipped.
            if (canDowload && isInsideFilesDir(mbtilesFile(moiline))) {
                result.add(moiline);
            }
        }

        return result;
    }

    private File mbtilesFile(Mbtiles mbt) {
        return new File(mContext.getFilesDir() + "/" + mbt.getTitle() + ".mbtiles");
    }

    private boolean isInsideFilesDir(File file) {
        try {
            // The trailing separator stops a sibling folder sharing the prefix from passing; an
            // IOException counts as outside.
            String base = mContext.getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void downloadMbtiles() {
        // The offline list is fetched inside the online callback, so both lists are present before
        // comparing, and each missing package is queued to its own file.
        mMbtilesRepository.getMbtilesOnline(online -> mMbtilesRepository.getMbtilesOffline(offline -> {
            List<Mbtiles> needDownload = mbtilesNeedDownload(online, offline);

            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            for (Mbtiles mbt : needDownload) {
                // download the file

                Uri uri = Uri.parse(mbt.getUrl());
                DownloadManager.Request request = new DownloadManager.Request(uri);

                File file = mbtilesFile(mbt);
                request.setDestinationUri(Uri.fromFile(file));

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Id and package are appended together so the receiver's index pairing holds; with
                // no DownloadManager nothing is queued.
                if (downloadManager != null) {
                    long enquedId = downloadManager.enqueue(request);
                    mEnqueueIds.add(enquedId);
                    mMbtilesNeedDownload.add(mbt);
                } else {
                    mMapView.showToast("download manager is null");
                }
            }
        }));
    }

    @Override
    public void downloadStopPoints() {
        // Needs a logged user, whose id selects the remote stop points copied into local storage.
        if (mUserRepository.getLoggedUser() == null) {
            return;
        }

        int currentUserId = mUserRepository.getLoggedUser().getId();

        mStopPointRepository.downloadStopPointRemoteToLocal(currentUserId, new StopPointDataSource.SaveCallback() {
            @Override
            public void onSuccess() {
                mMapView.showToast("Đã lưu điểm dừng từ server vào máy");
            }

            @Override
            public void onFailed() {
                mMapView.showToast("Điểm dừng không được lưu");
            }
        });
    }

    @Override
    public void onExit() {
        // Exit is refused while tracking; otherwise the activity, which must be a BaseActivity for
        // the cast, exits the app.
        if (mMapStatus == MapStatus.TRACKING) {
            Toast.makeText(mContext, "Không thể thoát khi đang track", Toast.LENGTH_LONG).show();
        } else {
            ((BaseActivity) mContext).exitApp();
        }
    }

    /**
     * Toast helpers for the result of saveTrack's local save.
     */
    private void onSuccess() {
        mMapView.showToast("Lưu thành công");
    }

    private void onFailed() {
        mMapView.showToast("Lưu thất bại");
    }

}
