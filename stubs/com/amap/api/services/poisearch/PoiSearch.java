// Stand-in for the AMap search SDK (place-search server, not reachable here): searches the places in pois.json.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answers place searches from the bundled pois.json instead of the AMap search server. The query,
 * optional bound and listener are set first; then searchPOIAsyn filters, sorts and pages the
 * places and posts one page to the listener on the main thread.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        // The category (ctgr) is not used by the stand-in's data.
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        // Pages are counted from 0, as the app asks for them.
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    // One place of pois.json.
    private static class Place {
        String title;
        String address;
        String city;
        String district;
        double latitude;
        double longitude;
        transient String id;
        transient double distance;
    }

    private static final int CODE_SUCCESS = 1000;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored in this stub.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    // The result arrives on the main thread.
    public void searchPOIAsyn() {
        // Unlike the SDK, which searches off the calling thread, this stub reads and filters the
        // file on the calling thread; only the callback is posted.
        final PoiResult result = new PoiResult(search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub always reports success, where the SDK passes an error code when a
                // search fails.
                listener.onPoiSearched(result, CODE_SUCCESS);
            }
        });
    }

    // Places whose title or address holds the keyword, in the query's city, within the bound
    // (nearest first), cut to the asked page.
    private ArrayList<PoiItem> search() {
        Place[] places = new Gson().fromJson(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("/com/amap/api/services/poisearch/pois.json"), StandardCharsets.UTF_8), Place[].class);
        List<Place> found = new ArrayList<>();
        for (int i = 0; i < places.length; i++) {
            Place place = places[i];
            place.id = "P" + i;
            if (!place.title.contains(query.query) && !place.address.contains(query.query)) {
                continue;
            }
            if (!place.city.startsWith(query.city)) {
                continue;
            }
            if (bound != null) {
                place.distance = distance(bound.center, place.latitude, place.longitude);
                if (place.distance > bound.radius) {
                    continue;
                }
            }
            found.add(place);
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(a.distance, b.distance);
            }
        });
        int start = Math.min(query.pageNum * query.pageSize, found.size());
        ArrayList<PoiItem> page = new ArrayList<>();
        for (Place place : found.subList(start, Math.min(start + query.pageSize, found.size()))) {
            PoiItem item = new PoiItem(place.id, new LatLonPoint(place.latitude, place.longitude), place.title, place.address);
            item.setAdName(place.district);
            page.add(item);
        }
        return page;
    }

    // Haversine distance in metres.
    private static double distance(LatLonPoint center, double latitude, double longitude) {
        double dLat = Math.toRadians(latitude - center.getLatitude());
        double dLng = Math.toRadians(longitude - center.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(center.getLatitude()))
                * Math.cos(Math.toRadians(latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
