/*
 * Handles callbacks from the push SDK. Every callback logs the message, and only notification
 * clicks act further. A click whose extras have type "topic" opens TopicActivity with the topic
 * id, the message title and description, and an optional first image. Clicks without extras, or of
 * any other type, do nothing beyond logging.
 */
package com.brirotor.health;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dallelio.community.TopicActivity;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.NotificationUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private static final String LOG_TAG = "com.brirotor.health";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(LOG_TAG, "onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(LOG_TAG, "onNotificationMessageClicked is called. " + message.toString());
        // 获取扩展参数，打开对应的话题页面
        Map<String, String> extra = message.getExtra();
        // Missing or empty extras end the click here, and no screen opens.
        if (extra == null || extra.size() == 0) {
            return ;
        }
        String messageType = extra.get("type");
        if ("topic".equals(messageType)) {
            try {
                // parseLong throws on a missing or non-numeric topic_id, and the catch below then
                // drops the click silently.
                long topicId = Long.parseLong(extra.get("topic_id"));
                String firstImage = extra.get("first_image");
                Intent intent = NotificationUtils.buildNotificationIntent(context, TopicActivity.class);
                intent.putExtra("topicId", topicId);
                intent.putExtra("topicTitle", message.getTitle());
                intent.putExtra("topicSummary", message.getDescription());
                List<Object> topicImages = new ArrayList<>();
                if (StringUtils.isNotBlank(firstImage)) {
                    topicImages.add(firstImage);
                }
                // The cast to ArrayList selects the Serializable putExtra overload. The list holds
                // zero images or one.
                intent.putExtra("topicImages", (ArrayList<?>) topicImages);
                // NEW_TASK is needed because the receiver's context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(LOG_TAG, "onNotificationMessageArrived is called. " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(LOG_TAG, "onCommandResult is called. " + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(LOG_TAG, "onReceiveRegisterResult is called. " + message.toString());
    }
}
