/*
 * Contract for fetching Mbtiles lists from offline or online stores or by Province, and for
 * recording a downloaded Mbtiles, each answering through a callback. Neither callback declares a
 * failure method.
 */
package com.velbedex.geocollect.data.source;

import com.velbedex.geocollect.data.Mbtiles;
import com.velbedex.geocollect.data.Province;

import java.util.List;

public interface MbtilesDataSource {
    interface GetMbtilesCallBack {
        void onSuccess(List<Mbtiles> listMbtiles);
    }

    interface SaveMbtilesCallBack {
        void onSuccess();
    }

    void getMbtilesOffline(GetMbtilesCallBack callBack);
    void getMbtilesOnline(GetMbtilesCallBack callBack);
    void saveDownloadedMbtile(Mbtiles mbtiles, SaveMbtilesCallBack callBack);
    void getMbtilesByProvince(Province province, GetMbtilesCallBack callBack);
}
