/*
 * Drives the food detail screen through the FoodDetailView interface. onViewCreated shows the
 * summary the view already holds, then fetches the full record by id and reports success or
 * failure back to the view.
 */
package com.dallelio.foods.presenter;

import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;
import com.dallelio.foods.Urls;
import com.dallelio.foods.model.DetailFood;
import com.dallelio.foods.model.SimpleFood;

public class FoodDetailPresenter {

    public FoodDetailPresenter(FoodDetailView foodDetailView) {
        this.foodDetailView = foodDetailView;
    }

    public void onViewCreated() {
        SimpleFood food = foodDetailView.getSimpleFood();
        foodDetailView.showSimpleInfo(food);
        foodDetailView.showLoadProgress();
        // The summary is shown before the request so the screen has content while the detail
        // loads, and the progress indicator opened here is closed in both callbacks.
        HttpUtils.asyncGet(Urls.FOOD_DETAIL + food.id,
                DetailFood.class,
                new ResponseCallback<DetailFood>() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the progress indicator is dismissed before the error is
                        // shown, whereas on success the detail is drawn first.
                        foodDetailView.dismissLoadProgress();
                        foodDetailView.showGetFoodDetailFailed(e);
                    }

                    @Override
                    public void onSuccess(DetailFood detailFood) {
                        foodDetailView.showDetail(detailFood);
                        foodDetailView.dismissLoadProgress();
                    }
                });
    }

    private FoodDetailView foodDetailView;

    public interface FoodDetailView {
        public SimpleFood getSimpleFood();

        public void showLoadProgress();

        public void showSimpleInfo(SimpleFood food);

        public void showDetail(DetailFood detail);

        public void showGetFoodDetailFailed(Exception e);

        public void dismissLoadProgress();
    }
}
