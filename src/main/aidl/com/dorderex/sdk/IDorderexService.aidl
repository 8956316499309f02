package com.dorderex.sdk;

// Served by the Dorderex platform app under the action com.dorderex.android.action.service.
interface IDorderexService {
    int getGameId();
    String getChannelId();
    int getLanguageCode();
    String getAccessToken();
    int getUid();
}
