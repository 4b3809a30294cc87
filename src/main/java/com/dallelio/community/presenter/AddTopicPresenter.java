/*
 * Publishes a new topic in two stages. addTopic starts UploadImageTask on the view's image list,
 * and its background step uploads every image into the dallelio-topic container, returning a map
 * from each local file name to its stored path. When that finishes on the main thread, the task
 * builds form fields from the view, posts them and reports success or failure back to the view.
 * The image list is kept on the task between the two stages.
 */
package com.dallelio.community.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;
import com.dallelio.easy.core.tools.OSSObjectManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AddTopicPresenter {

    public static final String DALLELIO_TOPIC = "dallelio-topic";
    private final Context context;
    private AddTopicView addTopicView;

    public AddTopicPresenter(Context context, AddTopicView addTopicView) {
        this.addTopicView = addTopicView;
        this.context = context;
    }

    public void addTopic() {
        new UploadImageTask().execute(addTopicView.getImages());
    }

    public interface AddTopicView {

        long getForumId();

        String getTitle();

        List<String> getImages();

        String getContent();

        void onAddTopicSuccess();

        void onAddTopicFailure();
    }

    class UploadImageTask extends AsyncTask<List<String>, Object, Map<String,String>> {

        private List<String> images;

        @Override
        protected Map<String, String> doInBackground(List<String>... imgs) {
            // Kept in a field because buildContent, which runs later in onPostExecute, walks this
            // same list so that images keep the order the user chose.
            images = imgs[0];
            String containerName = DALLELIO_TOPIC;
            return OSSObjectManager.getInstance().uploadImages(containerName, images);
        }

        @Override
        protected void onPostExecute(Map<String, String> ossImagesResult) {
            Map<String, String> map = new HashMap<>();
            map.put("forum_id", Long.toString(addTopicView.getForumId()));
            map.put("title", addTopicView.getTitle());
            map.put("content", buildContent(ossImagesResult));

            HttpUtils.asyncPost("http://bbs.forum-host.example/api/v1.0/topics", map, Result.class, new ResponseCallback<Result>() {
                @Override
                public void onSuccess(Result response) {
                    addTopicView.onAddTopicSuccess();
                }

                @Override
                public void onFailure(Exception e) {
                    addTopicView.onAddTopicFailure();
                }
            });
        }

        @NonNull
        private String buildContent(Map<String, String> ossImagesResult) {
            String content = addTopicView.getContent();
            StringBuilder sb = new StringBuilder();
            sb.append(content);
            // Adds one image paragraph per file, in list order, and skips any file whose stored
            // path is blank or absent. For example, content Hi with images a and b, where only a
            // mapped to p1, gives Hi followed by a single paragraph holding an img tag with src
            // p1.
            for (String imageFileName : images) {
                String ossImagePath = ossImagesResult.get(imageFileName);
                if (StringUtils.isNotBlank(ossImagePath)) {
                    sb.append("<p><img src=\"" + ossImagePath + "\"></img></p>");
                }
            }
            return sb.toString();
        }
    }

    public static class Result {

    }

}
