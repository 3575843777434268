/*
 * Supplies the stop reason list and saves a stop point in three chained steps: store it locally,
 * send it to the server, then call markStopPointToSync with its UUID. Each step starts only in the
 * previous step's success callback. The point is filled with the location and track UUID given at
 * construction, a fresh random UUID and the logged user's id. The progress dialog shown before the
 * local save is hidden on every callback path. Once the local save succeeds, the screen closes
 * whichever later step fails.
 */
package com.velbedex.geocollect.ui.stop_point;

import com.velbedex.geocollect.data.CustomLocation;
import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.data.source.StopPointDataSource;
import com.velbedex.geocollect.data.source.StopPointRepository;
import com.velbedex.geocollect.data.source.UserRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StopPointPresenter implements  StopPointContract.Presenter{


    private CustomLocation mCustomLocation;
    private StopPointContract.View mStopPointView;

    private StopPointRepository mStopPointRepository;
    private UserRepository mUserRepository;
    private String mTrackUUID;

    public StopPointPresenter(CustomLocation customLocation,String trackUUID, StopPointContract.View stopPointView,
                              StopPointRepository stopPointRepository,UserRepository userRepository){
        mStopPointView = stopPointView;
        mCustomLocation = customLocation;
        mTrackUUID = trackUUID;
        mStopPointRepository = stopPointRepository;

        // Because the presenter registers itself here, the view has a presenter as soon as this
        // constructor returns.
        mStopPointView.setPresenter(this);
        mUserRepository = userRepository;
    }

    @Override
    public void initSpinner() {
        List<String> items = new ArrayList<>();
        items.add("Đường xấu");
        items.add("Đường nội bộ (Khách sạn, cơ quan)");
        items.add("Đường cấm");
        items.add("Đường cụt");
        items.add("Tai nạn");
        items.add("Lý do khác");

        // The spinner shows these in list order, and the view preselects the first one.
        mStopPointView.displaySpinnerItem(items);
    }

    @Override
    public void save(final StopPoint stopPoint) {

        try {
            stopPoint.setLatitude(mCustomLocation.getLatitude());
            stopPoint.setLongitude(mCustomLocation.getLongitude());
            // Each save makes a new UUID, so two saves give two distinct points. The mark step
            // later finds the point by this value.
            stopPoint.setUuid(UUID.randomUUID().toString());
            stopPoint.setTrackUUID(mTrackUUID);
            stopPoint.setUserId(mUserRepository.getLoggedUser().getId());
            // The point is stored as unsynced. Only a successful server send leads on to the mark
            // step.
            stopPoint.setSynced(false);


            //--insert  to local db

            mStopPointView.showProgressDialog();
            mStopPointRepository.addStopPoint(stopPoint, new StopPointDataSource.SaveCallback() {
                @Override
                public void onSuccess() {

                    //--sync to webservice
                    mStopPointRepository.syncStopPoint(stopPoint, new StopPointDataSource.SaveCallback() {
                        @Override
                        public void onSuccess() {
                            //--mark in local db to sync
                            mStopPointRepository.markStopPointToSync(stopPoint.getUuid(), new StopPointDataSource.SaveCallback() {
                                @Override
                                public void onSuccess() {
                                    mStopPointView.showToast("Điểm dừng đã được đánh dấu là đã sync");
                                    // Closes the screen and returns the completed point to the
                                    // calling activity.
                                    mStopPointView.back();
                                    mStopPointView.hideProgressDialog();
                                }

                                // On this failure the screen closes too, as the point is
                                // already stored and sent.
                                @Override
                                public void onFailed() {
                                    mStopPointView.hideProgressDialog();
                                    mStopPointView.back();

                                }
                            });

                        }

                        @Override
                        public void onFailed() {
                            //--can not sync stop point
                            mStopPointView.hideProgressDialog();
                            // The point stays stored locally and unsynced, and the screen still
                            // closes with a message that it can be synced manually later.
                            mStopPointView.showToast("Hiện tại không thể đồng bộ lên server. Bạn có thể đồng bộ thủ công sau");
                            mStopPointView.back();

                        }
                    });
                }

                @Override
                public void onFailed() {
                    mStopPointView.hideProgressDialog();
                    // A failed local save leaves the screen open, so the user can try again.
                    mStopPointView.showToast("Không thể lưu offline");
                }
            });

        }catch(Exception ex){
            // Any exception thrown while filling the point or starting the save lands here. The
            // user sees its message, then a prompt to go back and take a photo.
            mStopPointView.showToast(ex.getMessage());
            mStopPointView.showToast("Bấm quay lại và chụp ảnh");
        }



    }



    @Override
    public void start() {
        // Starting only fills the reason spinner.
        initSpinner();
    }


}
