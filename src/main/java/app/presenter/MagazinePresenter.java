/*
 * Wraps MagazineService calls made with the guest client in two styles. The load methods pass the
 * caller's ApiCallback straight to bindCallbacks. The open methods post a sticky MagazineEvent or
 * MagazineListEvent, built from the result or in its error form on failure.
 */
package app.presenter;

import api.error.ApiErrorHandler;

import app.api.MagazineService;
import app.event.MagazineEvent;
import app.event.MagazineListEvent;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.MagazineListModel;
import tw.com.zalrirex.shopping.api.model.MagazineModel;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

public class MagazinePresenter extends ApiErrorHandler {

    private MagazineService api;

    public MagazinePresenter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(MagazineService.class);
    }

    /**
     * The result goes only to the caller's callback; nothing is posted.
     */
    public void loadAllMagazines(ApiCallback callback) {
        bindCallbacks(api.getLatestMagazine(), callback);
    }

    public void openMagazine(final String code, final String label) {
        fetchMagazineDetail(code, label);
    }

    public void loadMagazine(String code, ApiCallback callback) {
        bindCallbacks(api.getMagazine(code), callback);
    }

    public void loadMagazineList(ApiCallback callback) {
        bindCallbacks(api.getMagazineList(), callback);
    }

    /**
     * code is not sent with the request; it only travels in the event together with the fetched
     * list.
     */
    public void openMagazineList(final String code) {
        bindCallbacks(api.getMagazineList(), new ApiCallback<ArrayList<MagazineListModel>>() {
            @Override
            public void onSuccess(ArrayList<MagazineListModel> magazines) {
                new MagazineListEvent(magazines, code).postStickyEvent();
            }

            @Override
            public void onFailure(String error) {
                new MagazineListEvent(true).postStickyEvent();
            }
        });
    }

    /**
     * code selects the magazine and is carried with label in the success event; a failure posts
     * the error form instead.
     */
    private void fetchMagazineDetail(final String code, final String label) {
        bindCallbacks(api.getMagazine(code), new ApiCallback<MagazineModel>() {
            @Override
            public void onSuccess(MagazineModel magazine) {
                new MagazineEvent(magazine, code, label).postStickyEvent();
            }

            @Override
            public void onFailure(String error) {
                new MagazineEvent(true).postStickyEvent();
            }
        });
    }
}
