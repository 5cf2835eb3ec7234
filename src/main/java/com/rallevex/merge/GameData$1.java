package com.rallevex.merge;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class GameData$1 implements OnCompleteListener<String> {
    final GameData gameData;

    GameData$1(GameData gamedata) {
        gameData = gamedata;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        // Cleared first, so both the failure path and the success path reset the flag.
        GameData.setGetTokening(GameData.getInstance(), false);
        if (!task.isSuccessful()) {
            Log.w(GameData.getTag(), "Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new FCM registration token
        GameData.getInstance().fcmToken = task.getResult();

        Log.d(GameData.getTag(), GameData.getInstance().fcmToken);
    }
}
