/*
 * Calls the province and package repositories from Injection straight against the test server,
 * with no screen involved. The province callback fills a list that the test waits on. The first
 * province read back then feeds the package call, so the two calls must run in that order.
 */
package com.velbedex.geocollect.data;

import static org.junit.Assert.assertEquals;

import com.velbedex.geocollect.AppTestCase;
import com.velbedex.geocollect.data.source.ProvinceDataSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The data calls no screen makes yet: the provinces and a province's packages.
 */
public class DataCallsTest extends AppTestCase {

    @Test
    public void theProvincesAndAProvincesPackagesComeFromTheServer() {
        List<Province> provinces = new ArrayList<>();
        Injection.provideProvinceRepository(RuntimeEnvironment.getApplication()).getListProvince(
                new ProvinceDataSource.GetListData() {
                    @Override
                    public void onSuccess(List<Province> data) {
                        provinces.addAll(data);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        throw new AssertionError(e);
                    }
                });
        // The callback may arrive after the call returns, so the asserts run only once the list
        // holds data. onFailed turns a failed call into an AssertionError rather than an empty
        // list.
        waitFor("the provinces", () -> !provinces.isEmpty());
        assertEquals("HaNoi", provinces.get(0).getName());
        assertEquals("DaNang", provinces.get(1).getName());

        List<Mbtiles> packages = new ArrayList<>();
        Injection.provideMbtilesRepository(RuntimeEnvironment.getApplication())
                .getMbtilesByProvince(provinces.get(0), packages::addAll);
        waitFor("the packages", () -> !packages.isEmpty());
        assertEquals("hanoi.mbtiles", packages.get(0).getTitle());
        assertEquals("https://geocollect.example:1337/mbtiles/HaNoi/hanoi.mbtiles", packages.get(0).getUrl());
    }
}
