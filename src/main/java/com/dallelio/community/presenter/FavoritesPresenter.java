/*
 * Tracks whether one topic is a favorite of the signed-in user and lets the user toggle it.
 * onCreate fetches the current status and stores it in isFavorite. doFavorite sends the opposite
 * of that stored value and updates it only after the server confirms, so the view's mark and the
 * field stay in step. Any failure is shown through the view and leaves the stored status
 * unchanged.
 */
package com.dallelio.community.presenter;

import com.dallelio.account.service.AccountManager;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class FavoritesPresenter {

    private FavoritesView favoritesView;

    /**
     * Starts false, so a toggle sent before onCreate's reply arrives asks to add the favorite.
     */
    private boolean isFavorite = false;

    public FavoritesPresenter(FavoritesView favoritesView) {
        this.favoritesView = favoritesView;
    }

    public void onCreate() {
        long topicId = favoritesView.getTopicId();
        String url = "http://bbs.forum-host.example/api/v1.0/topics/favorites/" + topicId;
        HttpUtils.asyncGet(url, CheckFavoriteStatusResult.class, new ResponseCallback<CheckFavoriteStatusResult>() {
            @Override
            public void onFailure(Exception e) {
                favoritesView.showGetFavoriteStatusFailed();
            }

            @Override
            public void onSuccess(CheckFavoriteStatusResult checkFavoriteStatusResult) {
                isFavorite = checkFavoriteStatusResult.is_favorite;
                favoritesView.markFavorite(isFavorite);
            }
        });
    }

    public void doFavorite() {
        // Without a valid account no request is made, and the view is asked to show login instead.
        if (!AccountManager.getInstance().isValid()) {
            favoritesView.showLoginView();
        } else {
            long topicId = favoritesView.getTopicId();
            // Held as a final local so the callback commits the value that was actually sent. For
            // example, with isFavorite false the request carries favorite true, and a successful
            // reply turns isFavorite true.
            final boolean newFavoriteStatus = !isFavorite;
            Map<String, Object> data = new HashMap<>();
            data.put("topic_id", topicId);
            data.put("favorite", newFavoriteStatus);
            HttpUtils.asyncPost("http://bbs.forum-host.example/api/v1.0/topics/favorites/", data, FavoriteResult.class, new ResponseCallback<FavoriteResult>() {
                @Override
                public void onFailure(Exception e) {
                    favoritesView.showDoFavoriteFailed();
                }

                @Override
                public void onSuccess(FavoriteResult favoriteResult) {
                    // A reply with success false is reported the same way as a network error.
                    if (favoriteResult.success) {
                        isFavorite = newFavoriteStatus;
                        favoritesView.markFavorite(isFavorite);
                    } else {
                        favoritesView.showDoFavoriteFailed();
                    }
                }
            });
        }
    }

    public static class FavoriteResult {
        public boolean success;
    }

    public interface FavoritesView {

        long getTopicId();

        void markFavorite(boolean isFavorite);

        void showGetFavoriteStatusFailed();

        void showDoFavoriteFailed();

        void showLoginView();
    }

    public static class CheckFavoriteStatusResult {
        public boolean is_favorite;
    }
}
