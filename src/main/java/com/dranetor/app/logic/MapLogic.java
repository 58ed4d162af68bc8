/*
 * Passes a keyword, latitude, longitude and page number to the API client's map-question call and
 * returns its result, a list of questions.
 */
package com.dranetor.app.logic;

import com.dranetor.app.api.ApiClient;
import com.dranetor.app.model.Question;
import com.dranetor.app.model.Result;

import java.util.ArrayList;

public class MapLogic {

    public static Result<ArrayList<Question>> getMapQuestion(String keyword, double latitude, double longitude, int page) {
        return ApiClient.getApi().mapquestion(keyword, latitude, longitude, page);

    }

}
