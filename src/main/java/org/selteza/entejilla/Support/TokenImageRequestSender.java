/*
 * Posts two form fields, the encrypted body as "token" and a Base64 picture as "image", through
 * the parent's send. It therefore shares the parent's listener, error messages, tagging and cache
 * setting.
 */
package org.selteza.entejilla.Support;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Like TokenRequestSender, with the base64 image as the second form field "image".
 */
public class TokenImageRequestSender extends TokenRequestSender {

    public TokenImageRequestSender(ResponseListener listener, Context context) {
        super(listener, context);
    }

    public void postTokenAndImage(String url, String body, String imageBase64, String code) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("token", body);
        fields.put("image", imageBase64);
        send(url, fields, code);
    }
}
