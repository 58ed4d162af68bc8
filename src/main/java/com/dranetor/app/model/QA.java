/*
 * Two independent nullable slots, a question and an answer, set through plain setters with no
 * checks.
 */
package com.dranetor.app.model;

/**
 * 个人主页列表项: 一个问题或一个回答
 */
public class QA {
    private Question question;
    private Answer myAnswer;

    public Question getQuestion() { return question; }

    public void setQuestion(Question question) { this.question = question; }

    public Answer getMyAnswer() { return myAnswer; }

    public void setMyAnswer(Answer myAnswer) { this.myAnswer = myAnswer; }
}
