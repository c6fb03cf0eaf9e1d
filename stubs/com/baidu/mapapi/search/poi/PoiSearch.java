// Stand-in for the Baidu search SDK (not served here): a small replacement of the place search server.
// Its places come from the file that the system property poi.places names, one place a line:
// name,address,city,latitude,longitude. Without the property there are no places.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread, as the server would. */
    public boolean searchInCity(PoiCitySearchOption option) {
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(search(option));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static PoiResult search(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        String places = System.getProperty("poi.places");
        try {
            for (String line : places == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(places), StandardCharsets.UTF_8)) {
                String[] fields = line.split(",");
                if (fields.length == 5 && (fields[0].contains(option.keyword) || fields[1].contains(option.keyword))
                        && (!option.cityLimit || fields[2].equals(option.city))) {
                    PoiInfo poi = new PoiInfo();
                    poi.name = fields[0];
                    poi.address = fields[1];
                    poi.city = fields[2];
                    poi.location = new LatLng(Double.parseDouble(fields[3]), Double.parseDouble(fields[4]));
                    found.add(poi);
                }
            }
        } catch (IOException e) {
            return new PoiResult(SearchResult.ERRORNO.NETWORK_ERROR, found);
        }
        return new PoiResult(found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR, found);
    }
}
