/*
 * Builds and sends KakaoTalk link messages for the activity held in Tuna.APP_CONTEXT. startService
 * must run before sendMessage, because it sets the KakaoLink, the message builder and the context
 * that sendMessage later reads. sendMessage assembles localized text around the status and hands
 * it to sendKakaoTalkLink, which fills the shared builder and sends it on the UI thread.
 * KakaoParameterException errors from the SDK are shown in an alert dialog on that same thread.
 */
package com.alsavik.mm.sng.tuna.kakao;

import android.app.AlertDialog;
import android.content.Context;

import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;

public class KakaoLinkService {
    private KakaoLink kakaoLink;
    private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;
    private Context context;

    // singleton
    static KakaoLinkService kakaoLinkService = null;

    /**
     *
     *
     *
     * public
     *
     *
     */

    public KakaoLinkService() {
        kakaoLinkService = null;
    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static KakaoLinkService getInstance() {
        if (kakaoLinkService == null) {
            kakaoLinkService = new KakaoLinkService();
        }
        return kakaoLinkService;
    }

    public void startService(Context context) {
        try {
            this.kakaoLink = KakaoLink.getKakaoLink(context.getApplicationContext());
            this.kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            // The context is stored only if both SDK calls above succeed, so after a failure any
            // earlier context stays in place.
            this.context = context;
        } catch (KakaoParameterException e) {
            // 오류 팝업 메시지
            alert(e.getMessage());
        }
    }

    public void sendMessage(String status, String imageUrl, String executeUrl) {

        // For a status of Happy, the text is the before string, then "Happy" in double quotes,
        // then the after string.
        String text        = context.getString(R.string.kakao_link_text_before) + "\"" + status + "\"" + context.getString(R.string.kakao_link_text_after);
        String webLinkText = context.getString(R.string.kakao_link_text_web_link);
        String appLinkText = context.getString(R.string.kakao_link_text_app_link);

        // The executeUrl argument becomes the URL of the web link.
        sendKakaoTalkLink(text, imageUrl, webLinkText, executeUrl, appLinkText);
    }

    /**
     *
     *
     *
     * private functions
     *
     *
     */

    private void sendKakaoTalkLink(final String text,
                                   final String imageFileUrl,
                                   final String webLinkText,
                                   final String webLinkUrl,
                                   final String appLinkText) {
        Tuna activity = (Tuna)Tuna.APP_CONTEXT;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    kakaoTalkLinkMessageBuilder.addText(text);

                    // The image is always declared as 384 by 384, whatever the real size of the
                    // file at the URL.
                    int imageWidth = 384, imageHeight = 384;
                    kakaoTalkLinkMessageBuilder.addImage(imageFileUrl, imageWidth, imageHeight);

                    kakaoTalkLinkMessageBuilder.addWebLink(webLinkText, webLinkUrl);
                    kakaoTalkLinkMessageBuilder.addAppButton(appLinkText);
                    kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), context);
                } catch (KakaoParameterException e) {
                    // 오류 팝업 메시지
                    alert(e.getMessage());
                }

                // A fresh builder replaces the old one after every attempt, whether it failed or
                // not, so this message's text and image do not carry into the next one.
                kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            }
        });

    }

    /**
     * The dialog is posted to the UI thread, so code on any thread can call this.
     */
    private void alert(final String message) {

        Tuna activity = (Tuna)Tuna.APP_CONTEXT;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(Tuna.APP_CONTEXT)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }
}
