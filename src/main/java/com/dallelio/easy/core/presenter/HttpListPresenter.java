/*
 * Loads a paged list over HTTP for ListPresenterSupport. Refresh requests the first page URL, and
 * each load-more requests the next_page_url returned by the previous page. Each body is parsed
 * into HttpResponse, with items converted to itemClass, and then mapped into a Result; a missing
 * next_page_url marks the end of the data. Requests run synchronously inside the base class's
 * background tasks.
 */
package com.dallelio.easy.core.presenter;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallelio.easy.core.http.HttpException;
import com.dallelio.easy.core.http.HttpExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpListPresenter<T> extends ListPresenterSupport<List<T>, T> {
    private final Class<T> itemClass;
    private final String firstPageUrl;
    /**
     * Updated by every successful page, including a refresh, so load-more after a refresh
     * continues from the refreshed first page's next link.
     */
    private String nextPageUrl;

    public HttpListPresenter(ListViewSupport<List<T>, T> listView, Class<T> itemClass, String firstPageUrl) {
        super(listView);
        this.itemClass = itemClass;
        this.firstPageUrl = firstPageUrl;
    }

    @Override
    protected Result doRefresh() {
        return getResultFromUrl(firstPageUrl);
    }

    @Override
    protected Result doLoadMore() {
        return getResultFromUrl(nextPageUrl);
    }

    private Result getResultFromUrl(String url) {
        Result result = null;
        try {
            // An error status ends here as a null Result, which the base class treats as a failed
            // load.
            HttpResponse<T> response = new HttpExecutor<HttpResponse<T>>().get().url(url).responseDeserializer(new HttpResponseDeserializer<T>(itemClass)).execute();
            result = toResult(response);
        } catch (HttpException e) {
            //do nothing
        }
        return result;
    }

    @NonNull
    private Result toResult(HttpResponse<T> response) {
        Result result = new Result();
        if (response == null) {
            result.success = false;
        } else {
            result.success = true;
            // A page without items gives an empty list, so a refresh shows the empty state instead
            // of failing.
            result.result = response.items == null ? Collections.<T>emptyList() : response.items;
            result.noMoreData = response.next_page_url == null;
            // When next_page_url is absent this becomes null, matching noMoreData, which stops
            // loadMore from using it.
            nextPageUrl = response.next_page_url;
        }
        return result;
    }

    public static class HttpResponse<T> {
        public int count;
        public String next_page_url;
        public String prev_page_url;
        public List<T> items;
    }

    /**
     * Parses by hand because the item type is generic. Each element of items is converted to
     * itemClass with getObject.
     */
    class HttpResponseDeserializer<T> implements HttpExecutor.ResponseDeserializer<HttpResponse<T>> {
        private Class<T> itemClass;

        public HttpResponseDeserializer(Class<T> itemClass) {
            this.itemClass = itemClass;
        }

        @Override
        public HttpResponse<T> deserialize(String json) {
            JSONObject jsonObject = JSON.parseObject(json);
            HttpResponse<T> response = new HttpResponse<T>();
            response.count = jsonObject.getIntValue("count");
            response.next_page_url = jsonObject.getString("next_page_url");
            response.prev_page_url = jsonObject.getString("prev_page_url");
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            response.items = new ArrayList<T>(jsonArray.size());
            for (int i = 0; i < jsonArray.size(); i++) {
                response.items.add(jsonArray.getObject(i, itemClass));
            }
            return response;
        }
    }
}
