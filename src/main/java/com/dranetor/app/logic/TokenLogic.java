/*
 * Fetches a token asynchronously through the API client's taketoken call and reports the outcome
 * to the caller's callback through one of three methods.
 */
package com.dranetor.app.logic;

import com.dranetor.app.api.ApiClient;
import com.dranetor.app.model.Token;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TokenLogic {

    public interface GetTokenCallback {
        void onGetTokenSuccess(String token);
        void onGetTokenFailure(int errorCode, String msg);
        void onGetTokenError(Exception e);
    }

    public static void getToken(final GetTokenCallback callback) {
        ApiClient.getApi().taketoken(new Callback<Token>() {
            @Override
            public void success(Token gtoken, Response response) {
                // A successful response with a null body is reported as a failure with code -1 and
                // a fixed message.
                if (gtoken != null) {
                    callback.onGetTokenSuccess(gtoken.getToken());
                } else {
                    callback.onGetTokenFailure(-1, "未知错误，请重试！");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Network and conversion errors from Retrofit go here, passing the RetrofitError
                // itself as the exception.
                callback.onGetTokenError(retrofitError);
            }
        });
    }
}
