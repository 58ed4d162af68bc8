/*
 * Wraps one profile load. Success means the status string equals "success", while code and msg
 * come from the two-argument constructor or from the JSON. The constructor does not set status, so
 * a result made with QAResult(code, msg) reports failure until setStatus("success") is called.
 */
package com.dranetor.app.model;

import java.util.ArrayList;

/**
 * 个人主页的加载结果: 问题或回答
 */
public class QAResult {
    private int code;
    private String msg;
    private String status;
    private ArrayList<Question> questions;
    private ArrayList<Answer> answers;

    public QAResult() {
    }

    public QAResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() { return "success".equals(status); }

    public int getCode() { return code; }

    public String getMsg() { return msg; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public ArrayList<Question> getQuestions() { return questions; }

    public void setQuestions(ArrayList<Question> questions) { this.questions = questions; }

    public ArrayList<Answer> getAnswers() { return answers; }

    public void setAnswers(ArrayList<Answer> answers) { this.answers = answers; }
}
