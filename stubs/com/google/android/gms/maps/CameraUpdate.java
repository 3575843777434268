package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for a Google Maps camera move (see GoogleMap): the camera position it leads to from the
 * current one.
 */
public class CameraUpdate {
    interface Move {
        CameraPosition from(CameraPosition current);
    }

    final Move mMove;

    CameraUpdate(Move move) {
        mMove = move;
    }
}
